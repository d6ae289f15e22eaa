/*
 * Shared values for the chat screens: two avatar drawable tables, the plugin servlet URL built
 * once from a configured host, and the string keys used for intent extras and shared preferences.
 */
package elvonex.net.zenvotro.wincrm.frame.chat;

import net.zenvotro.winbase.property.WinProperty;

import elvonex.net.zenvotro.wincrm.R;

public class Constants {

    //头像资源
    public static int[] mFaceRes = {
            R.drawable.img_chat_avatar_1_nor,
            R.drawable.img_chat_avatar_2_nor,
            R.drawable.img_chat_avatar_3_nor,
            R.drawable.img_chat_avatar_4_nor,
            R.drawable.img_chat_avatar_5_nor,
            R.drawable.img_chat_avatar_6_nor,
    };

    /**
     * Has seven entries against six in mFaceRes, the seventh being the male avatar, so only
     * indexes 0 to 5 line up between the two tables.
     */
    public static int[] mBigFaceRes = {
            R.drawable.img_chat_avatar_big_1,
            R.drawable.img_chat_avatar_big_2,
            R.drawable.img_chat_avatar_big_3,
            R.drawable.img_chat_avatar_big_4,
            R.drawable.img_chat_avatar_big_5,
            R.drawable.img_chat_avatar_big_6,
            R.drawable.img_chat_avatar_male,
    };

    // the box's plugin servlet: config.properties BOX_HOST ("host" or "host:port"; port 8091 when none), 10.10.10.1 on a real box
    private static final String BOX_HOST = WinProperty.getInstance().getParameter("BOX_HOST", "10.10.10.1");
    public static final String REQUEST_URL = "http://" + (BOX_HOST.contains(":") ? BOX_HOST : BOX_HOST + ":8091")
            + "/boxplugin/plugin.servlet";
    public static final int REQUEST_REGISTER_CODE = 101;

    public static final String USER_HEAD = "userpic";
    public static final String USER_HEAD_BYTES = "user_head_view";
    public static final String NICK = "nick";

    public static final String MEMBER_ID = "member_id";
    public static final String MEMBER_NAME = "member_name";
    public static final String MEMBER_HEAD = "member_head";

    public static final String GROUP_ID = "group_id";

    /**
     * Preference key whose value is a comma-joined list of member ids, extended by
     * ContactInfoActivity.
     */
    public static final String MEMBER_SHUTDOWN_IDS = "member_shutdown_ids";
    /**
     * Preference key holding a single member id; each write replaces the previous one.
     */
    public static final String MEMBER_TOP_ID = "member_top_id";

    public static final String GROUP_NAME = "group_name";
}
