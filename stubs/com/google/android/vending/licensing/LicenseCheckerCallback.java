// Stand-in for the Play licensing library's callback (the library is not served here): the answer of a
// licence check. The licence server's stand-in only ever refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow();
}
