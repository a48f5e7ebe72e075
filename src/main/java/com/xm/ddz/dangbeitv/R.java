package com.xm.ddz.dangbeitv;

public final class R {
    public static final class anim {
        public static final int xm_logo_ani = 0x7f040000;
    }
    public static final class array {
        public static final int umeng_fb_contact_key_array = 0x7f0a0001;
        public static final int umeng_fb_contact_type_array = 0x7f0a0000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int local_full_res = 0x7f060000;
    }
    public static final class color {
        public static final int blue = 0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }
    public static final class drawable {
        public static final int banbengengxin_jindutiao1 = 0x7f020000;
        public static final int banbengengxin_jindutiao2 = 0x7f020001;
        public static final int data = 0x7f020002;
        public static final int textloading_style = 0x7f020003;
        public static final int transparent_background = 0x7f020006;
        public static final int upgrade_progressbar = 0x7f020004;
        public static final int xmddzicon = 0x7f020005;
    }
    public static final class id {
        public static final int image_view = 0x7f0b0006;
        public static final int notification_content = 0x7f0b000b;
        public static final int notification_img = 0x7f0b000a;
        public static final int progressBar = 0x7f0b0011;
        public static final int progressBarLoading = 0x7f0b0002;
        public static final int progressBarLoading1 = 0x7f0b0003;
        public static final int progressBarLoading2 = 0x7f0b0005;
        public static final int progressbar_cir = 0x7f0b000c;
        public static final int surface = 0x7f0b0009;
        public static final int textViewLoading1 = 0x7f0b0001;
        public static final int textViewLoading2 = 0x7f0b0004;
        public static final int textViewURL = 0x7f0b0000;
        public static final int textView_bottom = 0x7f0b0013;
        public static final int textView_left = 0x7f0b0010;
        public static final int textView_loading = 0x7f0b0008;
        public static final int textView_top = 0x7f0b000f;
        public static final int text_percent = 0x7f0b0012;
        public static final int webView = 0x7f0b0007;
        public static final int xmprogressbar_background = 0x7f0b000d;
        public static final int xmprogressbar_foreground = 0x7f0b000e;
    }
    public static final class layout {
        public static final int activity_download = 0x7f030000;
        public static final int image_view = 0x7f030001;
        public static final int maintain_layer = 0x7f030002;
        public static final int mediaplayer = 0x7f030003;
        public static final int notification_message_pic = 0x7f030004;
        public static final int progress_circle = 0x7f030005;
        public static final int userinfo = 0x7f030006;
        public static final int view_xmprogressbar = 0x7f030007;
        public static final int xm_loading = 0x7f030008;
    }
    public static final class string {
        public static final int app_name = 0x7f050006;
        public static final int channel = 0x7f05000b;
        public static final int channel_appid = 0x7f050012;
        public static final int channel_appkey = 0x7f050013;
        public static final int channel_have_account = 0x7f05000e;
        public static final int channel_have_pay = 0x7f05000f;
        public static final int channel_id = 0x7f05000d;
        public static final int channel_name = 0x7f050011;
        public static final int channel_respath = 0x7f050004;
        public static final int channel_secretkey = 0x7f050014;
        public static final int channel_type = 0x7f050010;
        public static final int connecturl = 0x7f050003;
        public static final int device_imei = 0x7f050008;
        public static final int device_mac_e = 0x7f050009;
        public static final int device_mac_w = 0x7f05000a;
        public static final int is_get_mac = 0x7f050005;
        public static final int minversion = 0x7f050002;
        public static final int platform = 0x7f050007;
        public static final int post_url = 0x7f05000c;
        public static final int pushurl = 0x7f050015;
        public static final int str_continue = 0x7f050047;
        public static final int str_detail = 0x7f05003d;
        public static final int str_download = 0x7f050046;
        public static final int str_download_fail = 0x7f050041;
        public static final int str_download_in_app_store = 0x7f050045;
        public static final int str_error = 0x7f05003e;
        public static final int str_error_code_tip = 0x7f05004b;
        public static final int str_exit = 0x7f05003c;
        public static final int str_exit_tip = 0x7f05003b;
        public static final int str_maintain = 0x7f050048;
        public static final int str_maintain1 = 0x7f05004a;
        public static final int str_net_error = 0x7f050040;
        public static final int str_new_apk_for_chose = 0x7f050043;
        public static final int str_new_apk_in_store = 0x7f050042;
        public static final int str_new_apk_in_store_for_chose = 0x7f050044;
        public static final int str_new_version_title = 0x7f05003f;
        public static final int str_tip = 0x7f05003a;
        public static final int str_wifi_download = 0x7f050049;
        public static final int umeng_fb_back = 0x7f050017;
        public static final int umeng_fb_change_contact_title = 0x7f05001a;
        public static final int umeng_fb_contact_email = 0x7f050028;
        public static final int umeng_fb_contact_info = 0x7f05001b;
        public static final int umeng_fb_contact_info_hint = 0x7f050016;
        public static final int umeng_fb_contact_key_email = 0x7f05002e;
        public static final int umeng_fb_contact_key_other = 0x7f050030;
        public static final int umeng_fb_contact_key_phone = 0x7f05002f;
        public static final int umeng_fb_contact_key_qq = 0x7f05002d;
        public static final int umeng_fb_contact_other = 0x7f05002a;
        public static final int umeng_fb_contact_phone = 0x7f050029;
        public static final int umeng_fb_contact_qq = 0x7f050027;
        public static final int umeng_fb_contact_save = 0x7f050022;
        public static final int umeng_fb_count_down = 0x7f050036;
        public static final int umeng_fb_feedback = 0x7f050021;
        public static final int umeng_fb_no_record_permission = 0x7f050038;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f050020;
        public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f05001f;
        public static final int umeng_fb_notification_ticker_text = 0x7f05001e;
        public static final int umeng_fb_please_select_picture = 0x7f050039;
        public static final int umeng_fb_press_speech = 0x7f050031;
        public static final int umeng_fb_record_fail = 0x7f050037;
        public static final int umeng_fb_record_time_short = 0x7f050035;
        public static final int umeng_fb_release_cancel = 0x7f050033;
        public static final int umeng_fb_release_send = 0x7f050032;
        public static final int umeng_fb_reply_content_default = 0x7f05001d;
        public static final int umeng_fb_send = 0x7f05001c;
        public static final int umeng_fb_send_fail = 0x7f05002b;
        public static final int umeng_fb_sending = 0x7f05002c;
        public static final int umeng_fb_slide_up_cancel = 0x7f050034;
        public static final int umeng_fb_time_minutes_ago = 0x7f050024;
        public static final int umeng_fb_time_pre_year_format = 0x7f050026;
        public static final int umeng_fb_time_right_now = 0x7f050023;
        public static final int umeng_fb_time_this_year_format = 0x7f050025;
        public static final int umeng_fb_title = 0x7f050018;
        public static final int umeng_fb_write_contact_title = 0x7f050019;
        public static final int version = 0x7f050001;
        public static final int ximihudongmodel = 0x7f050000;
    }
    public static final class style {
        public static final int Animation = 0x7f090003;
        public static final int XMThemeBlack = 0x7f090002;
        public static final int XMThemeTranslucent = 0x7f090000;
        public static final int XMThemeWhite = 0x7f090001;
    }
}
