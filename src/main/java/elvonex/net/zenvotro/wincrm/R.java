package elvonex.net.zenvotro.wincrm;

public final class R {
    public static final class styleable {
	public static final int[] ViewPagerIndicator = { 0x7f010013, };
	
	public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

	public static final int[] CirclePageIndicator = { 0x010100c4, 0x7f010014,
			0x7f010016, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
			0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };

	public static final int CirclePageIndicator_android_orientation = 0;
	public static final int CirclePageIndicator_centered = 1;
	public static final int CirclePageIndicator_snap = 8;
	public static final int CirclePageIndicator_fillColor = 3;
	public static final int CirclePageIndicator_pageColor = 4;
	public static final int CirclePageIndicator_strokeColor = 9;
	public static final int CirclePageIndicator_strokeWidth = 2;
	public static final int CirclePageIndicator_bigRadius = 5;
	public static final int CirclePageIndicator_smallRadius = 6;
	public static final int CirclePageIndicator_textSize = 7;
	public static final int CirclePageIndicator_textColor = 10;

	public static final int[] InfoWhiteBoard = { 0x7f010011, 0x7f010012 };
	public static final int InfoWhiteBoard_content_visible = 0;
	public static final int InfoWhiteBoard_title = 1;

	public static final int[] labelInput = { 0x7f010000, 0x7f010001,
			0x7f010002, 0x7f010003, 0x7f010004 };

	public static final int labelInput_labelName = 0;
	public static final int labelInput_rightIcon = 1;
	public static final int labelInput_miniInputHint = 2;
	public static final int labelInput_isPassword = 3;
	public static final int labelInput_maxInputLength = 4;

	public static final int[] tableView = { 0x7f010005, 0x7f010006,
			0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };

	public static final int tableView_tableType = 0;
	public static final int tableView_tableStyle = 1;
	public static final int tableView_show_arrow = 2;
	public static final int tableView_arrow_type = 3;
	public static final int tableView_left_text = 4;
	public static final int tableView_left_text_2 = 5;
	public static final int tableView_left_image = 6;
	public static final int tableView_left_imageWidth = 7;
	public static final int tableView_left_imageHeight = 8;
	public static final int tableView_left_largeSize = 9;
	public static final int tableView_right_image = 10;
	public static final int tableView_change_backgroud = 11;
    }

    public static final class xml {

	public static final int account_preferences = 2131034112;
	public static final int authenticator = 2131034113;
	public static final int config = 2131034114;

	public static final int document_editview_bg = 2131034115;
	public static final int edit_text_input_shape = 2131034116;

	public static final int round_corner_shape = 2131034117;
    }

    public static final class style {
	public static final int Theme_Transparent = 2131230803;
	
	public static final int PopupAnimation_arc = 2131230800;
	public static final int PopupAnimation_left = 2131230799;
	public static final int PopupAnimation_right = 2131230798;
	public static final int PopupAnimation_thin = 2131230801;
	public static final int PopupAnimation_buttom = 2131230802;

	public static final int MyDialogStyleTop = 2131230761;

	// @style/AppBaseTheme
	public static final int AppBaseTheme = 2131230720;

	// @style/AppTheme
	public static final int AppTheme = 2131230721;

	public static final int Theme_UPPay = 2131230722;

	public static final int MspAppBaseTheme = 2131230723;

	// @style/MspAppTheme
	public static final int MspAppTheme = 2131230724;

	public static final int MspAppPayTheme = 2131230725;

	public static final int ProgressDialog = 2131230726;

	public static final int MspAppTranslucentBaseTheme = 2131230733;

	public static final int TextLarge = 2131230727;

	public static final int TextMedium = 2131230728;

	public static final int TextSmall = 2131230729;

	public static final int mini_progressBar_webview = 2131230730;

	public static final int mini_title_text_style = 2131230731;

	public static final int mini_safty_dialog = 2131230732;

	public static final int mini_Dialog = 2131230735;

	public static final int mini_UITextField = 2131230734;

	public static final int text_20 = 2131230736;

	public static final int text_24 = 2131230737;

	public static final int text_dark_gray_24 = 2131230738;

	public static final int text_gray_20 = 2131230739;

	public static final int text_light_gray_20 = 2131230740;

	public static final int list_item_title_text_style = 2131230741;

	public static final int FullScreenDialog = 2131230742;

	public static final int StartTheme = 2131230743;

	public static final int tab_child = 2131230744;

	public static final int transmit_setting = 2131230745;

	public static final int enter_button = 2131230746;

	public static final int general_button_style = 2131230747;

	public static final int note_textview_style = 2131230748;

