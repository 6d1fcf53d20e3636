package com.dralatec.leaderboards;

/**
 * Knows the social providers whose friends' states can be fetched.
 */
class ProviderValidator {
    static final int FACEBOOK = 0;
    static final int GOOGLE = 1;
    static final int TWITTER = 2;

    /**
     * Any other id, such as 7, is refused.
     */
    boolean isValidProvider(int providerId) {
        return providerId == FACEBOOK || providerId == GOOGLE || providerId == TWITTER;
    }
}
