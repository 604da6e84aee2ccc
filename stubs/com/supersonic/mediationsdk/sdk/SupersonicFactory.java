// Stand-in for the Supersonic mediation SDK (an ad service, not rebuilt): hands out the one SDK instance.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static final Supersonic instance = new Supersonic();

    public static Supersonic getInstance() {
        return instance;
    }
}
