// Stand-in for the Highway module's UIDType, which ships separately.
package com.dralatec.highway;

public enum UIDType {
    ANONYMOUS,
    SOCIAL
}