	public static final int general_text_link_style = 2131230751;

	public static final int general_text_link_inverse_style = 2131230752;

	public static final int general_text_link_hight_style = 2131230753;

	public static final int general_dialog_theme = 2131230754;

	public static final int wincrm_dialog_button_style = 2131230756;

	public static final int dialog = 2131230755;

	public static final int ContactListCatalog = 2131230757;

	public static final int ContactListItem = 2131230758;

	public static final int ContactFontNameInList = 2131230759;

	public static final int AnimTop2 = 2131230760;

	public static final int chat_text_date_style = 2131230762;

	public static final int chat_content_date_style = 2131230763;

	public static final int chat_text_name_style = 2131230764;

	public static final int poi_text_style = 2131230765;
	public static final int poi_text_style_title = 2131230766;

	public static final int calendar_growth_input_style = 2131230767;
	public static final int calendar_growth_input_style_2 = 2131230768;

	public static final int growth_birth_block_style = 2131230769;
	public static final int growth_event_style = 2131230770;
	public static final int growth_birth_style = 2131230771;

	public static final int growthLog_item_dot_style = 2131230772;
	public static final int growthLog_item_line_style = 2131230773;

	public static final int calendar_tab_style = 2131230774;
	public static final int win_calendar_week_style = 2131230775;
	public static final int mask_style = 2131230776;

	public static final int vacc_r_block_style = 2131230777;
	public static final int vacc_r_img_style = 2131230778;
	public static final int vacc_r_img_style_2 = 2131230779;
	public static final int vacc_r_title_style = 2131230780;
	public static final int vacc_r_title_left_style = 2131230781;
	public static final int vacc_r_title_right_style = 2131230782;
	public static final int vacc_r_title_style_2 = 2131230783;
	public static final int vacc_r_row_style = 2131230784;
	public static final int vacc_r_txt_style = 2131230785;
	public static final int vacc_checkbox_style = 2131230786;
	public static final int vacc_input_date_style = 2131230787;
	public static final int add_vacc_dlg_anim = 2131230788;
	public static final int big_button_style = 2131230789;
	public static final int big_button_style_simple = 2131230791;

	public static final int win_dialog_style = 2131230790;

	public static final int button = 2131230792;

	public static final int title = 2131230793;
	public static final int text = 2131230794;
	public static final int content = 2131230795;
	public static final int space = 2131230797;
	public static final int et = 2131230796;

	public static final int back_btn_style = 2131230750;

	public static final int small_button_style = 2131230749;

	public static final int debug_group = 2131230812;
	public static final int debug_group_item = 2131230814;
	public static final int debug_group_seprator = 2131230813;
	public static final int debug_item_title = 2131230815;
	public static final int debug_item_value = 2131230816;
	public static final int debug_item_button = 2131230817;
	public static final int debug_item_button_first = 2131230818;
	public static final int debug_item_button_last = 2131230819;

	public static final int ibeacon_mgr_item_beaconname = 2131230804;
	public static final int ibeacon_mgr_item_subtitle = 2131230805;
	public static final int ibeacon_mgr_item_labelname = 2131230806;
	public static final int ibeacon_mgr_item_infoname = 2131230807;

	public static final int ibeacon_detail_group_container = 2131230808;
	public static final int ibeacon_detail_group_title = 2131230809;
	public static final int ibeacon_detail_item_label = 2131230810;
	public static final int ibeacon_detail_item_info = 2131230811;

    }

    public static final class string {
	public static final int calendar_vaccine_inject_date = 2131165546;
	public static final int calendar_vaccine_month_tips = 2131165547;

	public static final int calendar_is_no_more = 2131165539;
	public static final int calendar_growth_log_share_txt = 2131165565;
	public static final int calendar_growth_chart_tips = 2131165566;
	public static final int SMS_is_sending = 2131165331;

	public static final int SMS_activation = 2131165920;

