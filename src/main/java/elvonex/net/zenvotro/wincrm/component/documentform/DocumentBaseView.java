/*
 * Abstract base for one row of a document form: it keeps the form item, lets the subclass build
 * its layout through initView, and then applies the item's click action, background colour and
 * padding. The constructor order matters, because initDocument reads mLayoutView, which only
 * initView assigns. Subclasses supply getValue and isRequired, which DocumentContainer calls to
 * collect answers.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public abstract class DocumentBaseView<T> extends LinearLayout {

    /**
     * Horizontal and vertical padding in dp; initDocument converts both to pixels with
     * AppUtils.dip2px before applying them.
     */
    private int mHorPadding = 20;
    private int mVerPadding = 10;

    protected LayoutInflater mInflater;
    protected View mLayoutView;
    protected T mObj;
    protected Activity mOwnerActivity;

    public DocumentBaseView(Activity context,T obj) {
        super(context);
        this.mObj = obj;
        initView();
        initDocument(context);
    }

    private void initDocument(Activity acvt) {
        this.mOwnerActivity = acvt;
        // Only DocumentFormItem payloads get a click action, background and padding; any other
        // payload type is left as the subclass built it.
        if(this.mObj instanceof DocumentFormItem) {
            final DocumentFormItem tmpDocument = (DocumentFormItem)mObj;
            final String actionCode = tmpDocument.getActionCode();
            // A row is clickable only when its item has a non-empty action code. The code is
            // captured here and handed to NaviTreecodeJump on each tap.
            if(!TextUtils.isEmpty(actionCode)) {
                DocumentBaseView.this.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new NaviTreecodeJump(mOwnerActivity).doJump(actionCode);
                        }
                });
            }
            int bg = tmpDocument.getBgColor();
            // inflate with an attached root returns that root, so mLayoutView is this view once
            // initView has run, and the background lands on the row itself.
            if(mLayoutView != null) {
                mLayoutView.setBackgroundColor(bg);
                int horpadding = AppUtils.dip2px(this.getContext(),this.mHorPadding);
                int verpadding = AppUtils.dip2px(this.getContext(),this.mVerPadding);
                // padding depends on the item type; type 4 keeps its own padding
                switch (tmpDocument.getType()) {
                case DocumentFormItem.ITEM_TYPE_LABLE:
                    // Label rows get top padding and no bottom padding; the default case below
                    // does the reverse.
                    this.setPadding(horpadding,verpadding,horpadding,0);;
                    break;
                case DocumentFormItem.ITEM_TYPE_IMAGE:
                    break;
                default:
                    this.setPadding(horpadding,0,horpadding,verpadding);;
                    break;
                }
            }
        }
    }

    protected abstract void initView();
    protected abstract JSONObject getValue();
    protected abstract boolean isRequired();
}
