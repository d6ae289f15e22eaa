/*
 * Checks account input against fixed regular expressions. Each check returns false for null, and
 * otherwise the whole string has to match.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import java.util.regex.Pattern;

/**
 * 账号输入格式校验（手机号、密码、验证码、邮箱）
 */
public class UserAccountMatcher {

    // 11位手机号，以1开头
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    // 6到16位字母、数字或下划线
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");

    // 4到6位数字
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhoneNum(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isVerifyCode(String s) {
        return s != null && VERIFY_CODE.matcher(s).matches();
    }

    public static boolean iSEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
