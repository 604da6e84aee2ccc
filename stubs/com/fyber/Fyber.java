// Stand-in for the Fyber SDK (an ad service, not rebuilt): started with an app key and a security token, it
// has ads to offer (requests before such a start find none).
package com.fyber;

import android.app.Activity;

public class Fyber {

    static boolean started;

    private final String appKey;
    private String securityToken;

    private Fyber(String appKey) {
        this.appKey = appKey;
    }

    public static Fyber with(String appKey, Activity activity) {
        return new Fyber(appKey);
    }

    public Fyber withSecurityToken(String token) {
        securityToken = token;
        return this;
    }

    /**
     * The user id is ignored in this stub.
     */
    public Fyber withUserId(String userId) {
        return this;
    }

    public Settings start() {
        started = appKey != null && appKey.length() > 0 && securityToken != null && securityToken.length() > 0;
        return new Settings();
    }

    public static boolean isStarted() {
        return started;
    }

    /** The SDK's notification settings (the stand-in shows no notification). */
    public static class Settings {

        public Settings notifyUserOnReward(boolean notify) {
            return this;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            return this;
        }
    }
}
