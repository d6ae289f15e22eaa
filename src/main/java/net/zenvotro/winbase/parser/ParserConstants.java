/*
 * Defines shared constants for the parser package: integer result codes, request category numbers,
 * request type numbers grouped by hundreds, action and message type numbers, a charset name and a
 * few fixed strings. The class has no state and no methods. Every member is a public static final
 * field, so callers read the values directly by name. These int and String fields are compile-time
 * constants, so the Java compiler copies their values into each class that uses them, and a
 * changed value takes effect in another class only once that class is recompiled. Several groups
 * reuse the same numbers, so an int read back does not carry its group with it; the caller must
 * know from context which group the value belongs to.
 */
package net.zenvotro.winbase.parser;

/**
 * 解析使用到的常量定义
 */
public class ParserConstants
{
    /**
     * Company name
     */
    public static final String                      COMPANY_NAME = "examplecorp";

    /**
     * Company address
     */
    public static final String                      COMPANY_ADDR = "1 Example Road, Example District, Example City";

    /**
     * Company site
     */
    public static final String                      COMPANY_SITE = "http://www.examplecorp.example";

    // 解析出错 出错默认值.
    public static final int                         ERROR_CODE_UNKNOWN                  = 1;
    /**
     * Result codes in this block are not in sequence: 1 and 10 sit among small values, while 10101
     * to 10104 form a separate five-digit range. Compare results against these names rather than
     * against ranges, since a test such as code > 9 would match 10, 11, 12 and all of 10101 to
     * 10104 at once.
     */
    public static final int                         ERROR_CODE_LENGTH_FILE_UNMATCH      = 10;
    public static final int                         ERROR_CODE_IMEI_NOTFOUND            = 10102;
    public static final int                         ERROR_CODE_IMEI_USER_UNMATCH        = 10103;
    public static final int                         ERROR_CODE_SW_VERSION_UNMATCH       = 10104;
    /**
     * 10101 is declared after 10104, so source order is not numeric order here; the five-digit
     * range is 10101 to 10104 with no gaps.
     */
    public static final int                         ERROR_CODE_USER_PWD_INVALID         = 10101;

    /**
     * NETWORK_FAILED and UNLIMITED both equal -1, as does GET_TYPE_NAVI further down. An equality
     * test cannot tell them apart, and a Java switch that lists two of them as case labels fails
     * to compile with a duplicate case label.
     */
    public static final int                         ERROR_CODE_NETWORK_FAILED = -1;
    public static final int                         ERROR_CODE_UNLIMITED = -1;
    /**
     * Success is 0. With the values below, the small result codes cover 0, 1 and 3 through 12. No
     * constant here holds 2, and 10 is declared in the block above rather than in this run.
     */
    public static final int                         ERROR_CODE_SUCCESS = 0;
    public static final int                         ERROR_CODE_EXTENDING_LENGTH = 3;
    public static final int                         ERROR_CODE_DECODE_BASE64_FAILURE  = 4;
    public static final int                         ERROR_CODE_DECRYPT_CONTENT_FAILURE = 5;
    public static final int                         ERROR_CODE_UNZIP_CONTENT_FAILURE = 6;
    public static final int                         ERROR_CODE_ERROR_FORMAT_JSON = 7;
    public static final int                         ERROR_CODE_UNMATCH_JSON = 8;
    public static final int                         ERROR_CODE_TOKEN_NOTFOUND = 9 ;
    public static final int                         ERROR_CODE_DECRYPT_FILE_FAILURE = 11;
    public static final int                         ERROR_CODE_PARSER_NOTFOUND = 12;


    // 获取类型.
    public static final int                         GETINFO                         = 0;
    /**
     * These four category numbers, 0 to 3, overlap the result codes: GETINFO equals
     * ERROR_CODE_SUCCESS (0) and POSTINFO equals ERROR_CODE_UNKNOWN (1), so the same int means
     * different things depending on which field it came from.
     */
    public static final int                         POSTINFO                        = 1;
    public static final int                         GETIMAGE                        = 2;
    public static final int                         GETVIDEO                        = 3;