	public static final int calendar_add_vacc_2_calendar = 2131165572;
	public static final int calendar_add_vacc_2_calendar_defalut = 2131165571;
	public static final int calendar_add_vacc_2_sys_calendar = 2131165573;
	public static final int calendar_cost_vacc = 2131165570;
	public static final int calendar_free_vacc = 2131165569;
	public static final int calendar_no_user_info = 2131165567;
	public static final int calendar_no_children_info = 2131165568;
	public static final int calendar_growth_no_record = 2131165588;
	public static final int calendar_growth_quick_add = 2131165587;
	public static final int calendar_add_growth_daily = 2131165522;
	public static final int calendar_growth_tree = 2131165521;
	public static final int calendar_growth_daily = 2131165520;
	public static final int calendar_growth_today_no_record = 2131165590;
	public static final int calendar_growth_tree_tips = 2131165591;
	public static final int calendar_growth_no_height = 2131165589;
	public static final int calendar_today = 2131165549;
	public static final int calendar_vacc_7 = 2131165552;
	public static final int calendar_vacc_7_2 = 2131165553;
	public static final int calendar_vacc_7_3 = 2131165554;
	public static final int calendar_vacc_first_tips = 2131165558;
	public static final int calendar_vacc_second_tips = 2131165559;
	public static final int calendar_vacc_activity_title = 2131165574;
	public static final int calendar_refer_vacc_date = 2131165586;
	public static final int calendar_for_refer_only = 2131165592;
	public static final int calendar_no_expenses_vacc_tips = 2131165551;
	public static final int calendar_save_growthlog_succ = 2131165537;
	public static final int calendar_save_growthlog_fail = 2131165538;
	public static final int calendar_err_date = 2131165535;
	
	public static final int calendar_growth_limit = 2131165528;
	
	public static final int calendar_empty_growthlog = 2131165536;
	
	public static final int calendar_save_share = 2131165540;
	public static final int calendar_edite_aglin = 2131165542;
	public static final int calendar_save = 2131165541;
	public static final int calendar_save_to_share = 2131165543;

	public static final int calendar_height = 2131165529;
	public static final int calendar_height_low = 2131165605;
	public static final int calendar_height_tall = 2131165604;
	public static final int calendar_height_unit = 2131165530;
	public static final int calendar_err_weight_height = 2131165534;
	public static final int calendar_event_record_time = 2131165533;

	public static final int calendar_add_fail = 2131165564;
	public static final int calendar_add_succ = 2131165563;
	public static final int calendar_add_vacc_remark = 2131165544;
	public static final int calendar_baby_height_txt = 2131165612;
	public static final int calendar_baby_max_height_txt = 2131165613;
	public static final int calendar_baby_max_weight_txt = 2131165610;
	public static final int calendar_baby_min_height_txt = 2131165614;
	public static final int calendar_baby_min_weight_txt = 2131165611;
	public static final int calendar_baby_weight_txt = 2131165609;
	public static final int calendar_born = 2131165585;
	public static final int calendar_change_to_calendar = 2131165526;
	public static final int calendar_change_to_event = 2131165525;
	public static final int calendar_date_from = 2131165556;
	public static final int calendar_date_selecte_error_0 = 2131165560;
	public static final int calendar_date_selecte_error_1 = 2131165561;
	public static final int calendar_date_to = 2131165557;
	public static final int calendar_days_of = 2131165583;
	public static final int calendar_days_of2 = 2131165584;
	public static final int calendar_days_of_birth = 2131165524;
	public static final int calendar_dele_fail = 2131165577;
	public static final int calendar_dele_succ = 2131165576;
	public static final int calendar_fc4200_top_text_hint = 2131165625;
	public static final int calendar_friday = 2131165598;
	public static final int calendar_injection_num = 2131165555;
	public static final int calendar_is_dele_growth_daily = 2131165575;
	public static final int calendar_monday = 2131165594;
	public static final int calendar_month_age = 2131165581;
	public static final int calendar_month_age_name = 2131165582;
	public static final int calendar_new_event_hint = 2131165527;
	public static final int calendar_no_space_available = 2131165578;
	public static final int calendar_onprocing = 2131165562;
	public static final int calendar_saturday = 2131165599;
	public static final int calendar_sunday = 2131165600;
	public static final int calendar_the_vaccs = 2131165593;
	public static final int calendar_thursday = 2131165597;
	public static final int calendar_title = 2131165523;
	public static final int calendar_tuesday = 2131165595;

	public static final int FC_3100_ClickShare = 2131165893;

	public static final int FC_7000_ClickWin = 2131165897;

	public static final int FC_7000_ClickUA = 2131165896;

	public static final int FC_7000_ClickVer = 2131165895;

	public static final int FC_CITY_CHOOSE = 2131165943;

	public static final int FC_SCAN_CHECKIN_Enter = 2131165925;
	public static final int FC_SCAN_SCAN_TWO_2D = 2131165926;

	public static final int FC_SCAN_INPUT_NAME = 2131165927;
	public static final int FC_SCAN_CHECKIN_EXIT = 2131165928;

	public static final int FC_IDREGISTER = 2131165942;

	public static final int FC_B000 = 2131165900;

	public static final int FC_B100 = 2131165901;

	public static final int FC_B101 = 2131165902;

	public static final int FC_B102 = 2131165903;

	public static final int FC_B103 = 2131165904;

