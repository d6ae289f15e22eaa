/*
 * Question-list screen whose isMine returns false; every other behaviour comes from
 * QuestionListActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.os.Bundle;

public class FCC100HotQuestionActivity extends QuestionListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isMine() {
        return false;
    }
}