    /**
     * Held as a charset name String, not a Charset object, so it suits APIs that take a name, such
     * as String.getBytes(String) and new String(byte[], String). Every Java platform must support
     * UTF-8, so the UnsupportedEncodingException those methods declare is not raised for this
     * value.
     */
    public static final String                      DEFAULT_CHARSET                    = "UTF-8";

    /**
     * Plain lowercase tokens; none holds a slash, a scheme or a host part.
     */
    public static final String                      NAVI_SALT = "salt";
    public static final String                      LOGIN_ADDR = "login";
    public static final String                      GET_INFO_ADDR = "query";
    public static final String                      POST_INFO_ADDR = "upload";
    public static final String                      MESSAGE_ADDR = "message";

    /**
     * GET_TYPE_NAVI is the only request type below zero. Its -1 matches ERROR_CODE_NETWORK_FAILED
     * and ERROR_CODE_UNLIMITED, so a -1 seen alone does not say whether it is a request type or a
     * result.
     */
    public static final int                         GET_TYPE_NAVI                       = -1;
    /**
     * Type numbers are grouped by hundreds. GET_TYPE values use 101 to 199 and 301 to 399,
     * POST_TYPE values use 401 to 479, ACTION_TYPE values use 501 to 534, and MSG_TYPE values use
     * 201 to 299. Each name repeats its own number, so renumbering a constant means renaming it as
     * well, or the name and the value will disagree.
     */
    public static final int                         GET_TYPE_101_ENTERPRISE_LOGIN       = 101;
    public static final int                         GET_TYPE_102_USER_LOGIN             = 102;
    public static final int                         GET_TYPE_103_REGISTER_USER          = 103;
    public static final int                         GET_TYPE_104_QUERY_USER_INFO        = 104;
    public static final int                         GET_TYPE_105_LOGIN_USER_INFO        = 105;
    public static final int                         GET_TYPE_106_DELETE_USER            = 106;
    public static final int                         GET_TYPE_107_MODIFIY_USER_PWD       = 107;
    public static final int                         GET_TYPE_108_SAVE_USER_ADDRESS      = 108;
    public static final int                         GET_TYPE_109_UPDATE_USER_ADDRESS    = 109;
    public static final int                         GET_TYPE_110_ACQUIRE_COUNTER_ACTIVATE_SMSCODE = 110;
    public static final int                         GET_TYPE_111_QUERY_USER_ADDRESS     = 111;
    public static final int                         GET_TYPE_112_QUERY_USER_SCORE       = 112;
    public static final int                         GET_TYPE_113_ACQUIRE_PWD_RESET_SMS_CODE = 113;
    /**
     * Not every number in the 1xx range is used: 114, 116, 124 and 130 are skipped, so a new type
     * must take a number that no constant here already holds.
     */
    public static final int                         GET_TYPE_115_FOUND_PWD_BY_SMS_CODE = 115;
    public static final int                         GET_TYPE_117_QUERY_SCORE_LIST      = 117;
    public static final int                         GET_TYPE_118_QUERY_HISTORY_ORDER_ALL = 118;
    public static final int                         GET_TYPE_119_QUERY_ORDER_DETAIL = 119;
    public static final int                         GET_TYPE_120_CHECK_COUNTER_USER = 120;
    public static final int                         GET_TYPE_121_QUERY_USER_MEMBER_INFO = 121;
    public static final int                         GET_TYPE_122_ACTIVATE_COUNTER_USER = 122;
    public static final int                         GET_TYPE_123_QUERY_HISTORY_GIFT_ALL = 123;
    public static final int                         GET_TYPE_125_FIND_PWD_BY_EMAIL = 125;
    public static final int                         GET_TYPE_126_CHECK_IN = 126;
    public static final int                         GET_TYPE_127_BIND_TAOBAO_ACCOUNT = 127;
    public static final int                         GET_TYPE_128_QUERY_HISTORY_TAOBAO_ORDER_ALL = 128;
    public static final int                         GET_TYPE_129_QUERY_TAOBAO_APP_INFO = 129;
    public static final int                         GET_TYPE_131_QUERY_MEMBER_INTEGRAL = 131;
    public static final int                         GET_TYPE_132_QUERY_COUPON = 132;
    public static final int                         GET_TYPE_133_MECITY_USER_INFO = 133;