	public static final int FC_B104 = 2131165905;

	public static final int FC_B105 = 2131165906;

	public static final int FC_B106_DETAIL = 2131165913;

	public static final int FC_B107_MODIFY = 2131165917;

	public static final int FC_B108_DEL = 2131165918;

	public static final int FC_B110 = 2131165907;

	public static final int FC_B111 = 2131165908;

	public static final int FC_B112 = 2131165909;

	public static final int FC_B201 = 2131165910;

	public static final int FC_B202 = 2131165911;

	public static final int FC_B203 = 2131165912;

	public static final int FC_X002_SCAN = 2131165898;
	public static final int FC_X002_QUERY = 2131165899;

	public static final int FC_VACCINE_SYS_CLDR_1 = 2131165914;
	public static final int FC_VACCINE_CLDR_2 = 2131165915;
	public static final int FC_VACCINE_SYS_CLDR_2 = 2131165916;
	public static final int FC_SHOW_BIGPHOTO = 2131165945;
	public static final int FC_QUERY_MY_CONSULTANT = 2131165944;
	public static final int FC_2113_Registration = 2131165870;
	public static final int FC_2132_Registe = 2131165872;
	public static final int FC_2132_ActiveUser = 2131165871;
	public static final int FC_2132_ForgetPwd = 2131165873;
	public static final int FC_2132_Login = 2131165874;
	public static final int FC_2132_LOGIN_ENTER = 2131165921;
	public static final int FC_2132_LOGIN_EXIT = 2131165924;
	public static final int FC_2132_COMMON_USER_LOGIN = 2131165922;
	public static final int FC_2132_VIP_USER_LOGIN = 2131165923;

	public static final int FC_2121_Active = 2131165876;
	public static final int FC_2121_GetVerifyCode = 2131165875;

	public static final int FC_2142_GetVerifyCode = 2131165877;
	public static final int FC_2142_Ok = 2131165878;
	public static final int FC_2160_ResetPwd = 2131165879;

	public static final int FC_2200_ResetPwd = 2131165880;
	public static final int FC_2230_Logout = 2131165883;

	public static final int FC_2300_Exchange = 2131165884;
	public static final int FC_2400_ExchangeRule = 2131165885;
	public static final int FC_2420_ExchangeNow = 2131165886;
	public static final int FC_2440_Commit = 2131165887;
	public static final int FC_2440_Share = 2131165888;

	public static final int FC_2200_Ok = 2131165881;
	public static final int FC_2200_Logout = 2131165882;
	public static final int FC_4210_ClickShare = 2131165894;

	public static final int FC_2202AIRPORTPICKUPINFO_CLOSE = 2131165933;
	public static final int FC_2202_ACTIVITY_CLOSE = 2131165939;
	public static final int FC_2202_ACTIVITY_OPEN = 2131165938;
	public static final int FC_2202_AIRPORTOFFINFO_CALL = 2131165930;
	public static final int FC_2202_AIRPORTOFFINFO_CLOSE = 2131165935;
	public static final int FC_2202_AIRPORTOFFINFO_OPEN = 2131165934;
	public static final int FC_2202_AIRPORTPICKUPINFO_OPEN = 2131165932;
	public static final int FC_2202_AirportPickUpInfo_CALL = 2131165929;
	public static final int FC_2202_HOTELINFO_CALL = 2131165931;
	public static final int FC_2202_HOTELINFO_CLOSE = 2131165937;
	public static final int FC_2202_HOTELINFO_OPEN = 2131165936;

	public static final int FC_2520_TryRule = 2131165889;
	public static final int FC_2520_Apply = 2131165890;
	public static final int FC_2540_Commit = 2131165891;
	public static final int FC_2540_Share = 2131165892;
	public static final int FC_A100_display_list = 2131165940;
	public static final int FC_A200_display_map = 2131165941;

