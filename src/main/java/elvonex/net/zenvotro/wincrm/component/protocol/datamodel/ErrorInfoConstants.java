/*
 * Turns a numeric server or network error code into a message for display. A code is first looked
 * up in a SparseArray that the static initializer fills once with fixed Chinese strings. Only a
 * code absent from it falls through to the switch in getErrorDesc, which loads a string resource
 * through the given Context. That switch has dedicated resources for 0 and -1 and a generic
 * unknown-error resource for everything else. getErrMsg is the shortcut that supplies the
 * application context itself. The public ERROR_CODE_ constants name the numbers the switch
 * compares against.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import net.zenvotro.winbase.WinBase;

import elvonex.net.zenvotro.wincrm.R;

/**
 * 服务器错误信息
 */
public class ErrorInfoConstants {

    /**
     * Log tag for the debug output in getErrorDesc, taken from the class's simple name.
     */
    private static final String TAG = ErrorInfoConstants.class.getSimpleName();

    /**
     * A compile-time true constant, so the two Log.d calls in getErrorDesc run on every lookup
     * that misses the map. Set to false, the compiler can drop that block entirely.
     */
    private static final boolean DEBUG = true;
    // ----------------------------ERROR CODE-----------------------------------
    public static final int ERROR_CODE_NETWORK_FAILED = -1;
    /**
     * Neither 0 nor the network-failure code -1 declared just above is a key in the map, so both
     * reach the switch. 0 yields the server_err_code_0 resource and -1 the server_err_nw_failed
     * resource.
     */
    public static final int ERROR_CODE_OK = 0;

    /**
     * Each constant's value repeats the digits in its name, so comparing against ERROR_CODE_102201
     * or the raw number 102201 selects the same map entry or switch case. The grouping by leading
     * digits is only layout; the lookup does not depend on any order.
     */
    public static final int ERROR_CODE_102000 = 102000;
    public static final int ERROR_CODE_102100 = 102100;
    public static final int ERROR_CODE_102201 = 102201;
    public static final int ERROR_CODE_102202 = 102202;
    public static final int ERROR_CODE_102203 = 102203;
    public static final int ERROR_CODE_102210 = 102210;
    public static final int ERROR_CODE_102211 = 102211;
    public static final int ERROR_CODE_102800 = 102800;
    public static final int ERROR_CODE_102900 = 102900;

    public static final int ERROR_CODE_103800 = 103800;
    public static final int ERROR_CODE_103900 = 103900;
    public static final int ERROR_CODE_103231 = 103231;
    public static final int ERROR_CODE_103232 = 103232;
    public static final int ERROR_CODE_103100 = 103100;
    public static final int ERROR_CODE_103101 = 103101;

    public static final int ERROR_CODE_104002 = 104002;
    public static final int ERROR_CODE_104001 = 104001;
    public static final int ERROR_CODE_104900 = 104900;

    public static final int ERROR_CODE_107104 = 107104;
    public static final int ERROR_CODE_107100 = 107100;
    public static final int ERROR_CODE_107800 = 107800;


    public static final int ERROR_CODE_110100 = 110100;
    public static final int ERROR_CODE_110241 = 110241;
    public static final int ERROR_CODE_110800 = 110800;


    public static final int ERROR_CODE_122800 = 122800;
    public static final int ERROR_CODE_122100 = 122100;
    public static final int ERROR_CODE_122101 = 122101;
    public static final int ERROR_CODE_122220 = 122220;
    public static final int ERROR_CODE_122221 = 122221;
    public static final int ERROR_CODE_122230 = 122230;

    public static final int ERROR_CODE_113800 = 113800;
    public static final int ERROR_CODE_113100 = 113100;

    public static final int ERROR_CODE_115800 = 115800;
    public static final int ERROR_CODE_115100 = 115100;
    public static final int ERROR_CODE_115101 = 115101;
    public static final int ERROR_CODE_115201 = 115201;
    public static final int ERROR_CODE_115252 = 115252;
    public static final int ERROR_CODE_115900 = 115900;

    /**
     * None of these five-digit codes, nor the 436xx and 476xx ones below, is a key in the map.
     * Each is resolved only by the switch from a string resource. For example, 39202 loads
     * errorcode_39202.
     */
    public static final int ERROR_CODE_38701 = 38701;
    public static final int ERROR_CODE_38702 = 38702;
    public static final int ERROR_CODE_39201 = 39201;
    public static final int ERROR_CODE_39202 = 39202;

