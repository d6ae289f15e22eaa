/*
 * Holds the box protocol action numbers, box type codes, preference keys, intent extra names and
 * broadcast action names shared by the box code. The two private action suffixes are turned into
 * full action names by prefixing the application's package name, which is read from
 * WinBase.getApplication() on the first call to either getter and cached in PACKAGE_NAME for both,
 * so the application must be available before either getter is first called.
 */
package net.zenvotro.winbase.box;

import net.zenvotro.winbase.WinBase;

public class BoxConstants {
    ///////////////////////////////////// box protocol number
    public static final int ACTION_TYPE_11301_BOX =          11301  ;    ///< box get box id and box status
    public static final int ACTION_TYPE_11302_BOX =          11302  ;
    public static final int ACTION_TYPE_11304_BOX =          11304  ;
    public static final int ACTION_TYPE_11305_BOX =          11305  ;    ///< box get wifis around box 
    public static final int ACTION_TYPE_11306_BOX =          11306  ;
    public static final int ACTION_TYPE_11398_BOX =          11398  ;    ///< trigger 

    // wifi type of the box.
    public static final int BOX_TYPE_UNKNOWN = -1;
    public static final int BOX_TYPE_INVALID_GROUP = 0;
    public static final int BOX_TYPE_NO_NETWORK = 1;
    public static final int BOX_TYPE_HAS_NETWORK = 2;
    
    public static final String SHARED_KEY_NUM = "self_num";
    public static final String SHARED_KEY_COUNT = "box_count";
    public static final String SHARED_KEY_BOXID = "box_id";
    
    private static String PACKAGE_NAME = null;
    /**
     * Values sent under EXTRA_STATUS in the box status broadcast.
     */
    public static int BOX_STATUS_CONNECTED = 0;
    public static int BOX_STATUS_DISCONNECTED = 1;
    /**
     * A time of -1 means the box gives no time limit.
     */
    public static long UNLIMITED_TIMEOUT = -1;
    public static String EXTRA_STATUS = "status";
    public static String EXTRA_BOX_TYPE = "type";
    private static String ACTION_BOX_STATUS = ".ACTION_BOX_STATUS";
    private static String ACTION_NW_TIMEOUT = ".ACTION_NW_TIMEOUT";
    public static String EXTRA_NUMBER = "number";
    public static String ACTION_GET_PHONE_NUMBER = "net.zenvotro.wincrm.ACTION_GET_PHONE_NUM";
    public static String ACTION_TRY_DISCONNECT_BOX = "net.zenvotro.wincrm.ACTION_TRY_DIS_BOX";
    public static String ACTION_CAN_DISCONNECT_BOX = "net.zenvotro.wincrm.ACTION_CAN_DIS_BOX";
    
    /**
     * Builds the status action from the cached package name, e.g. package "a.b" gives
     * "a.b.ACTION_BOX_STATUS".
     */
    public static String getActionBoxStatus() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
        return PACKAGE_NAME + ACTION_BOX_STATUS;
    }
    
    public static String getActionBoxNwTimeout() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
        return PACKAGE_NAME + ACTION_NW_TIMEOUT;
    }
}
