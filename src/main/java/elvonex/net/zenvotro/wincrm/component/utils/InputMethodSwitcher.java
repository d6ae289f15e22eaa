/*
 * Hides the soft keyboard by asking InputMethodManager to close input for the window that holds
 * the activity's focused view.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘开关
 */
public class InputMethodSwitcher {

    /**
     * 隐藏当前焦点所在窗口的软键盘
     */
    public static void hideInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
