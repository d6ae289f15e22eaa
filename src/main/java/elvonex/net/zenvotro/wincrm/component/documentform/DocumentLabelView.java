/*
 * Shows a label field by inflating the label layout into this view and filling in the item's name.
 * The value text is also set, but its view is hidden, so only the name appears. The field returns
 * no form value and is never required.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;

public class DocumentLabelView extends DocumentBaseView<DocumentFormItem> {

    private TextView mNameTextView;
    private TextView mValueTextView;

    public DocumentLabelView(Activity context, DocumentFormItem t) {
        super(context, t);
    }

    @Override
    protected JSONObject getValue() {
        return null;
    }

    @Override
    protected void initView() {

        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.wgt_dcmt_label_layout, this);
        mNameTextView = (TextView) mLayoutView.findViewById(R.id.label_name);
        mValueTextView = (TextView) mLayoutView.findViewById(R.id.label_value);

        mNameTextView.setText(mObj.getName());
        mValueTextView.setText(mObj.getValue());
        mValueTextView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isRequired() {
        return false;
    }
}