	public static final int about = 2131165365;
	public static final int about_product = 2131165397;
	public static final int account_type = 2131165360;
	public static final int act_intro = 2131165307;
	public static final int action_instruction = 2131165308;
	public static final int action_schedule = 2131165317;
	public static final int activate_btv_active = 2131166093;
	public static final int activate_btv_active_phonenum_prompt = 2131166095;
	public static final int activate_btv_recognize = 2131166096;
	public static final int activate_tv_input_email = 2131166090;
	public static final int activate_tv_input_phonenumber = 2131166089;
	public static final int activate_tv_input_pwd = 2131166092;
	public static final int activate_tv_input_pwd_again = 2131166091;
	public static final int activate_tv_input_vcode = 2131166088;
	public static final int activate_tv_member_active = 2131166086;
	public static final int active_get_smscode_failed = 2131166138;
	public static final int active_get_smscode_success = 2131166137;
	public static final int active_not_valid_password = 2131166141;
	public static final int active_not_valid_phone_number = 2131166139;
	public static final int active_password_not_consistent = 2131166142;
	public static final int active_pd_message = 2131166094;
	public static final int active_pls_input_password = 2131166140;
	public static final int active_pls_wait_active = 2131166135;
	public static final int active_pls_wait_get_smscode = 2131166136;
	public static final int active_success = 2131166143;
	public static final int active_tv_obtain_vcode = 2131166087;
	public static final int add_userinfo_explain_0 = 2131166159;
	public static final int add_userinfo_explain_1 = 2131166160;
	public static final int add_userinfo_failed = 2131166157;
	public static final int add_userinfo_success = 2131166156;
	public static final int address = 2131165294;
	public static final int agreement = 2131165517;
	public static final int alert_title = 2131165204;
	public static final int alipay_callback_address = 2131165198;
	public static final int ams_game_intro = 2131165299;
	public static final int ams_my_beauty = 2131165304;
	public static final int ams_my_car = 2131165305;
	public static final int ams_my_pic = 2131165306;
	public static final int ams_notify_12 = 2131165302;
	public static final int ams_notify_20 = 2131165303;
	public static final int ams_phone_submit = 2131165298;
	public static final int ams_phone_title = 2131165297;
	public static final int ams_photo_from_camera = 2131165301;
	public static final int ams_photo_from_gallery = 2131165300;
	public static final int app_background_download = 2131165464;
	public static final int app_bar_downloaded_label = 2131165459;
	public static final int app_bar_installed_label = 2131165460;
	public static final int app_download_empty_label = 2131165462;
	public static final int app_file_notexist_label = 2131165463;
	public static final int app_full_name = 2131165362;
	public static final int app_install_label = 2131165458;
	public static final int app_management_label = 2131165456;
	public static final int app_manager_empty_label = 2131165461;
	public static final int app_name = 2131165355;
	public static final int app_uninstall_label = 2131165457;
	public static final int appointfail = 2131166252;
	public static final int appointment = 2131166249;
	public static final int appointmentout24 = 2131166251;
	public static final int appointmentsuccess = 2131166250;
	public static final int appointsearchnumberfail = 2131166253;
	public static final int are_you_sure_to_exit = 2131165310;
	public static final int area_beijing = 2131165505;
	public static final int area_beijing_haidian = 2131165506;
	public static final int article_all = 2131165471;
	public static final int article_coments_autho = 2131165480;
	public static final int article_coments_hint = 2131165477;
	public static final int article_coments_maxlength = 2131165482;
	public static final int article_coments_num = 2131165481;
	public static final int article_coments_review = 2131165478;
	public static final int article_coments_time_before = 2131165479;
	public static final int article_content = 2131165469;
	public static final int article_detail = 2131165472;
	public static final int article_time = 2131165470;
	public static final int article_title = 2131165468;
	public static final int audia_contacts = 2131165322;
	public static final int audia_warining_action = 2131165328;
	public static final int audia_warining_pane = 2131165327;
	public static final int audia_warining_send = 2131165329;
	public static final int authorize = 2131165422;
	public static final int award_buton_go_award = 2131165429;
	public static final int award_buton_go_takepart_in = 2131165428;
	public static final int award_buton_ok_share = 2131165441;
	public static final int award_done_note = 2131165440;
	public static final int award_failed_connect_to_server = 2131165434;
	public static final int award_failed_has_done = 2131165432;
	public static final int award_failed_has_done_title = 2131165431;
	public static final int award_failed_others = 2131165433;
	public static final int award_login_label = 2131165446;
	public static final int award_login_to_get_score = 2131165444;
	public static final int award_not_login = 2131165443;
	public static final int award_regulation = 2131165435;
	public static final int award_regulation_title = 2131165436;
	public static final int award_starting = 2131165430;
	public static final int award_success_login = 2131165442;
	public static final int award_success_login_awarded = 2131165445;
	public static final int award_success_title = 2131165439;
	public static final int award_sweepstakes_title = 2131165437;
	public static final int award_title = 2131165438;
	public static final int back = 2131165292;
	public static final int back_landing = 2131165363;
	public static final int bind_tips_title = 2131166058;
	public static final int box_conn_msg = 2131165205;
	public static final int box_conn_msg1 = 2131165206;
	public static final int box_switch_failed_msg = 2131165216;
	public static final int box_switch_msg = 2131165214;
	public static final int box_switch_ok_msg = 2131165215;

    }

}
