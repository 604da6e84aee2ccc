package com.oplus.nearx.visulization_assist;

public final class R {

    public static final class string {
        public static int app_name = 2131951653;

        private string() {
        }
    }

    private R() {
    }
}
