/*
 * Shows a named group of checkboxes, one per item option, and reports the selected options as
 * JSON. The item's stored value is parsed into mValues, which sets each box's starting state. The
 * boxes' listeners then add and remove option ids in that same list, and getValue builds its
 * answer from it by looking each id up among the options.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;

public class DocumentCheckView extends DocumentBaseView<DocumentFormItem>{

    private TextView mNameLabel;
    private LinearLayout mCheckPanel;
    /**
     * Ids of the checked options, in the order they were selected. initValues fills it before the
     * boxes are built, and addValue keeps it free of duplicates.
     */
    private ArrayList<String> mValues;

    public DocumentCheckView(Activity context,DocumentFormItem item) {
        super(context,item);
    }

    @Override
    protected void initView() {
        this.mInflater = LayoutInflater.from(this.getContext());
        this.mLayoutView = this.mInflater.inflate(R.layout.wgt_dcmt_check_layout, this);
        this.mNameLabel = (TextView)this.mLayoutView.findViewById(R.id.label_name);
        this.mCheckPanel = (LinearLayout)this.mLayoutView.findViewById(R.id.checkpanel);
        this.mNameLabel.setText(mObj.getName());

        // This must run before the loop below, because each box's checked state is read from
        // mValues.
        this.initValues();

        List<DocumentFormItem.OptionItem> options = this.mObj.getOptions();
        if(!Utils.isEmpty(options)) {
            for(int i = 0,n = options.size(); i < n; i++) {
                final DocumentFormItem.OptionItem option = options.get(i);
                CheckBox cb = new CheckBox(this.getContext());
                cb.setText(option.mName);
                cb.setTextColor(this.getResources().getColor(R.color.doc_txt_color));
                // The option id is stored as the box's tag, so the listener can tell which option
                // changed.
                cb.setTag(option.mId);
                if(this.mValues.contains(option.mId)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        Log.d("debg", "the cb is checked: " + isChecked);
                        String id = (String)buttonView.getTag();
                        if(isChecked) {
                            addValue(id);
                        } else {
                            removeValue(id);
                        }
                    }
                });
                this.mCheckPanel.addView(cb);
            }
        }

        // Read-only items keep their starting selection: the panel and every box in it are
        // disabled.
        if(this.mObj.isReadOnly()) {
            this.mCheckPanel.setEnabled(false);
            for(int i = 0; i < this.mCheckPanel.getChildCount(); i++) {
                this.mCheckPanel.getChildAt(i).setEnabled(false);
            }
        }
    }

    private void initValues() {
        this.mValues = new ArrayList<String>();

        String value = this.mObj.getValue();
        if(value != null) {
            // The value is a pipe-separated list of ids. split takes a regex, so the pipe is
            // escaped. Empty segments are skipped, so "a||b|" gives [a, b].
            String[] values = value.split("\\|");
            if(values != null && values.length > 0) {
                for(int i = 0,n = values.length; i < n; i++) {
                    if(values[i].length() > 0) {
                        this.mValues.add(values[i]);
                    }
                }
            }
        }
    }

    private void addValue(String id) {
        if(!this.mValues.contains(id)) {
            this.mValues.add(id);
        }
    }

    private void removeValue(String id) {
        if(this.mValues.contains(id)) {
            this.mValues.remove(id);
        }
    }

    @Override
    protected JSONObject getValue() {
        JSONObject json = new JSONObject();
        try {
            // A required group with nothing checked yields null, which DocumentContainer.getValues
            // treats as a missing answer.
            if(this.isRequired() && this.mValues.size() == 0) {
                json = null;
            } else {
                JSONArray jsa = new JSONArray();
                for(String value : mValues) {
                    // An id with no matching option still adds an empty object to the array.
                    JSONObject opt = new JSONObject();
                    for(int i = 0; i < this.mObj.getOptions().size(); i++) {
                        DocumentFormItem.OptionItem item = this.mObj.getOptions().get(i);
                        if(item.mId.equals(value)) {
                            opt.put("itemkey",value);
                            opt.put("itemname",item.mName);
                            opt.put("itemdesc",item.mDesc);
                            opt.put("itemvalue",value);
                        }
                    }
                    jsa.put(opt);
                }
                // The item-level fields are written after the options loop, so they sit beside
                // itemoptions in one object.
                json.put("itemname", this.mObj.getName());
                json.put("itemtype", this.mObj.getTypeString(this.mObj.getType()));
                json.put("itemdatatype", this.mObj.getDataTypeString(this.mObj.getDatatype()));
                json.put("itemoptions", jsa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected boolean isRequired() {
        return this.mObj.getRequired();
    }
}