    /**
     * 155, 158 and 159 share the name stem GET_VERIFY_CODE and differ only by number, as 175 and
     * 177 do for QUERY_USE_INFO_ALL. Callers must pick one by its full name, since the stem alone
     * covers more than one value.
     */
    public static final int                         GET_TYPE_155_GET_VERIFY_CODE = 155;
    public static final int                         GET_TYPE_156_SEND_VERIFY_CODE = 156;
    public static final int                         GET_TYPE_158_GET_VERIFY_CODE = 158;
    public static final int                         GET_TYPE_159_GET_VERIFY_CODE = 159;
    public static final int                         GET_TYPE_175_QUERY_USE_INFO_ALL = 175;
    public static final int                         GET_TYPE_177_QUERY_USE_INFO_ALL = 177;
    public static final int                         GET_TYPE_199_DELETE_USER_ADDRESS    = 199; //地址管理删除地址

    // 升级
    public static final int                         GET_TYPE_301_UPDATE                 = 301;
    /**
     * The 3xx range starts with an unbroken run from 301 to 305, then jumps to 318; no constant
     * holds 306 to 317.
     */
    public static final int                         GET_TYPE_302_STRATEGY               = 302;
    public static final int                         GET_TYPE_303_MDM_STRATEGY           = 303;   //定制功能－获取MDM策略信息
    public static final int                         GET_TYPE_304_MDM_CONTENT_MANAGE     = 304;   //获取应用/内容管理信息
    public static final int                         GET_TYPE_305_MDM_CONTENT_DOWNLOAD   = 305;   //获取应用/内容下载相关信息

    public static final int                         GET_TYPE_318_MDM_DEVICE_INFO_CONFIG = 318; //获取设备信息

    //listmsg
    public static final int                         GET_TYPE_320_MESSAGE_LIST         = 320;
    /**
     * 320 to 325 form a run with no gaps, and 319 just before it has no constant.
     */
    public static final int                         GET_TYPE_321_MESSAGE_DETAIL       = 321;
    public static final int                         GET_TYPE_322_CONTACT_LIST         = 322;
    public static final int                         GET_TYPE_323_CONTACT_DETAIL       = 323;
    public static final int                         GET_TYPE_324_GROUP_DETAIL         = 324;
    public static final int                         GET_TYPE_325_HISTORY_MESSAGE      = 325;   //聊天历史记录

    //beacon
    public static final int                         GET_TYPE_368_BEACON_ATTENDANCE_LIST = 368;
    /**
     * Beacon types cover 368 and 370 to 375; no constant holds 369.
     */
    public static final int                         GET_TYPE_370_PUSH_MESSAGES          = 370; //beacon推送信息接口
    public static final int                         GET_TYPE_371_GET_COUPON_LIST        = 371;
    public static final int                         GET_TYPE_372_GET_WINBEACON_INFO     = 372; //winbeacon的信息
    public static final int                         GET_TYPE_373_GET_WINBEACON_POI_LIST = 373;
    public static final int                         GET_TYPE_374_GET_WINBEACON_POSITION = 374;
    public static final int                         GET_TYPE_375_GET_WINBEACON_PRODUCT_LIST = 375; //winbeacon商品列表

