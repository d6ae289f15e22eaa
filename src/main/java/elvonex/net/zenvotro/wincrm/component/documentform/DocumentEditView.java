/*
 * Shows one labelled text field for a form item and returns its text as JSON. The field's input
 * type follows the item's data type, and its starting text and read-only state come from the item.
 * Two optional checks are wired in: a pattern check when focus leaves the field, and a length
 * limit enforced while typing. Both report through error, which shows a toast; for the length
 * limit it also removes the character at the offset kept in mNewIndex. getValue repeats the
 * pattern check on the final text.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;

public class DocumentEditView extends DocumentBaseView<DocumentFormItem>{

    /**
     * Characters counted per line when the field's height is sized from the item's maximum length.
     */
    private final static int MAXWORDS_EACH_LINE = 30;
    private final static int ERROR_TYPE_TOO_LONG = 0;
    private final static int ERROR_TYPE_ERROR_REGX = 1;

    private EditText mEditText;
    private TextView mNameTextView;
    private TextWatcher mTextWatcher;
    /**
     * Start offset of the latest edit, saved by beforeTextChanged so that error can delete the
     * character inserted there.
     */
    private int mNewIndex;

    public DocumentEditView(Activity context,DocumentFormItem doc) {
        super(context,doc);
    }

    @Override
    protected void initView() {
        this.mInflater = LayoutInflater.from(this.getContext());
        this.mLayoutView = this.mInflater.inflate(R.layout.wgt_dcmt_edit_layout, this);
        this.mNameTextView = (TextView)this.mLayoutView.findViewById(R.id.label_name);
        this.mEditText = (EditText)this.mLayoutView.findViewById(R.id.edit);
        this.mNameTextView.setText(this.mObj.getName());
        // Date, float and integer items get matching keyboards. The default label sits before
        // INTEGER, but Java matches cases by label, so only other data types keep the layout's
        // input type.
        switch (this.mObj.getDatatype()) {
        case DocumentFormItem.DATA_TYPE_DATE:
            this.mEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
            break;
        case DocumentFormItem.DATA_TYPE_FLOAT:
            this.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER |  InputType.TYPE_NUMBER_FLAG_DECIMAL);
            break;
        default: break;
        case DocumentFormItem.DATA_TYPE_INTEGER:
            this.mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
        }
        if(!TextUtils.isEmpty(this.mObj.getValue())) {
            this.mEditText.setText(this.mObj.getValue());
        }

        if(this.mObj.isReadOnly()) {
            this.mEditText.setEnabled(false);
        }
        // This check runs only when focus leaves the field and only on non-empty text. It warns
        // the user but leaves the text in place.
        if(!TextUtils.isEmpty(this.mObj.getCheckRegx())) {
            this.mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus == false) {
                        String content = mEditText.getText().toString();
                        if(!TextUtils.isEmpty(content)) {
                            // The pattern must match the whole text, because matches() is used
                            // rather than find().
                            Pattern pattern = Pattern.compile(mObj.getCheckRegx());
                            Matcher matcher = pattern.matcher(content);
                            if(!matcher.matches()) {
                                error(ERROR_TYPE_ERROR_REGX);
                            }
                        }
                    }
                }
            });
        }

        // A value length of zero means no limit: no watcher is added and the layout's line count
        // is kept.
        if(this.mObj.getValueLen() != 0) {
            this.mTextWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                    mNewIndex = start;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    if(!TextUtils.isEmpty(content)) {
                        // Length is measured after trimming, so leading and trailing spaces do not
                        // count toward the limit.
                        content = content.trim();
                        if(mObj.getValueLen() != 0) {
                            if(content.length() > mObj.getValueLen()) {
                                error(ERROR_TYPE_TOO_LONG);
                            }
                        }
                    }
                }
            };
            this.mEditText.addTextChangedListener(mTextWatcher);
            // One line per 30 characters, with at least one line. A limit of 100 gives 3 lines; a
            // limit of 20 gives 0, which becomes 1.
            int lines = Math.max(1, mObj.getValueLen() / MAXWORDS_EACH_LINE);
            this.mEditText.setLines(lines);
        }
    }
    public EditText getEditText() {
        return this.mEditText;
    }

    private void error(int type) {
        switch(type) {
        case ERROR_TYPE_ERROR_REGX:
            Toast.makeText(this.getContext(),this.getResources().getString(R.string.doc_input_err_regx),Toast.LENGTH_SHORT).show();
            break;
        case ERROR_TYPE_TOO_LONG:
            Toast.makeText(this.getContext(),this.getResources().getString(R.string.doc_input_too_long), Toast.LENGTH_SHORT).show();
            // drop the character that was just typed
            Editable editable = mEditText.getEditableText();
            // The guard skips the delete when the edit began at or past the end of the text. The
            // delete itself fires the watcher again, so if the trimmed text is still too long,
            // another character is removed at the same index.
            if(mNewIndex < editable.length()) {
                editable.delete(mNewIndex,mNewIndex + 1);
            }
            break;
        default: break;
        }
    }

    @Override
    protected JSONObject getValue() {
        JSONObject json = new JSONObject();
        try {
            String value = this.mEditText.getText().toString();
            // A required field with empty text yields null, so the container reports it as
            // missing.
            if(this.isRequired() && TextUtils.isEmpty(value)) {
                json = null;
            } else {
                if(value == null) {
                    value = "";
                }
                boolean error = false;
                // Unlike the focus check, this check also runs on empty text, so an optional empty
                // field fails if the pattern rejects the empty string.
                if(!TextUtils.isEmpty(this.mObj.getCheckRegx())) {
                    Pattern pattern = Pattern.compile(this.mObj.getCheckRegx());
                    Matcher matcher = pattern.matcher(value);
                    if(!matcher.matches()) {
                        error = true;
                        error(ERROR_TYPE_ERROR_REGX);
                    }
                }

                // A pattern failure returns null. The container then drops this field if it is
                // optional, or stops with its own message if it is required.
                if(error) {
                    json = null;
                } else {
                    json.put("itemvalue",value);
                    json.put("itemname", this.mObj.getName());
                    json.put("itemtype", this.mObj.getTypeString(this.mObj.getType()));
                    json.put("itemdatatype", this.mObj.getDataTypeString(this.mObj.getDatatype()));
                }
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
