/*
 * Builds a labelled radio-button group for one DocumentFormItem and keeps the item's value in step
 * with the user's choice. initView inflates the layout and creates one button per option, using
 * the option's index as the view id and its mId as the tag. It then registers a listener that
 * copies the checked button's tag back into the item. getValue later reads that stored value and
 * serialises the chosen option, together with the item's name, type and data type, into a
 * JSONObject.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.winbase.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;

public class DocumentRadioView extends DocumentBaseView<DocumentFormItem> {

    private TextView mLableName;
    private RadioGroup mRadioGroup;
    /**
     * Maps each button's view id, which is its option index, to the button so the checked-change
     * listener can recover the button's tag.
     */
    private SparseArray<RadioButton> mOptionsArray;

    public DocumentRadioView(Activity context, DocumentFormItem item) {
        super(context, item);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.wgt_dcmt_radio_layout, this);
        mLableName = (TextView) mLayoutView.findViewById(R.id.label_name);
        mRadioGroup = (RadioGroup) mLayoutView.findViewById(R.id.radioGroup);

        mLableName.setText(mObj.getName());

        String value = mObj.getValue();
        List<DocumentFormItem.OptionItem> options = mObj.getOptions();
        if (!Utils.isEmpty(options)) {
            mOptionsArray = new SparseArray<RadioButton>();
            int n = options.size();
            for (int i = 0; i < n; i++) {
                DocumentFormItem.OptionItem option = options.get(i);
                RadioButton rb = new RadioButton(getContext());
                rb.setButtonDrawable(R.drawable.selector_radio_dcmt);
                // The index doubles as the view id, and the listener below uses it as the key into
                // mOptionsArray, so ids run from 0 to n-1.
                rb.setId(i);
                rb.setText(option.mName);
                rb.setTextColor(getResources().getColor(R.color.doc_txt_color));
                // The option id is kept as the tag and becomes the item's value when this button
                // is checked.
                rb.setTag(option.mId);

                // Pre-checks the option whose id matches the stored value; for example, value "b"
                // with options a, b and c checks button 1.
                if (option.mId.equals(value)) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }

                mRadioGroup.addView(rb);
                mOptionsArray.put(i, rb);
            }
        }

        // Attached only after the buttons are added, so the pre-checking above does not write back
        // into mObj.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = mOptionsArray.get(checkedId);
                String tag = (String) rb.getTag();
                mObj.setValue(tag);
            }
        });

        if (mObj.isReadOnly()) {
            mRadioGroup.setEnabled(false);
            // Disabling the RadioGroup does not disable its children, so each button is disabled
            // as well.
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                mRadioGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    @Override
    protected JSONObject getValue() {
        JSONObject json = new JSONObject();
        try {
            String value = mObj.getValue();
            // A required item with no value yields null instead of a JSONObject, signalling a
            // missing answer to the caller.
            if (isRequired() && TextUtils.isEmpty(value)) {
                json = null;
            } else {
                JSONArray jsa = new JSONArray();
                JSONObject opt = new JSONObject();
                // Fills opt from the option whose id equals the value; if none matches, opt stays
                // empty and the array still carries one empty object.
                for (int i = 0; i < mObj.getOptions().size(); i++) {
                    DocumentFormItem.OptionItem item = mObj.getOptions().get(i);
                    if (item.mId.equals(value)) {
                        // itemkey and itemvalue both carry the option id.
                        opt.put("itemkey", value);
                        opt.put("itemname", item.mName);
                        opt.put("itemdesc", item.mDesc);
                        opt.put("itemvalue", value);
                    }
                }

                jsa.put(opt);

                json.put("itemname", mObj.getName());
                json.put("itemtype", mObj.getTypeString(mObj.getType()));
                json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));
                json.put("itemoptions", jsa);
            }
        } catch (JSONException e) {
            // On a JSONException, the partly filled json is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected boolean isRequired() {
        return mObj.getRequired();
    }

}
