// Stand-in for the AdColony 2.x SDK (an ad service, not rebuilt): an ad's outcome once its attempt has finished.
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;
    boolean noFill;

    public boolean shown() {
        return shown;
    }

    public boolean skipped() {
        // Always false here; no ad is ever skipped in this stub.
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean notShown() {
        return !shown;
    }

    public boolean noFill() {
        return noFill;
    }
}