    /**
     * Every number from 381 through 399 is assigned, so the upper part of the 3xx range is full.
     * 376 to 380 and 326 to 367 are still free.
     */
    public static final int                         GET_TYPE_381_QUERY_RECOMMEND_PRD    = 381; //推荐商品
    public static final int                         GET_TYPE_382_CALENDAR_DETAIL        = 382;   //日历内容详情
    public static final int                         GET_TYPE_383_CALENDAR_LIST          = 383;     //日历内容列表
    public static final int                         GET_TYPE_384_COUPON                 = 384;
    public static final int                         GET_TYPE_385_POI_LIST               = 385; //获取附近门店列表
    public static final int                         GET_TYPE_386_POI_DETAIL             = 386; //获取门店详情
    public static final int                         GET_TYPE_387_ONTENT_COMMENTS        = 387;		//获取评论列表
    public static final int                         GET_TYPE_388_APPS_MANAGEMENT        = 388;     //获取应用管理列表
    public static final int                         GET_TYPE_389_WS_ADDRESS             = 389;     //获取微商接口地址
    public static final int							GET_TYPE_390_CRYPTO_KEY             = 390; //获取加密的key
    public static final int                         GET_TYPE_391_GET_STOCK             = 391;     //股票信息
    public static final int                         GET_TYPE_392_SHARE                 = 392;     //分享容器
    public static final int                         GET_TYPE_393_MEMBER_SCORE		     = 393;		//获取会员积分
	public static final int                         GET_TYPE_394_MEMBER_INFO			 = 394;		//获取会员信息
    public static final int                         GET_TYPE_395_CITY_CODE_WEATHER             = 395;     //获取城市代码对应的天气
    public static final int                         GET_TYPE_396_HISTORY_WEATHER             = 396;     //获取最近一周的天气
    public static final int                         GET_TYPE_397_WEATHER             = 397;     //获取天气
	public static final int                         GET_TYPE_398_DOWNLOAD              = 398;     //文件管理下载
    public static final int							GET_TYPE_399_OTHERS				 = 399; //其他
    /**
     * 999 lies outside every hundreds range used above, and it is the only field with the HIDDEN
     * prefix.
     */
    public static final int                         HIDDEN_TYPE_999_PLUGIN              = 999;     //插件

	/**
	 * POST types are sparse: 401, 412 to 417, 430 to 436, 438, 444, 446, 474 to 476, 478 and 479.
	 * 437, 445 and 477 lie inside these runs but have no constant.
	 */
	public static final int                         POST_TYPE_401_MDM_DEVICE_INFO       = 401;
    public static final int                         POST_TYPE_412_UPDATE_USER_INFO      = 412;
    public static final int                         POST_TYPE_413_SAVE_RECIEPTION_ADDRESS = 413;
    public static final int                         POST_TYPE_414_CHANGE_RECIPTION_ADDRESS = 414;
    public static final int                         POST_TYPE_415_SMS_ACTIVATE_USER     = 415;
    public static final int                         POST_TYPE_416_EXCHANGE_GIFT         = 416;
    public static final int                         POST_TYPE_417_TRIAL                 = 417;
    public static final int                         POST_TYPE_430_APPLY_DOCUMENT        = 430;    //申请文档
    public static final int                         POST_TYPE_431_PRODUCT_RECO          = 431;    //商品识别
    public static final int                         POST_TYPE_432_ERRRO_LOG             = 432;
    public static final int                         POST_TYPE_433_USER_EVENT            = 433;    //新用户事件上报
    public static final int                         POST_TYPE_434_COLOR_GENIUS          = 434;
    public static final int                         POST_TYPE_435_BOX_TRAFFIC           = 435;
    public static final int                         POST_TYPE_436_CONTENT_COMMENTS      = 436;    //发表评论
    public static final int                         POST_TYPE_438_UPDATE_ALL_USER_INFO  = 438;    //修改用户信息的全部字段
    public static final int                         POST_TYPE_444_CRASH_LOG             = 444;
    public static final int                         POST_TYPE_446_DEBUG_LOG             = 446;    //Debug log
    public static final int                         POST_TYPE_474_BEACON_ATTENDANCE_INOUT = 474;
    public static final int                         POST_TYPE_475_BEACON_ATTENDANCE_TIME= 475;
    public static final int                         POST_TYPE_476_SCANCHECKIN           = 476; //WINBEACON扫描签到
    public static final int                         POST_TYPE_478_MGR_BEACON_INFO       = 478;
    public static final int                         POST_TYPE_479_USE_COUPON            = 479;


