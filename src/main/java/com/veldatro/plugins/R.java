package com.veldatro.plugins;

public final class R {
    private R() {
    }

    public static final class color {
        public static int bg_popup = 2131099707;
        public static int bg_popup_title = 2131099708;
        public static int button = 2131099729;
        public static int popup_status_msg = 2131100560;
        public static int progress = 2131100570;
        public static int progress_text = 2131100571;
        public static int title = 2131100587;

        private color() {
        }
    }

    public static final class drawable {
        public static int rg_push_large_icon = 2131231517;
        public static int rg_push_small_icon = 2131231519;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_settings_popup_message = 2131951654;
        public static int app_settings_popup_title = 2131951655;
        public static int build_piracy_popup_msg = 2131951730;
        public static int education_popup_message = 2131951800;
        public static int education_popup_title = 2131951801;
        public static int kilobytes_per_second = 2131951892;
        public static int notification_download_complete = 2131952057;
        public static int notification_download_failed = 2131952058;
        public static int obb_download_complete_popup_title = 2131952062;
        public static int obb_download_popup_title = 2131952063;
        public static int rg_app_settings = 2131952089;
        public static int rg_perm_desc_access_coarse_location = 2131952092;
        public static int rg_perm_desc_access_fine_location = 2131952093;
        public static int rg_perm_desc_access_location = 2131952094;
        public static int rg_perm_desc_bluetooth = 2131952095;
        public static int rg_perm_desc_camera = 2131952096;
        public static int rg_perm_desc_get_accounts = 2131952097;
        public static int rg_perm_desc_read_phone_state = 2131952098;
        public static int rg_perm_desc_record_audio = 2131952099;
        public static int rg_perm_desc_write_external_storage = 2131952100;
        public static int rg_perm_name_access_coarse_location = 2131952101;
        public static int rg_perm_name_access_fine_location = 2131952102;
        public static int rg_perm_name_access_location = 2131952103;
        public static int rg_perm_name_bluetooth = 2131952104;
        public static int rg_perm_name_camera = 2131952105;
        public static int rg_perm_name_get_accounts = 2131952106;
        public static int rg_perm_name_read_phone_state = 2131952107;
        public static int rg_perm_name_record_audio = 2131952108;
        public static int rg_perm_name_write_external_storage = 2131952109;
        public static int rg_quit = 2131952110;
        public static int rg_retry = 2131952111;
        public static int state_completed = 2131952129;
        public static int state_connecting = 2131952130;
        public static int state_downloading = 2131952131;
        public static int state_failed = 2131952132;
        public static int state_failed_cancelled = 2131952133;
        public static int state_failed_fetching_url = 2131952134;
        public static int state_failed_sdcard_full = 2131952135;
        public static int state_failed_unlicensed = 2131952136;
        public static int state_fetching_url = 2131952137;
        public static int state_idle = 2131952138;
        public static int state_paused_by_request = 2131952139;
        public static int state_paused_network_setup_failure = 2131952140;
        public static int state_paused_network_unavailable = 2131952141;
        public static int state_paused_roaming = 2131952142;
        public static int state_paused_sdcard_unavailable = 2131952143;
        public static int state_paused_wifi_disabled = 2131952144;
        public static int state_paused_wifi_unavailable = 2131952145;
        public static int state_unknown = 2131952146;
        public static int text_button_cancel = 2131952151;
        public static int text_button_pause = 2131952152;
        public static int text_button_quit = 2131952153;
        public static int text_button_restart = 2131952154;
        public static int text_button_resume = 2131952155;
        public static int text_button_resume_cellular = 2131952156;
        public static int text_button_start = 2131952157;
        public static int text_button_wifi_settings = 2131952158;
        public static int text_download_complete = 2131952159;
        public static int text_download_consent = 2131952160;
        public static int text_download_using_cellular = 2131952161;
        public static int text_download_using_wifi = 2131952162;
        public static int text_paused_cellular = 2131952163;
        public static int text_paused_cellular_2 = 2131952164;
        public static int time_remaining = 2131952165;
        public static int time_remaining_notification = 2131952166;

        private string() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2132148228;

        private xml() {
        }
    }
}