    public static final int ERROR_CODE_43601 = 43601;
    public static final int ERROR_CODE_43602 = 43602;
    public static final int ERROR_CODE_43603 = 43603;
    public static final int ERROR_CODE_43604 = 43604;

    public static final int ERROR_CODE_47601 = 47601;
    public static final int ERROR_CODE_47602 = 47602;

    /**
     * Like the five-digit groups, these three are not map keys and are read from errorcode_
     * resources rather than the server_err_code_ prefix.
     */
    public static final int ERROR_CODE_158900 = 158900;
    public static final int ERROR_CODE_158901 = 158901;
    public static final int ERROR_CODE_158902 = 158902;

    /**
     * None of the 416xxx and 417xxx codes is put in the map, so each is answered by a
     * server_err_code_ resource. Those resources follow the device's resource configuration rather
     * than fixed text.
     */
    public static final int ERROR_CODE_416900 = 416900;
    public static final int ERROR_CODE_416100 = 416100;
    public static final int ERROR_CODE_416101 = 416101;
    public static final int ERROR_CODE_416107 = 416107;
    public static final int ERROR_CODE_416108 = 416108;

    public static final int ERROR_CODE_416109 = 416109;
    public static final int ERROR_CODE_416113 = 416113;
    public static final int ERROR_CODE_416541 = 416541;
    public static final int ERROR_CODE_416542 = 416542;
    public static final int ERROR_CODE_416543 = 416543;
    public static final int ERROR_CODE_416702 = 416702;
    public static final int ERROR_CODE_417100 = 417100;
    public static final int ERROR_CODE_417900 = 417900;
    public static final int ERROR_CODE_417202 = 417202;
    public static final int ERROR_CODE_417601 = 417601;
    public static final int ERROR_CODE_417602 = 417602;
    public static final int ERROR_CODE_417603 = 417603;
    public static final int ERROR_CODE_417604 = 417604;
    public static final int ERROR_CODE_417701 = 417701;
    public static final int ERROR_CODE_417702 = 417702;
    // -------------------------------------------------------------------------

    // ------------------------错误信息-----------------------------------------
    private static SparseArray<String> errors = new SparseArray<String>(256);