	// MDM
	public static final int                         ACTION_TYPE_501_NTF_SILENT          = 501;
	/**
	 * Action types run from 501 to 507 without gaps, then from 510 to 524, then from 530 to 534;
	 * 508, 509 and 525 to 529 are unassigned.
	 */
	public static final int                         ACTION_TYPE_502_NTF_AUDIO           = 502;
	public static final int                         ACTION_TYPE_503_NTF_VIB_AUDIO       = 503;
	public static final int                         ACTION_TYPE_504_DLG_SILENT          = 504;
	public static final int                         ACTION_TYPE_505_DLG_AUDIO           = 505;
	public static final int                         ACTION_TYPE_506_DLG_VIB_AUDIO       = 506;
	public static final int                         ACTION_TYPE_507                     = 507;

	public static final int                         ACTION_TYPE_510_MDM_MESSAGE         = 510;
	public static final int                         ACTION_TYPE_511_MDM_LOCATION        = 511;
	public static final int                         ACTION_TYPE_512_MDM_DEV_INFO        = 512;
	public static final int                         ACTION_TYPE_513_MDM_RING            = 513;
	public static final int                         ACTION_TYPE_514_MDM_VIBRATE         = 514;
	public static final int                         ACTION_TYPE_515_MDM_LOCK            = 515;
	public static final int                         ACTION_TYPE_516_MDM_REMOTE_CHANGE_PSW = 516;
	public static final int                         ACTION_TYPE_517_MDM_REMOTE_WIPE_PSW = 517;
	public static final int                         ACTION_TYPE_518_MDM_SYNC_STRATEGY   = 518;
	public static final int                         ACTION_TYPE_519_MDM_PART_WIPE       = 519;
	public static final int                         ACTION_TYPE_520_MDM_ALL_WIPE        = 520;
	public static final int                         ACTION_TYPE_521_MDM_REMOVE_CONTROL  = 521;
	public static final int                         ACTION_TYPE_522_MDM_DISTRIBUTE_APP  = 522;
	public static final int                         ACTION_TYPE_523_MDM_DISTRIBUTE_CONTENT  = 523;
	public static final int                         ACTION_TYPE_524_MDM_DISABLE_APP     = 524;

	/**
	 * 530 to 532 are declared here, 533 on its own line below, and 534 only after the message
	 * types, so reading this block alone misses the last two action types.
	 */
	public static final int                         ACTION_TYPE_530_SEND_MESSAGE  = 530;
	public static final int                         ACTION_TYPE_531_RECV_MESSAGE  = 531;
	public static final int                         ACTION_TYPE_532_MESSAGE_RECIPTION  = 532;

	public static final int ACTION_TYPE_533_NEW_NOTICE = 533;

	// IM
	public static final int                         MSG_TYPE_201_IM   = 201;
	/**
	 * Message types are declared out of numeric order: 201 and 202 here, 299 next, and 203 and 204
	 * only at the end of the class. No constant holds 205 to 298.
	 */
	public static final int                         MSG_TYPE_202_PAIR = 202;

	/**
	 * 299 marks the top of the 2xx range, and no other group in this class uses any number from
	 * 200 to 299.
	 */
	public static final int                         MSG_TYPE_299_OTHERS  = 299;

	/**
	 * 534 belongs with the action types from 501 onward, even though it is declared among the
	 * message types.
	 */
	public static final int                         ACTION_TYPE_534_CONTACT_CHANGE = 534;

	/**
	 * 203 and 204 continue the run begun by 201 and 202, so the message types declared here are
	 * 201 to 204 and 299.
	 */
	public static final int                         MSG_TYPE_203_COUPON  = 203;
	public static final int                         MSG_TYPE_204_PROMPTION  = 204;
}
