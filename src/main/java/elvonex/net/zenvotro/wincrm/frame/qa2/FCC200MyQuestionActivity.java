/*
 * Question-list screen whose isMine returns true; everything else is inherited from
 * QuestionListActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.os.Bundle;

public class FCC200MyQuestionActivity extends QuestionListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isMine() {
        return true;
    }
}
