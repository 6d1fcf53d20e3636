// Stand-in for the SDK core's DralatecUtils, which ships separately: logging only.
package com.dralatec;

import android.util.Log;

public final class DralatecUtils {
    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
