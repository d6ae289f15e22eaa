/*
 * Checks the Q&A screens against a StubServer whose 379 and 442 requests both go to one QA379
 * handler. A question asked through 442 therefore appears in the 379 lists. The tests cover the
 * hot list, a question's answer, search, the embedded Q&A page and asking a question. The hot and
 * mine screens open through open(), which builds the bundle the parent Q&A page would pass.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.QA379;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    private final StubServer mServer = new StubServer(18090);
    /**
     * One QA379 instance answers both request codes. The handlers are set before MoreTab.start so
     * the very first requests reach it.
     */
    private final QA379 mQa = new QA379();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer.setHandler(379, mQa);
        mServer.setHandler(442, mQa);
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The hot questions tab (FC_C100, child of the Q&A page, started as DectorActivityView starts it
     *  but not embedded) lists the hot questions of 379; a tap shows the question's answer and its
     *  related questions (379 viewQuestion). */
    @Test
    public void hotQuestionShowsItsAnswer() throws Exception {
        FCC100HotQuestionActivity qa = openHot();
        ListView hot = qa.findViewById(R.id.questionList);
        // The screen's resource object must be loaded too, not only the two hot questions.
        assertTrue(TestEnv.waitFor(() -> hot.getAdapter().getCount() == 2 && qa.getResourceObj() != null));

        hot.performItemClick(null, 0, 0);
        Intent show = shadowOf(qa).getNextStartedActivity();
        assertEquals(FCC110ViewAnswerActivity.class.getName(), show.getComponent().getClassName());
        FCC110ViewAnswerActivity answer = Robolectric.buildActivity(FCC110ViewAnswerActivity.class, show).setup().get();
        TextView text = answer.findViewById(R.id.qa_answer_text);
        assertTrue(TestEnv.waitFor(() -> text.getText().toString().contains("每一元得一积分")));
        ListView relates = answer.findViewById(R.id.qa_list_relates);
        assertTrue(TestEnv.waitFor(() -> relates.getAdapter().getCount() == 2)); // the header and q2
    }

    /** The search button searches the typed title through 379: the matching question's answer is
     *  shown with the other results as related questions; a title no question has is not found. */
    @Test
    public void searchShowsTheMatchingAnswer() throws Exception {
        // The typed title matches a stored question exactly, so its answer fills the answer area
        // and the answer layout is visible.
        QASearchActivity search = search(openHot(), "积分什么时候过期？");
        TextView text = search.findViewById(R.id.qa_answer_text);
        assertTrue(TestEnv.waitFor(() -> text.getText().toString().contains("年底过期")));
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.hasAnswerLayout).getVisibility());

        QASearchActivity none = search(openHot(), "parking");
        TextView noAnswer = none.findViewById(R.id.noAnswerText);
        // A title no question matches shows the string qa_unfound_question.
        assertTrue(TestEnv.waitFor(() -> none.getString(R.string.qa_unfound_question).contentEquals(noAnswer.getText())));
    }

    /** The more page's Q&A row opens the Q&A page (FC_C000, FV_3000): one tab each for the hot and
     *  my questions, whose lists it embeds (DectorActivityView) and fills through 379; a tapped hot
     *  question shows its answer. */
    @Test
    public void qaPageEmbedsBothLists() throws Exception {
        // Called before the page opens, so the page embeds both lists inside its ViewFlipper
        // rather than starting them as activities.
        ShopEnv.embeddable();
        FC_7000_MoreActivity qa = MoreTab.open(MoreTab.openMore(mApp).get(), "问答", FC_7000_MoreActivity.class).get();
        ViewFlipper pages = qa.findViewById(R.id.content);
        assertTrue(TestEnv.waitFor(() -> pages.getChildCount() == 2));
        ListView hot = pages.getChildAt(0).findViewById(R.id.questionList);
        ListView mine = pages.getChildAt(1).findViewById(R.id.questionList);
        assertTrue(TestEnv.waitFor(() -> hot.getAdapter().getCount() == 2 && mine.getAdapter().getCount() == 2));
        hot.performItemClick(null, 0, 0);
        assertEquals(FCC110ViewAnswerActivity.class.getName(), shadowOf(qa).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the text and presses search on the hot screen. It checks that the Intent targets
     * QASearchActivity and then starts that activity by hand.
     */
    private QASearchActivity search(FCC100HotQuestionActivity hot, String text) throws Exception {
        ((EditText) hot.findViewById(R.id.qa_search_text)).setText(text);
        hot.findViewById(R.id.qa_search_btn).performClick();
        Intent intent = shadowOf(hot).getNextStartedActivity();
        assertEquals(QASearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QASearchActivity.class, intent).setup().get();
    }

    private FCC100HotQuestionActivity openHot() throws Exception {
        return open(FCC100HotQuestionActivity.class, "elvonex_more_qa_hot", "FC_C100");
    }

    /**
     * Fills the bundle the Q&A page FC_C000 would pass, with cache "1" and the parent codes, and
     * starts the screen with it under bundledata.
     */
    private <T extends QuestionListActivity> T open(Class<T> cls, String treecode, String fc) throws Exception {
        Bundle data = new Bundle();
        data.putString("treecode", treecode);
        data.putString("fccode", fc);
        data.putString("fvcode", "FV_1000");
        data.putString("cache", "1");
        data.putString("ptreecode", "elvonex_more_qa");
        data.putString("pfc", "FC_C000");
        Intent intent = new Intent(mApp, cls).putExtra("bundledata", data);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** "I want to ask" sends the question through 442 with the member's id; it is then among "my
     *  questions" (379 myQuestion); an empty title sends nothing. */
    @Test
    public void askedQuestionIsAmongMine() throws Exception {
        FCC100HotQuestionActivity hot = openHot();
        hot.findViewById(R.id.rightbtn).performClick();
        Intent intent = shadowOf(hot).getNextStartedActivity();
        FCC300QANewActivity ask = Robolectric.buildActivity(FCC300QANewActivity.class, intent).setup().get();
        // An empty title sends nothing and shows only the qa_input_title toast.
        ask.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(ask.getString(R.string.qa_input_title), ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.inputTitle)).setText("  Is parking free?  ");
        ((EditText) ask.findViewById(R.id.inputDetail)).setText("At the city store");
        ask.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(TestEnv.waitFor(() -> ask.isFinishing()));
        assertEquals(ask.getString(R.string.qa_submit_succ), ShadowToast.getTextOfLatestToast());
        // The new question is expected at index 3 of the handler's stored list, holding the
        // trimmed title and the member's id C0001.
        JSONObject asked = mQa.getQuestions().get(3);
        assertEquals("Is parking free?", asked.getString("title"));
        assertEquals("C0001", asked.getString("userId"));
        ListView mine = open(FCC200MyQuestionActivity.class, "elvonex_more_qa_mine", "FC_C200").findViewById(R.id.questionList);
        // My questions must now count three, the new question included.
        assertTrue(TestEnv.waitFor(() -> mine.getAdapter().getCount() == 3));
    }
}
