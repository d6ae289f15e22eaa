/*
 * A ProgressDialog that can be built from a style and a message resource, or from a title and
 * message string. A title resource id of 0 gives no title.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用统一的等待对话框
 */
public class WinCrmProgressDialog extends ProgressDialog {

    public WinCrmProgressDialog(Context context) {
        super(context);
    }

    /**
     * @param style ProgressDialog.STYLE_SPINNER(0)或STYLE_HORIZONTAL
     * @param msgRes 提示文字
     */
    public WinCrmProgressDialog(Context context, int style, int msgRes) {
        super(context);
        setProgressStyle(style);
        setMessage(msgRes);
    }

    public WinCrmProgressDialog(Context context, String title, String msg) {
        super(context);
        setTitle(title);
        setMessage(msg);
    }

    /**
     * titleId为0时不显示标题
     */
    @Override
    public void setTitle(int titleId) {
        // 0 is treated as "no title" instead of being looked up as a string resource.
        setTitle(titleId == 0 ? null : getContext().getString(titleId));
    }

    public void setMessage(int msgRes) {
        setMessage(getContext().getString(msgRes));
    }
}
