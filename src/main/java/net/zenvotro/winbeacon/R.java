package net.zenvotro.winbeacon;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837845;
        public static final int info = 2130837941;
        public static final int infoicon = 2130837942;
    }

    public static final class id {
        public static final int icon = 2131428035;
        public static final int progress = 2131428036;
        public static final int progress_txt = 2131428037;
        public static final int textView1 = 2131427356;
        public static final int webView1 = 2131428002;
    }

    public static final class layout {
        public static final int ali_pay_wap_layout = 2130903209;
        public static final int download_progress = 2130903223;
    }

    public static final class string {
        public static final int alert_title = 2131165204;
        public static final int alipay_callback_address = 2131165198;
        public static final int box_conn_msg = 2131165205;
        public static final int box_conn_msg1 = 2131165206;
        public static final int box_switch_failed_msg = 2131165216;
        public static final int box_switch_msg = 2131165214;
        public static final int box_switch_ok_msg = 2131165215;
        public static final int cancel = 2131165218;
        public static final int check_sign_failed = 2131165202;
        public static final int chinamobile = 2131165189;
        public static final int chinatelecom = 2131165190;
        public static final int chinaunicom = 2131165188;
        public static final int confirm = 2131165217;
        public static final int confirm_install = 2131165201;
        public static final int confirm_install_hint = 2131165200;
        public static final int dis_box_msg1 = 2131165207;
        public static final int dis_box_msg2 = 2131165208;
        public static final int dis_box_msg3 = 2131165209;
        public static final int dis_box_msg4 = 2131165210;
        public static final int download_app_now = 2131165196;
        public static final int download_app_ticker = 2131165191;
        public static final int download_audio_ticker = 2131165194;
        public static final int download_img_ticker = 2131165192;
        public static final int download_other_ticker = 2131165195;
        public static final int download_video_ticker = 2131165193;
        public static final int g_name = 2131165184;
        public static final int info_start_time = 2131165187;
        public static final int nw_failed = 2131165197;
        public static final int p_name = 2131165185;
        public static final int pay_request = 2131165219;
        public static final int pay_success = 2131165203;
        public static final int paying = 2131165220;
        public static final int remote_call_failed = 2131165199;
        public static final int s_name = 2131165186;
        public static final int timeout_msg1 = 2131165211;
        public static final int timeout_msg2 = 2131165212;
        public static final int timeout_msg3 = 2131165213;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Theme_UPPay = 2131230722;
    }
}
