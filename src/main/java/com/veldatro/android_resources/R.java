package com.veldatro.android_resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int app_icon = 2131230855;
        public static int rg_push_large_icon = 2131231517;
        public static int rg_push_notification_image = 2131231518;
        public static int rg_push_small_icon = 2131231519;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131755008;
        public static int ic_launcher = 2131755011;
        public static int ic_launcher_background = 2131755012;
        public static int ic_launcher_foreground = 2131755013;
        public static int ic_launcher_round = 2131755014;

        private mipmap() {
        }
    }
}
