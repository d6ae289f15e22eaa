/*
 * Lists cached questions, either the user's own or the hot list, as chosen by the subclass's
 * isMine, and lets the user filter them or start a full search. Rows always come from QaDb.
 * onCreate shows the cached rows at once, and requestData asks WinProtocol379 for fresh data; a
 * successful response then reloads the list from the database. Typing filters by title substring,
 * the search button opens QASearchActivity, and tapping a row opens FCC110ViewAnswerActivity only
 * once getResourceObj returns an object. The embed flag hides the title bar, and navigation starts
 * from getParent() when mDectorView is set.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item379;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result379;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public abstract class QuestionListActivity extends ResourceDownloaderBaseActivity {

    /**
     * filter replaces its items, and its row views call isMine to decide whether to show the
     * status column.
     */
    protected QuestionAdapter adapter = new QuestionAdapter();
    protected ListView listView;
    private EditText edSearch;

    protected boolean isEmbed() {
        return embed;
    }

    /**
     * Read in onCreate before initTitle, which uses it to hide the title bar; setting it later
     * would have no effect on the bar.
     */
    private boolean embed = false;

    abstract protected boolean isMine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_qa2_question_list_layout);

        // Must be set before any handler runs, because the click and search handlers read it to
        // choose the activity to jump from.
        mContext = this;

        Bundle mData = getIntent().getBundleExtra("bundledata");
        // The launching intent must carry the "bundledata" bundle; the flag defaults to false when
        // the "embed" key is absent.
        embed = mData.getBoolean("embed", false);
        LOG.d("embed ? ", embed);

        initTitle();

        listView = (ListView) findViewById(R.id.questionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        initSearch();

        // Cached rows are shown first, so the list is filled while requestData waits for the
        // server.
        showData();
        requestData();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Taps do nothing until getResourceObj returns a non-null object.
            if (getResourceObj() != null) {
                Item379 item = (Item379) adapterView.getAdapter().getItem(position);
                TempData.put("qa.answer.show", Utils.deepCopy(item));

                Activity parentActvity = mContext;
                // When mDectorView is set, the intent is built and launched from getParent()
                // instead of from this activity.
                if (mContext.mDectorView) {
                    parentActvity = mContext.getParent();
                }

                Intent i = new Intent(parentActvity, FCC110ViewAnswerActivity.class);
                NaviEngine.doJumpForward(parentActvity, i);
            }
        }
    };

    private List<Item379> getItemsFromDb() {
        // The table is chosen by isMine on every call, so the subclass decides which cache is
        // shown.
        return isMine() ? QaDb.Mine.selectAll() : QaDb.Hot.selectAll();
    }

    private void showData() {
        filter(null);
    }

    private List<Item379> filter(List<Item379> items, String s) {
        List<Item379> filterItems = new ArrayList<Item379>();

        for (Item379 item : items) {
            // Case-sensitive substring match that keeps input order: for s "login", the title
            // "Cannot login" is kept and "Login help" is dropped.
            if (item.title.indexOf(s) >= 0) {
                filterItems.add(item);
            }
        }

        return filterItems;
    }


    private void filter(String s) {
        // Null and blank text both show the full cached list; the database is read again on every
        // call, including every keystroke.
        if (s == null) s = "" ;
        s = s.trim();

        List<Item379> items = getItemsFromDb();

        if (Utils.notEmpty(s)) {
            items = filter(items, s);
        }

        adapter.setItems(items);
    }

    private void initSearch() {
        TextView v = (TextView) findViewById(R.id.qa_search_btn);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        edSearch = (EditText) findViewById(R.id.qa_search_text);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters at once; only the search button leaves this screen.
                filter(s.toString());
            }
        });
    }

    private void doSearch() {
        TextView st = (TextView) findViewById(R.id.qa_search_text);
        // The trimmed text is sent even when it is empty; QASearchActivity then shows its blank
        // state and makes no request.
        String text = st.getText().toString().trim();

        Activity parentActvity = mContext;
        if (mContext.mDectorView) {
            parentActvity = mContext.getParent();
        }

        Intent i = new Intent(parentActvity, QASearchActivity.class);
        i.putExtra("text", text);
        NaviEngine.doJumpForward(parentActvity, i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the mine list is requested again each time the screen resumes; the hot list is
        // fetched only from onCreate.
        if (isMine()) {
            requestData();
        }
    }


    protected class QuestionAdapter extends SimpleBaseAdapter<Item379> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(QuestionListActivity.this).inflate(R.layout.item_qa2_list_layout, null);
            }

            // Reads through the outer adapter field, which is the same instance set on the list.
            Item379 item = adapter.getItem(position);
            TextView tv = (TextView)convertView.findViewById(R.id.qa_title);
            tv.setText(item.title);
            if (isMine()) {
                TextView status = (TextView)convertView.findViewById(R.id.qa_status);
                if (item.hasAnswer()) {
                    status.setTextColor(QAConst.answeredColor);
                    status.setText(R.string.qa_have_answer);
                } else {
                    status.setTextColor(QAConst.noanswerColor);
                    status.setText(R.string.qa_not_answer);
                }

                // Both branches set the visibility, because a reused row keeps whatever visibility
                // it had last.
                convertView.findViewById(R.id.qa_status).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.qa_status).setVisibility(View.GONE);
            }

            // Alternating backgrounds: position 0 is white, position 1 uses QAConst.evenColor, and
            // so on.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(QAConst.evenColor);
            }

            return convertView;
        }
    }

    private void requestData() {
        if (isMine()) {
            requestMine();
            return;
        } else {
            requestHot();
        }
    }

    private void request379(final WinProtocol379 p) {
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int cmdId, Response response, final String message) {
                final Result379 result = p.getResult();
                // Failures are ignored here and the cached rows stay on screen; on success the
                // list is reloaded from QaDb inside the ForeTask's onFore.
                if (result.success) {
                    new ForeTask() {
                        @Override
                        public void onFore() {
                            showData();
                        }
                    }.start();
                }
            }
        });
        p.sendRequest(true);
    }

    private void requestMine() {
        WinProtocol379 p = new WinProtocol379();
        p.mineQuestion();
        request379(p);
    }

    private void requestHot() {
        WinProtocol379 p = new WinProtocol379();
        p.hotQuestion();
        request379(p);
    }

    protected void initTitle() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // The title text follows isMine; the back button calls finish directly instead of going
        // through NaviEngine.
        titleBar.setTitle(isMine() ? getString(R.string.qa_my_questions):getString(R.string.qa_hot_questions));
        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setRightBtnTitle(getString(R.string.qa_i_want_ask));
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAConst.toNewQuestion(QuestionListActivity.this);
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Embedded screens hide the whole title bar, including its ask button.
        if (isEmbed()) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateCurrentView() {

    }

    /**
     * Always this activity, assigned in onCreate; it is the starting point for navigation, or its
     * parent is used when mDectorView is set.
     */
    private ResourceDownloaderBaseActivity mContext;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the resource object that onResourceDownloadSuccess may have stored, whatever the
        // project variant.
        TempData.remove("qa_resourceobj");
    }

    @Override
    protected void onResourceDownloadSuccess() {
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            // Only the two project variants checked here publish the resource object to TempData;
            // the progress dialog is hidden in every case.
            TempData.put("qa_resourceobj", getResourceObj());
        }

        hideProgressDialog();
    }
}