    static {
        // Filled once when the class is initialized, and the map is not written anywhere else in
        // the class. A second put with an existing key would replace the earlier string, since
        // SparseArray keeps one value per key.
        errors.put(123, "");
        // Keys written as bare literals have no named constant and no switch case, so this map is
        // their only source. For example, 10101 returns the fixed wrong-username-or-password text.
        errors.put(10102, "没有该设备");
        errors.put(10103, "登录类型错误");
        errors.put(10101, "用户名或密码错误");
        errors.put(10109, "系统错误");
        errors.put(10111, "没有这个用户（仅通过手机号查找）");
        errors.put(10112, "密码错误，用户存在");

        // For any code put into this map, getErrorDesc returns the text stored here and never
        // reaches the switch. Changing the message for such a code therefore means changing it
        // here.
        errors.put(ERROR_CODE_102000, "用户为网站会员并且可以登录");

        errors.put(ERROR_CODE_102201, "用户为柜台会员");
        errors.put(ERROR_CODE_102202, "用户既不是网站会员也不是柜台会员");
        errors.put(ERROR_CODE_102203, "用户为网站会员但密码有误");

        errors.put(ERROR_CODE_102210, "手机号出现异常，请联系顾客关怀中心");
        errors.put(ERROR_CODE_102211, "邮箱地址出现异常，请联系顾客关怀中心");
        errors.put(ERROR_CODE_102900, "登录失败");
        errors.put(ERROR_CODE_102800, "服务器出现异常");
        errors.put(ERROR_CODE_102100, "录入信息有误，请稍后重试");
        // 105001 and 105002 sit among the 102xxx entries but are separate literal keys with their
        // own messages. Like the other literals, they have no switch fallback.
        errors.put(105001, "用户不存在");
        errors.put(105002, "验证错误");
        // 103231手机号已存在，请直接登录 103232邮箱已存在，请直接登录 103900注册失败
        // 103100录入信息有误，请稍后重试 103101请稍后重试 103800服务器出现异常
        errors.put(ERROR_CODE_103231, "手机号已存在，请直接登录");
        errors.put(ERROR_CODE_103232, "邮箱已存在，请直接登录");
        errors.put(ERROR_CODE_103900, "注册失败");
        errors.put(ERROR_CODE_103100, "录入信息有误，请稍后重试");
        errors.put(ERROR_CODE_103101, "请稍后重试");
        errors.put(ERROR_CODE_103800, "服务器出现异常");
        // 104001 用户ID不能为空 104002密码不能为空 104900 获取信息失败 104003 没有这个用户
        errors.put(ERROR_CODE_104001, "用户ID不能为空");
        errors.put(ERROR_CODE_104002, "密码不能为空");
        errors.put(ERROR_CODE_104900, "获取信息失败");
        // 104003 has no constant, so only this entry can resolve it.
        errors.put(104003, "没有这个用户");

        // 107800服务器出现异常 107100录入信息有误，请稍后重试 107104用户不存在
        errors.put(ERROR_CODE_107800, "服务器出现异常");
        errors.put(ERROR_CODE_107100, "录入信息有误，请稍后重试");
        errors.put(ERROR_CODE_107104, "用户不存在");
        // 110800 服务器出现异常 110100 录入信息有误，请稍后重试 110111发送信息失败，请稍后重试 110241只能发送3条验证码短信
        errors.put(ERROR_CODE_110800, "服务器出现异常");
        errors.put(ERROR_CODE_110100, "录入信息有误，请稍后重试");
        errors.put(110111, "发送信息失败，请稍后重试");
        // The limit of three verification-code texts appears only in the message; nothing in this
        // class counts or enforces it.
        errors.put(ERROR_CODE_110241, "只能发送3条验证码短信");

        errors.put(ERROR_CODE_113800, "服务器出现异常");
        errors.put(ERROR_CODE_113100, "录入信息有误，请稍后重试");
        // 115000 更新用户密码成功 115800 服务器出现异常 115100 录入信息有误，请稍后重试 115101 请稍后重试
        // 115201 手机号出现异常，请联系会员管理中心
        errors.put(115000, "更新用户密码成功");
        errors.put(ERROR_CODE_115800, "服务器出现异常");
        errors.put(ERROR_CODE_115100, "录入信息有误，请稍后重试");
        errors.put(ERROR_CODE_115101, "请稍后重试");
        errors.put(ERROR_CODE_115201, "手机号出现异常，请联系会员管理中心");
        errors.put(ERROR_CODE_115252, "验证码有误");

        // 125800 服务器出现异常 125100 录入信息有误，请稍后重试
        errors.put(125800, "服务器出现异常");
        errors.put(125100, "录入信息有误，请稍后重试");

        // The 173xx block repeats the messages of 10101, 10102, 10103 and 10109 under different
        // keys. Each key resolves independently, so editing one entry does not change its twin.
        errors.put(17301, "用户名或密码错误");
        errors.put(17302, "没有该设备");
        errors.put(17303, "登录类型错误");
        errors.put(17309, "系统错误");
        errors.put(17320, "参数错误，有空字段");
        errors.put(17321, "用户不存在");
        errors.put(17322, "原密码错误");
    }

    // -------------------------------------------------------------------------

    public static String getErrMsg(int code) {

        // Supplies the context from WinBase.getApplication(), so callers without a Context can
        // still resolve resource-backed codes. For a code found in the map, that context is not
        // used at all.
        return getErrorDesc(code, WinBase.getApplication());
    }

