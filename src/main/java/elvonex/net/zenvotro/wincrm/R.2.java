package elvonex.net.zenvotro.wincrm;

public final class R {

    public static final class string {
        public static final int server_err_unkonw = 0x7f070266;
        public static final int share_by_weibo = 0x7f0700e0;
        public static final int share_by_weibo_fail = 0x7f0700e2;
        public static final int share_by_weibo_fail_for_reason = 0x7f0700e3;
        public static final int share_by_weibo_success = 0x7f0700e1;
        public static final int share_title = 0x7f0700c2;
        public static final int sms_content = 0x7f07006d;

        public static final int sms_notify = 0x7f0700ca;
        public static final int src_name = 0x7f0700af;
        public static final int start_activity_nonet_connect = 0x7f0700e8;
        public static final int start_activity_waiting = 0x7f0700e7;
        public static final int submit = 0x7f0700bb;
        public static final int swin_pool = 0x7f070088;
        public static final int sync_points = 0x7f0700a3;
        public static final int tag_loading = 0x7f0700d6;

        public static final int time = 0x7f07006f;
        public static final int timeout_msg1 = 0x7f07001b;
        public static final int timeout_msg2 = 0x7f07001c;
        public static final int timeout_msg3 = 0x7f07001d;
        public static final int title_activity_win_crmacvitity = 0x7f0700b1;
        public static final int title_integral_query = 0x7F07014B;
        public static final int title_luck_draw = 0x7F07014A;
        public static final int title_member = 0x7f070149;
        public static final int title_member_enjoy = 0x7F07014C;
        public static final int update = 0x7f0700b8;

        public static final int warm_warning = 0x7f070084;
        public static final int upgrade_donot = 0x7F07014E;
        public static final int upgrade_now = 0x7F07014F;
        public static final int verify = 0x7F070368;
        public static final int view_details = 0x7f0700d0;
        public static final int vip_consumeexp_available = 0x7f0703ef;
        public static final int vip_consumeexp_all = 0x7f0703ee;
        public static final int vip_points_activities_all = 0x7f0703f0;
        public static final int vip_points_activities_available = 0x7f0703f1;
        public static final int vip_points_title = 0x7f0703f3;
        public static final int vip_cashcoupon = 0x7f0703f2;

        public static final int user_agreement = 0x7f0703ca;
        public static final int user_agreement_title = 0x7f0703cb;

        public static final int user_login = 0x7f07042e;
        public static final int user_name_label = 0x7f070366;

        public static final int waiting_promote = 0x7f07036b;
        public static final int wifi_video_explain = 0x7f070147;
        public static final int warning = 0x7f0700eb;

        public static final int weibo_auth = 0x7f0700ef;
        public static final int weibo_auth_connect = 0x7f0700f1;
        public static final int weibo_auth_fail = 0x7f0700f3;
        public static final int weibo_auth_success = 0x7f0700f2;
        public static final int weibo_auth_tips = 0x7f0700f0;

        public static final int winscanner_again = 0x7f0704b7;
        public static final int winscanner_checkinalreardy = 0x7f0704b8;
        public static final int winscanner_checkinnoexist = 0x7f0704b9;
        public static final int winscanner_checkinplacenoexist = 0x7f0704ba;
        public static final int winscanner_notfound = 0x7f0704b6;
        public static final int winscanner_nw_error = 0x7f0704b4;
        public static final int winscanner_result = 0x7f0704b5;
        public static final int winscanner_tips = 0x7f0704b3;
        public static final int winscanner_tip_msg1 = 0x7f0704b0;
        public static final int winscanner_tip_msg2 = 0x7f0704b1;
        public static final int winscanner_tip_msg3 = 0x7f0704b2;
        public static final int winscanner_prompt_msg = 0x7f0704af;

        public static final int without_date = 0x7f07011b;

        public static final int xlistview_footer_hint_normal = 0x7f0700d8;
        public static final int xlistview_footer_hint_ready = 0x7f0700dd;
        public static final int xlistview_header_hint_loading = 0x7f0700db;
        public static final int xlistview_header_hint_normal = 0x7f0700d9;
        public static final int xlistview_header_hint_ready = 0x7f0700da;
        public static final int xlistview_header_last_time = 0x7f0700dc;
        public static final int xlistview_top_right_detail = 0x7f0700df;
        public static final int xlistview_top_right_info = 0x7f0700de;
        public static final int yes = 0x7f0700b9;
        public static final int your_driver_group = 0x7f07008c;

        public static final int take_face_macth = 0x7f07013c;

    }

    public static final class raw {
        public static final int award_regulation_demo = 0x7f060000;
        public static final int beep = 0x7f060001;
        public static final int new_schema = 0x7f060002;
    }

    public static final class menu {
        public static final int activity_win_crmacvitity = 0x7f0f0000;
        public static final int download_item_menu = 0x7f0f0001;
    }
}
