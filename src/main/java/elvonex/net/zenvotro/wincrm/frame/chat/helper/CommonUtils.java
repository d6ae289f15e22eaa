package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

/**
 * Small helpers of the chat screens: empty checks, the time forms and one shared progress dialog.
 * Server times come as yyyyMMddHHmmss; times are shown (and stored as sendTime) as yyyy-MM-dd HH:mm.
 */
public class CommonUtils {

    private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String SERVER_FORMAT = "yyyyMMddHHmmss";

    private static ProgressDialog mProgress;

    public static boolean isStrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** A time in millis in the shown form. */
    public static String getyyyyMMddHHmm(long time) {
        return new SimpleDateFormat(SHOW_FORMAT, Locale.CHINA).format(new Date(time));
    }

    /** A time in either form as the number yyyyMMddHHmmss (0 when empty), so both forms compare. */
    public static long getLongFromyyyyMMddHHmmss(String time) {
        if (isStrEmpty(time)) {
            return 0;
        }
        StringBuilder digits = new StringBuilder(time.replaceAll("[^0-9]", ""));
        while (digits.length() < SERVER_FORMAT.length()) {
            digits.append('0');
        }
        return Long.parseLong(digits.substring(0, SERVER_FORMAT.length()));
    }

    /** A server time (yyyyMMddHHmmss) in the shown form; any other text is returned as it is. */
    public static String getTime(String time) {
        if (isStrEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time);
            return new SimpleDateFormat(SHOW_FORMAT, Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    public static void showProgress(Context context, String message, DialogInterface.OnCancelListener listener) {
        dismissProgress();
        mProgress = new ProgressDialog(context);
        mProgress.setMessage(message);
        mProgress.setOnCancelListener(listener);
        mProgress.show();
    }

    public static boolean isProgressShowing() {
        return mProgress != null && mProgress.isShowing();
    }

    public static void dismissProgress() {
        if (mProgress != null) {
            try {
                mProgress.dismiss();
            } catch (Exception e) {
                // the dialog's window is already gone
            }
            mProgress = null;
        }
    }

    /** The list without repeated entries (the same model added more than once), in its order. */
    public static List<BaseModel> removeDuplicate(List<BaseModel> list) {
        List<BaseModel> result = new ArrayList<BaseModel>();
        for (BaseModel model : list) {
            if (!result.contains(model)) {
                result.add(model);
            }
        }
        return result;
    }
}
