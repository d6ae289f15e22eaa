/*
 * Scrollable host for a whole document form. It inflates its layout, builds one item view per form
 * parameter, shows the form number, and later gathers every item's answer into one JSON object.
 * setOwnerActivity must be called before setDocumentForm, because each item view is created with
 * that activity and uses it for its click jump. getValues walks the same child views in order and
 * stops at the first required item with no answer.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;

public class DocumentContainer extends ScrollView {
    /**
     * Holds the item views; setDocumentForm adds them, and getValues and clearEditContent read
     * them back.
     */
    private LinearLayout mContainerView;
    private View mLayout;
    private LayoutInflater mInflater;
    private Button mApplyBtn;
    private G394DocumentForm mForm;
    private Activity mOwnerActivity;
    private TextView mNumTxt;

    public DocumentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public DocumentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public DocumentContainer(Context context) {
        super(context, null);
        this.initView();
    }

    private void initView() {
        this.mInflater = LayoutInflater.from(this.getContext());
        this.mLayout = this.mInflater.inflate(R.layout.wgt_dcmt_container_layout,this);
        this.mContainerView = (LinearLayout)this.mLayout.findViewById(R.id.document_container);
        this.mApplyBtn = (Button)this.mLayout.findViewById(R.id.applybtn);
        this.mNumTxt = (TextView)this.mLayout.findViewById(R.id.numtxt);
    }

    /**
     * The container sets no listener on this button, so any click handling comes from the caller.
     */
    public Button getApplyBtn() {
        return this.mApplyBtn;
    }

    public void setOwnerActivity(Activity acvt) {
        this.mOwnerActivity = acvt;
    }

    public void setDocumentForm(G394DocumentForm form) {
        this.mForm = form;
        ArrayList<DocumentFormItem> itemList = this.mForm.getParams();
        // Each view is inserted at index i, so items keep the form's parameter order and come
        // before any children the layout already placed in the container.
        for(int i = 0; i < itemList.size(); i++) {
            DocumentFormItem dfi = itemList.get(i);
            View view;
            // pick the view class by item type
            switch (dfi.getType()) {
            case DocumentFormItem.ITEM_TYPE_LABLE:
                view = new DocumentLabelView(mOwnerActivity,dfi);
                break;
            case DocumentFormItem.ITEM_TYPE_RADIO:
                view = new DocumentRadioView(mOwnerActivity,dfi);
                break;
            case DocumentFormItem.ITEM_TYPE_CHECKBOX:
                view = new DocumentCheckView(mOwnerActivity,dfi);
                break;
            case DocumentFormItem.ITEM_TYPE_EDIT:
                view = new DocumentEditView(mOwnerActivity,dfi);
                break;
            case DocumentFormItem.ITEM_TYPE_IMAGE:
                view = new DocumentImageView(mOwnerActivity,dfi);
                break;
            // Unknown types fall back to a label view, so every parameter produces a row.
            default:
                view = new DocumentLabelView(mOwnerActivity,dfi);
                break;
            }
            this.mContainerView.addView(view,i);
        }

        String number = form.getNumber();
        this.setNumberString(number);
        this.invalidate();
    }

    public void setNumberString(String number) {
        // The number line is filled in only when Project.isPgdolf() is true; otherwise numtxt
        // keeps the visibility the layout gives it.
        if(Project.isPgdolf()) {
            this.mNumTxt.setVisibility(View.VISIBLE);
            String content = this.getResources().getString(R.string.doc_num_result, number);
            SpannableStringBuilder sb = new SpannableStringBuilder(content);
            // The number is located inside the formatted string so that only it is coloured,
            // bolded and set to 40 dip. For example, content "No. 12" with number "12" gives start
            // 4 and end 6.
            int start = content.indexOf(number);
            int end = start + number.length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(this.getResources().getColor(R.color.doc_num_color));
            sb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            StyleSpan ss = new StyleSpan(Typeface.BOLD);
            sb.setSpan(ss,start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(40, true);
            sb.setSpan(ass, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.mNumTxt.setText(sb);
        }
    }

    public JSONObject getValues() {
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            json.put("acvtcode", this.mForm.getCode());
            json.put("acvtmode", this.mForm.getMode());
            // Only DocumentBaseView children contribute; any other view in the container is
            // skipped.
            for(int i = 0,n = this.mContainerView.getChildCount(); i < n; i++) {
                View v = this.mContainerView.getChildAt(i);
                if(v instanceof DocumentBaseView<?>) {
                    @SuppressWarnings("unchecked")
                    DocumentBaseView<DocumentFormItem> view = (DocumentBaseView<DocumentFormItem>)v;
                    // A null answer from a non-required item is left out of data. A null answer
                    // from a required item clears the result, shows a toast and ends the loop, so
                    // the caller receives null.
                    if(view.getValue() != null) {
                        data.put(view.getValue());
                    } else if(view.isRequired()) {
                        json = null;
                        Toast.makeText(mOwnerActivity, R.string.doc_no_required, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

            // data is attached only when no required item was missing.
            if(json != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only edit fields are cleared; checkbox selections and labels stay as they are.
     */
    public void clearEditContent() {
        int count = mContainerView.getChildCount();
        for(int i = 0 ;i < count; i++) {
            View view = mContainerView.getChildAt(i);
            if(view instanceof DocumentEditView) {
                ((DocumentEditView)view).getEditText().setText("");
            }
        }
    }
}