    /**
     * Returns the map's text when errcode is a key. Otherwise it picks a string resource through
     * the switch and logs the code and text. For example, 102201 returns the counter-member text
     * straight from the map, while 416100 misses the map and loads server_err_code_416100. context
     * is touched only on a miss, so a null context works for mapped codes but throws
     * NullPointerException for any other code.
     */
    public static String getErrorDesc(int errcode, Context context) {
        // SparseArray.get returns null for an absent key, and that null is what sends the lookup
        // to the switch.
        String result = errors.get(errcode);
        if (result == null) {
            switch (errcode) {
                // Each case maps one constant to one resource. A case takes effect only for codes
                // the map does not hold.
                case ERROR_CODE_102800:
                    result = context.getString(R.string.server_err_code_102800);
                    break;
                case ERROR_CODE_102100:
                    result = context.getString(R.string.server_err_code_102100);
                    break;
                case ERROR_CODE_102900:
                    result = context.getString(R.string.server_err_code_102900);
                    break;
                case ERROR_CODE_102201:
                    result = context.getString(R.string.server_err_code_102201);
                    break;
                case ERROR_CODE_102202:
                    result = context.getString(R.string.server_err_code_102202);
                    break;
                case ERROR_CODE_102203:
                    result = context.getString(R.string.server_err_code_102203);
                    break;
                case ERROR_CODE_102210:
                    result = context.getString(R.string.server_err_code_102210);
                    break;
                case ERROR_CODE_102211:
                    result = context.getString(R.string.server_err_code_102211);
                    break;

                case ERROR_CODE_103231:
                    result = context.getString(R.string.server_err_code_103231);
                    break;
                case ERROR_CODE_103232:
                    result = context.getString(R.string.server_err_code_103232);
                    break;
                case ERROR_CODE_103100:
                    result = context.getString(R.string.server_err_code_103100);
                    break;
                case ERROR_CODE_103101:
                    result = context.getString(R.string.server_err_code_103101);
                    break;
                case ERROR_CODE_103800:
                    result = context.getString(R.string.server_err_code_103800);
                    break;
                case ERROR_CODE_103900:
                    result = context.getString(R.string.server_err_code_103900);
                    break;

                case ERROR_CODE_104001:
                    result = context.getString(R.string.server_err_code_104001);
                    break;
                case ERROR_CODE_104002:
                    result = context.getString(R.string.server_err_code_104002);
                    break;
                case ERROR_CODE_104900:
                    result = context.getString(R.string.server_err_code_104900);
                    break;

                case ERROR_CODE_107800:
                    result = context.getString(R.string.server_err_code_107800);
                    break;
                case ERROR_CODE_107100:
                    result = context.getString(R.string.server_err_code_107100);
                    break;
                case ERROR_CODE_107104:
                    result = context.getString(R.string.server_err_code_107104);
                    break;

                case ERROR_CODE_110800:
                    result = context.getString(R.string.server_err_code_110800);
                    break;
                case ERROR_CODE_110100:
                    result = context.getString(R.string.server_err_code_110100);
                    break;
                case ERROR_CODE_110241:
                    result = context.getString(R.string.server_err_code_110241);
                    break;

                case ERROR_CODE_113800:
                    result = context.getString(R.string.server_err_code_113800);
                    break;
                case ERROR_CODE_113100:
                    result = context.getString(R.string.server_err_code_113100);
                    break;

                case ERROR_CODE_115800:
                    result = context.getString(R.string.server_err_code_115800);
                    break;
                case ERROR_CODE_115100:
                    result = context.getString(R.string.server_err_code_115100);
                    break;
                case ERROR_CODE_115101:
                    result = context.getString(R.string.server_err_code_115101);
                    break;
                case ERROR_CODE_115201:
                    result = context.getString(R.string.server_err_code_115201);
                    break;
                case ERROR_CODE_115252:
                    result = context.getString(R.string.server_err_code_115252);
                    break;
                case ERROR_CODE_115900:
                    result = context.getString(R.string.server_err_code_115900);
                    break;
                // The 122xxx codes and 115900 have constants but no map entry, so these cases are
                // their only source.
                case ERROR_CODE_122800:
                    result = context.getString(R.string.server_err_code_122800);
                    break;
                case ERROR_CODE_122100:
                    result = context.getString(R.string.server_err_code_122100);
                    break;
                case ERROR_CODE_122101:
                    result = context.getString(R.string.server_err_code_122101);
                    break;
                case ERROR_CODE_122220:
                    result = context.getString(R.string.server_err_code_122220);
                    break;
                case ERROR_CODE_122221:
                    result = context.getString(R.string.server_err_code_122221);
                    break;
                case ERROR_CODE_122230:
                    result = context.getString(R.string.server_err_code_122230);
                    break;
                // 0 is not a map key, so the success code is also described by a resource here.
                case ERROR_CODE_OK:
                    result = context.getString(R.string.server_err_code_0);
                    break;
                case ERROR_CODE_38701:
                    result = context.getString(R.string.server_err_code_102800);
                    break;
                case ERROR_CODE_38702:
                    result = context.getString(R.string.errorcode_38701);
                    break;
                case ERROR_CODE_39201:
                    result = context.getString(R.string.errorcode_39201);
                    break;
                case ERROR_CODE_39202:
                    result = context.getString(R.string.errorcode_39202);
                    break;
                case ERROR_CODE_43601:
                    result = context.getString(R.string.server_err_code_102800);
                    break;
                case ERROR_CODE_43602:
                    result = context.getString(R.string.errorcode_43602);
                    break;
                case ERROR_CODE_43603:
                    result = context.getString(R.string.errorcode_43603);
                    break;
                case ERROR_CODE_43604:
                    result = context.getString(R.string.errorcode_43604);
                    break;
                case ERROR_CODE_47601:
                    result = context.getString(R.string.errorcode_47601);
                    break;
                case ERROR_CODE_47602:
                    result = context.getString(R.string.errorcode_47602);
                    break;

                case ERROR_CODE_158900:
                    result = context.getString(R.string.errorcode_158900);
                    break;
                case ERROR_CODE_158901:
                    result = context.getString(R.string.errorcode_158901);
                    break;
                case ERROR_CODE_158902:
                    result = context.getString(R.string.errorcode_158902);
                    break;
                case ERROR_CODE_416900:
                    result = context.getString(R.string.server_err_code_416900);
                    break;
                case ERROR_CODE_416100:
                    result = context.getString(R.string.server_err_code_416100);
                    break;
                case ERROR_CODE_416101:
                    result = context.getString(R.string.server_err_code_416101);
                    break;
                case ERROR_CODE_416107:
                    result = context.getString(R.string.server_err_code_416107);
                    break;
                case ERROR_CODE_416108:
                    result = context.getString(R.string.server_err_code_416108);
                    break;
                case ERROR_CODE_416109:
                    result = context.getString(R.string.server_err_code_416109);
                    break;
                case ERROR_CODE_416113:
                    result = context.getString(R.string.server_err_code_416113);
                    break;
                case ERROR_CODE_416541:
                    result = context.getString(R.string.server_err_code_416541);
                    break;
                case ERROR_CODE_416542:
                    result = context.getString(R.string.server_err_code_416542);
                    break;
                case ERROR_CODE_416543:
                    result = context.getString(R.string.server_err_code_416543);
                    break;
                case ERROR_CODE_417100:
                    result = context.getString(R.string.server_err_code_417100);
                    break;
                case ERROR_CODE_416702:
                    result = context.getString(R.string.server_err_code_416702);
                    break;
                case ERROR_CODE_417900:
                    result = context.getString(R.string.server_err_code_417900);
                    break;
                case ERROR_CODE_417202:
                    result = context.getString(R.string.server_err_code_417701);
                    break;
                case ERROR_CODE_417601:
                    result = context.getString(R.string.server_err_code_417601);
                    break;
                case ERROR_CODE_417602:
                    result = context.getString(R.string.server_err_code_417602);
                    break;
                case ERROR_CODE_417603:
                    result = context.getString(R.string.server_err_code_417603);
                    break;
                case ERROR_CODE_417604:
                    result = context.getString(R.string.server_err_code_417604);
                    break;
                case ERROR_CODE_417701:
                    result = context.getString(R.string.server_err_code_417701);
                    break;
                case ERROR_CODE_417702:
                    result = context.getString(R.string.server_err_code_417702);
                    break;

                // -1 is the network-failure code. It gets its own resource so a failed request
                // reads differently from an unrecognised server code.
                case ERROR_CODE_NETWORK_FAILED:
                    result = context.getString(R.string.server_err_nw_failed);
                    break;
                // Any code neither in the map nor matched above, such as 999, falls to
                // server_err_unkonw. A new server code shows this generic text until it is added
                // to the map or to the switch.
                default:
                    result = context.getString(R.string.server_err_unkonw);
                    break;

            }
            // The logging sits inside the miss branch, so codes answered by the map are never
            // logged.
            if (DEBUG) {
                Log.d(TAG, " errcode is:" + errcode);
                Log.d(TAG, "err string is: " + result);
            }
        }
        // result holds either the map's fixed string or the resource string chosen by the switch.
        return result;
    }

}
