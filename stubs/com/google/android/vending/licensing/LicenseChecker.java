// Stand-in for the Play licensing library's checker and the licence server it asks (neither can be had
// here): it always refuses, whatever the app, key, setting or date.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    /** Answers on the main thread, as the real checker does, once the server has answered. */
    public void checkAccess(LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::dontAllow);
    }
}
