package com.solrafen.snappii.scanner;

public final class R {

    public static final class string {
        public static final int app_name = 2131755179;
        public static final int app_picker_name = 2131755180;

        public static final int preferences_actions_title = 2131755686;
        public static final int preferences_auto_focus_title = 2131755687;
        public static final int preferences_auto_open_web_title = 2131755688;
        public static final int preferences_bulk_mode_summary = 2131755689;
        public static final int preferences_bulk_mode_title = 2131755690;
        public static final int preferences_copy_to_clipboard_title = 2131755691;
        public static final int preferences_custom_product_search_summary = 2131755692;
        public static final int preferences_custom_product_search_title = 2131755693;
        public static final int preferences_decode_1D_industrial_title = 2131755694;
        public static final int preferences_decode_1D_product_title = 2131755695;
        public static final int preferences_decode_Aztec_title = 2131755696;
        public static final int preferences_decode_Data_Matrix_title = 2131755697;
        public static final int preferences_decode_PDF417_title = 2131755698;
        public static final int preferences_decode_QR_title = 2131755699;
        public static final int preferences_device_bug_workarounds_title = 2131755700;
        public static final int preferences_disable_barcode_scene_mode_title = 2131755701;
        public static final int preferences_disable_continuous_focus_summary = 2131755702;
        public static final int preferences_disable_continuous_focus_title = 2131755703;
        public static final int preferences_disable_exposure_title = 2131755704;
        public static final int preferences_disable_metering_title = 2131755705;
        public static final int preferences_front_light_auto = 2131755706;
        public static final int preferences_front_light_off = 2131755707;
        public static final int preferences_front_light_on = 2131755708;
        public static final int preferences_front_light_summary = 2131755709;
        public static final int preferences_front_light_title = 2131755710;
        public static final int preferences_general_title = 2131755711;
        public static final int preferences_history_summary = 2131755712;
        public static final int preferences_history_title = 2131755713;
        public static final int preferences_invert_scan_summary = 2131755714;
        public static final int preferences_invert_scan_title = 2131755715;
        public static final int preferences_name = 2131755716;
        public static final int preferences_orientation_title = 2131755717;
        public static final int preferences_play_beep_title = 2131755718;
        public static final int preferences_remember_duplicates_summary = 2131755719;
        public static final int preferences_remember_duplicates_title = 2131755720;
        public static final int preferences_result_title = 2131755721;
        public static final int preferences_scanning_title = 2131755722;
        public static final int preferences_search_country = 2131755723;
        public static final int preferences_supplemental_summary = 2131755724;
        public static final int preferences_supplemental_title = 2131755725;
        public static final int preferences_vibrate_title = 2131755726;

        public static final int sbc_name = 2131755794;

        public static final int bookmark_picker_name = 2131755199;
        public static final int button_add_calendar = 2131755205;
        public static final int button_add_contact = 2131755206;
        public static final int button_book_search = 2131755210;
        public static final int button_cancel = 2131755211;
        public static final int button_custom_product_search = 2131755212;
        public static final int button_dial = 2131755213;
        public static final int button_email = 2131755214;
        public static final int button_get_directions = 2131755215;
        public static final int button_mms = 2131755216;
        public static final int button_ok = 2131755217;
        public static final int button_open_browser = 2131755218;
        public static final int button_product_search = 2131755221;
        public static final int button_search_book_contents = 2131755222;
        public static final int button_share_app = 2131755223;
        public static final int button_share_bookmark = 2131755224;
        public static final int button_share_by_email = 2131755225;
        public static final int button_share_by_sms = 2131755226;
        public static final int button_share_clipboard = 2131755227;
        public static final int button_share_contact = 2131755228;
        public static final int button_show_map = 2131755229;
        public static final int button_sms = 2131755230;
        public static final int button_web_search = 2131755233;
        public static final int button_wifi = 2131755234;

        public static final int contents_contact = 2131755277;
        public static final int contents_email = 2131755278;
        public static final int contents_location = 2131755279;
        public static final int contents_phone = 2131755280;
        public static final int contents_sms = 2131755281;
        public static final int contents_text = 2131755282;

        public static final int menu_encode_mecard = 2131755512;
        public static final int menu_encode_vcard = 2131755513;
        public static final int menu_help = 2131755514;
        public static final int menu_history = 2131755515;
        public static final int menu_settings = 2131755516;
        public static final int menu_share = 2131755517;

        public static final int history_clear_one_history_text = 2131755440;
        public static final int history_clear_text = 2131755441;
        public static final int history_email_title = 2131755442;
        public static final int history_empty = 2131755443;
        public static final int history_empty_detail = 2131755444;
        public static final int history_send = 2131755445;
        public static final int history_title = 2131755446;

        public static final int result_address_book = 2131755757;
        public static final int result_calendar = 2131755758;
        public static final int result_email_address = 2131755759;
        public static final int result_geo = 2131755760;
        public static final int result_isbn = 2131755761;
        public static final int result_product = 2131755762;
        public static final int result_sms = 2131755763;
        public static final int result_tel = 2131755764;
        public static final int result_text = 2131755765;
        public static final int result_uri = 2131755766;
        public static final int result_wifi = 2131755767;

        public static final int msg_bulk_mode_scanned;
        public static final int msg_camera_framework_bug = 2131755525;
        public static final int msg_default_format = 2131755526;
        public static final int msg_default_meta = 2131755527;
        public static final int msg_default_mms_subject = 2131755528;
        public static final int msg_default_status = 2131755529;
        public static final int msg_default_time = 2131755530;
        public static final int msg_default_type = 2131755531;
        public static final int msg_encode_contents_failed = 2131755532;
        public static final int msg_error = 2131755533;
        public static final int msg_google_books = 2131755534;
        public static final int msg_google_product = 2131755535;
        public static final int msg_intent_failed = 2131755536;
        public static final int msg_invalid_value = 2131755537;
        public static final int msg_redirect = 2131755538;
        public static final int msg_sbc_book_not_searchable = 2131755539;
        public static final int msg_sbc_failed = 2131755540;
        public static final int msg_sbc_no_page_returned = 2131755541;
        public static final int msg_sbc_page = 2131755542;
        public static final int msg_sbc_results = 2131755543;
        public static final int msg_sbc_searching_book = 2131755544;
        public static final int msg_sbc_snippet_unavailable = 2131755545;
        public static final int msg_share_explanation = 2131755546;
        public static final int msg_share_text = 2131755547;
        public static final int msg_sure = 2131755548;
        public static final int msg_unmount_usb = 2131755549;

        public static final int status_bar_notification_info_overflow = 2131755896;
        public static final int wifi_changing_network = 2131755939;

        static {
            msg_bulk_mode_scanned = 2131755524;
        }
    }
}
