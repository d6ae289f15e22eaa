/*
 * Shows the result of a question search. The query comes from the "text" intent extra or from the
 * search box, and doSearch sends it through WinProtocol379. On a successful reply,
 * changeSearchResult splits the returned items into one answer and a list of related questions. An
 * item whose title equals the query exactly becomes the displayed answer, and every other item
 * feeds the RelateAdapter below a fixed header view. The fields resultAnswer and item carry that
 * split from changeSearchResult to showAnswer, so both must be set before showAnswer runs.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379ViewAnswer;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public class QASearchActivity extends WinStatBaseActivity {
    /**
     * Rebuilt on every successful response; holds the matched answer, the question's creation time
     * and the related items shown in the list.
     */
    private Result379ViewAnswer resultAnswer = new Result379ViewAnswer();
    private ListView listView;
    private RelateAdapter adapter;
    /**
     * Item whose title matched the query exactly, or null when none did; showAnswer reads it to
     * fill the title and content views.
     */
    private Item379 item;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list has a header view, so the adapter reached through adapterView is the
            // header-wrapping one and position counts the header: position 1 is related item 0.
            Item379 item = (Item379) adapterView.getAdapter().getItem(position);
            // The item is placed in TempData under this key before the jump; the intent itself
            // carries no extras for it.
            TempData.put("qa.answer.show", Utils.deepCopy(item));
            Intent i = new Intent(QASearchActivity.this,FCC110ViewAnswerActivity.class);
            NaviEngine.doJumpForward(QASearchActivity.this, i);
        }
    };

    /**
     * Binds only the title of each related Item379; a row view is inflated once and then reused
     * through convertView.
     */
    private class RelateAdapter extends SimpleBaseAdapter<Item379> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_qa2_relate_list_layout, null);
            }

            Item379 item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.qa_relate_title);
            title.setText(item.title);

            return convertView;
        }
    }

    /**
     * Current query. After onCreate it is never null and always trimmed; the search button
     * replaces it, and changeSearchResult compares it against item titles.
     */
    private String searchText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        searchText = getIntent().getStringExtra("text");
        // A missing extra becomes an empty string so that trim and the later title comparison
        // never see null; an empty query makes doSearch return without a request.
        if (searchText == null) {
            searchText = "";
        }
        searchText = searchText.trim();
        setContentView(R.layout.acvt_qa2_search_page_new_layout);

        setText(R.id.qa_search_text, searchText);
        setOnClickListener(R.id.qa_search_btn, searchBtnClickListener);

        initTitle();

        listView = (ListView) findViewById(R.id.qa_list_relates);
        View v = getLayoutInflater().inflate(R.layout.wgt_qa2_answer_header_layout, null);
        // Added as not selectable; it shifts every list position by one relative to the adapter's
        // own indexes.
        listView.addHeaderView(v, null, false);

        adapter = new RelateAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        setPageInfo("FC_C200_SEARCH", null, null, getString(R.string.qa_search_answer));

        // showData puts the screen into a blank no-answer state first; the "not found" text is
        // written only in showAnswer, after a successful response.
        showData();
        doSearch();
    }

    private void initTitle() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.qa_search_answer));
        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setBackTitle("");
        titleBar.setRightBtnTitle(getString(R.string.qa_ask));
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            titleBar.setRightBtnTextSize(16);
        }
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAConst.toNewQuestion(QASearchActivity.this);
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(QASearchActivity.this);
            }
        });
    }


    private View.OnClickListener searchBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-reads the box instead of the intent text, so a query edited on this screen drives
            // the new search.
            EditText ed = (EditText) (findViewById(R.id.qa_search_text));
            searchText = ed.getText().toString().trim();
            doSearch();
        }
    };

    private void doSearch() {
        LOG.d("SearchText: ", searchText);
        if (Utils.isEmpty(searchText)) {
            return;
        }

        if (Utils.isEmpty(searchText.trim())) {
            return;
        }

        // The event name reuses the page id given to setPageInfo with a submit suffix, and the
        // query is recorded with it.
        WinStatUtils.AddClickEvent(QASearchActivity.this, "FC_C200_SEARCH_SUBMIT", searchText.trim());

        final WinProtocol379 p = new WinProtocol379();
        p.searchQuestion(searchText.trim());
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int cmdId, Response response, final String message) {
                // The result is read from the final protocol object p, not from response; all view
                // changes are deferred into the ForeTask's onFore.
                final Result379 r = p.getResult();
                new ForeTask() {
                    @Override
                    public void onFore() {
                        if (r.success) {
                            changeSearchResult(r);
                        } else if (Utils.notEmpty(message)) {
                            toast(getString(R.string.qa_get_answer_fail_reason, message));
                        } else {
                            toast(R.string.qa_get_answer_fail);
                        }
                    }
                }.start();
            }
        });
        p.sendRequest(true);
    }


    private void showData() {
        setViewVisibility(R.id.hasAnswerLayout, View.GONE);
        setViewVisibility(R.id.noAnswerLayout, View.VISIBLE);
        setText(R.id.noAnswerText, "");
    }

    private void changeSearchResult(Result379 r) {
        resultAnswer = new Result379ViewAnswer();
        resultAnswer.success = r.success;

        // 将问题列表和答案相隔离
        this.item = null;
        // With an empty item list nothing matches and relates stays empty. For the query "reset
        // password" with items titled "reset password" and "reset pin", the first becomes
        // this.item with one Answer379 and the second goes to relates. When several titles match,
        // each match clears answers, so the last match wins.
        if (Utils.notEmpty(r.items)) {
            resultAnswer.relates.clear();
            for (Item379 it : r.items) {
                if (Utils.equal(searchText, it.title)) {
                    this.item = it;

                    Result379ViewAnswer.Answer379 a = new Result379ViewAnswer.Answer379();
                    a.answer = item.answer;
                    // The answer's own time is left blank; the question's created time is shown
                    // instead, through resultAnswer.created.
                    a.answerCreated = "";

                    resultAnswer.created = item.created;
                    resultAnswer.answers.clear();
                    resultAnswer.answers.add(a);

                } else {
                    resultAnswer.relates.add(it);
                }
            }
        }

        // showData resets both layouts before showAnswer decides which one to show.
        showData();
        showAnswer();
    }


    private void showAnswer() {
        // The default is the no-answer layout with the "not found" text; only a non-empty answers
        // list switches the layouts below.
        setViewVisibility(R.id.hasAnswerLayout, View.GONE);
        setViewVisibility(R.id.noAnswerLayout, View.VISIBLE);
        setText(R.id.noAnswerText, getString(R.string.qa_unfound_question));

        if (resultAnswer.success) {
            setText(R.id.qa_title,item == null? "": item.title);
            setText(R.id.qa_content,item == null? "": item.content);
            // The content row is hidden when nothing matched or when the matched item's content is
            // empty.
            setViewVisibility(R.id.qa_content,item == null? View.GONE :( Utils.empty(item.content) ? View.GONE : View.VISIBLE));

            setText(R.id.qa_create_time, resultAnswer.created);
            if (Utils.notEmpty(resultAnswer.answers)) {
                TextView v = (TextView) findViewById(R.id.qa_answer_text);

                if (Utils.notEmpty(resultAnswer.answers.get(0).answer)) {
                    // Two leading spaces: the span over index 0 to 1 replaces the first space with
                    // the suggestion icon, and the second keeps a gap, so "Yes" is shown as icon,
                    // space, "Yes".
                    SpannableString ss = new SpannableString("  " + resultAnswer.answers.get(0).answer);
                    ImageSpan imageSpan = new ImageSpan(this, R.drawable.ic_qa_sugestion);
                    ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    v.setText(ss);
                    setText(R.id.qa_answer_time, resultAnswer.answers.get(0).answerCreated);
                } else {
                    // A matched question with no answer text still switches to the answer layout,
                    // showing the no-answer string and a blank time.
                    v.setText(R.string.qa_no_answer);
                    setText(R.id.qa_answer_time, "");
                }

                setViewVisibility(R.id.hasAnswerLayout, View.VISIBLE);
                setViewVisibility(R.id.noAnswerLayout, View.GONE);
            }

            // The related items are set even when no title matched exactly.
            adapter.setItems(resultAnswer.relates);
        }
    }

}
