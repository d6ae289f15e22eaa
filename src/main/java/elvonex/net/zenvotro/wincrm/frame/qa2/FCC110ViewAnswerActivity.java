/*
 * Shows one question with its answer and a list of related questions. onCreate takes an Item379
 * from TempData under "qa.answer.show" and draws its local fields at once. It then requests
 * protocol 379 for the item's id. On success the server's title and content overwrite the item,
 * and showAnswer redraws the screen and fills the related list. Tapping a related row puts a copy
 * of that row under the same key and opens another instance of this activity, so answer screens
 * stack. The title bar's right button goes through QAConst.toNewQuestion.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379ViewAnswer;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public class FCC110ViewAnswerActivity extends WinStatBaseActivity {
    
    private ListView listView;
    private RelateAdapter adapter;
    private Item379 item;
    private Result379ViewAnswer resultAnswer = new Result379ViewAnswer();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // The same key is filled by itemClickListener before it launches the next screen. A
        // missing item, or one without an id, throws during creation.
        item = (Item379) TempData.get("qa.answer.show");
        if (item == null || Utils.isEmpty(item.itemId)) {
            throw new IllegalArgumentException("item id can not be empty.");
        }
        setPageInfo("FC_C110", null, null, item.title);
        setContentView(R.layout.acvt_qa2_answer_layout);

        listView = (ListView) findViewById(R.id.qa_list_relates);
        View v = getLayoutInflater().inflate(R.layout.wgt_qa2_answer_header_layout, null);
        // The header holds the question and answer views and is not selectable. Row positions
        // therefore include it, and the wrapping adapter that ListView returns from getAdapter
        // maps them back to adapter items.
        listView.addHeaderView(v, null, false);
        adapter = new RelateAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // showData runs before requestAnswer, so the cached fields stay visible while the request
        // is in flight.
        initTitleBar();
        showData();
        requestAnswer();
    }

    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.qa_title));
        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setBackTitle("");
        titleBar.setRightBtnTitle(getString(R.string.qa_ask));
        // Two project flavours use a 16 text size on the right button.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            titleBar.setRightBtnTextSize(16);
        }
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAConst.toNewQuestion(FCC110ViewAnswerActivity.this);
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FCC110ViewAnswerActivity.this);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is deep-copied because the next screen changes its item: showData replaces
            // null fields and a successful reply overwrites title and content. Without the copy,
            // the object in this list would change too.
            TempData.put("qa.answer.show", Utils.deepCopy((Item379) parent.getAdapter().getItem(
                    position)));
            Intent i = new Intent(FCC110ViewAnswerActivity.this, FCC110ViewAnswerActivity.class);
            NaviEngine.doJumpForward(FCC110ViewAnswerActivity.this, i);
        }
    };

    private void showData() {
        // Null created and answer values are replaced on the item itself, so later code reads
        // empty strings.
        if (item.created == null) {
            item.created = "";
        }
        if (item.answer == null) {
            item.answer = "";
        }
        setText(R.id.qa_title, item.title);
        setText(R.id.qa_content, item.content);
        setViewVisibility(R.id.qa_content, Utils.empty(item.content) ? View.GONE : View.VISIBLE);
        setText(R.id.qa_answer_text, item.answer);
        // The answer time stays blank until the server reply supplies it.
        setText(R.id.qa_answer_time, "");
        setText(R.id.qa_create_time, item.created);
    }

    private void showAnswer() {
        if (resultAnswer.success) {
            setText(R.id.qa_title, item.title);
            setText(R.id.qa_content, item.content);
            setViewVisibility(R.id.qa_content, Utils.empty(item.content) ? View.GONE : View.VISIBLE);
            setText(R.id.qa_create_time, resultAnswer.created);
            
            if (Utils.notEmpty(resultAnswer.answers)) {
                String answerString = "";
                if (resultAnswer.answers.size() > 0) {
                    answerString = resultAnswer.answers.get(0).answer;
                }
                // Two leading spaces are added so the ImageSpan on range 0 to 1 replaces the first
                // space with the suggestion icon and the second space separates it from the text.
                // For example, "Yes" becomes "  Yes" with the icon drawn at index 0.
                SpannableString ss = new SpannableString("  " + answerString);
                ImageSpan imageSpan = new ImageSpan(this, R.drawable.ic_qa_sugestion);
                ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                TextView v = (TextView) findViewById(R.id.qa_answer_text);
                v.setText(ss);
                // Only the first answer is shown, with its own creation time.
                setText(R.id.qa_answer_time, resultAnswer.answers.get(0).answerCreated);
            } else {
                setText(R.id.qa_answer_text, getString(R.string.qa_no_answer));
            }

            // The related-question list is filled only by a successful reply; until then the
            // adapter has no rows.
            adapter.setItems(resultAnswer.relates);
            
        }
    }

    // 请求答案
    private void requestAnswer() {
        final WinProtocol379 p = new WinProtocol379();
        p.viewAnswer(item.itemId);
        // The callback only reads the result. All view changes happen inside the onFore of a
        // ForeTask started from it.
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                final Result379ViewAnswer r = p.getAnswer();
                new ForeTask() {
                    @Override
                    public void onFore() {
                        if (r.success) {
                            // Copying title and content into item keeps it consistent with what
                            // showAnswer draws.
                            resultAnswer = r;
                            item.title = resultAnswer.title;
                            item.content = resultAnswer.content;
                            showAnswer();
                        } else {
                            // The failure toast is the fixed failure text followed by the server
                            // message when that message is not empty.
                            StrBuilder sb = new StrBuilder(128);
                            sb.append(getString(R.string.qa_get_answer_fail));
                            if (Utils.notEmpty(message)) {
                                sb.append(message);
                            }
                            toast(sb.toString());
                        }
                    }
                }.start();
            }
        });
        p.sendRequest(true);
    }

    private class RelateAdapter extends SimpleBaseAdapter<Item379> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no view to recycle.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_qa2_relate_list_layout,
                        null);
            }
            // This local item shadows the activity's item field.
            Item379 item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.qa_relate_title);
            title.setText(item.title);
            return convertView;
        }
    }

}
