package com.oplus.nearx.track.exception;

public final class R {

    public static final class string {
        public static int app_name = 2131951653;

        private string() {
        }
    }

    private R() {
    }
}
