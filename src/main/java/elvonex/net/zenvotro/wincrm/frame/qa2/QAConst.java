/*
 * Shared constants for the question-and-answer screens, namely row and status colours, two tab
 * titles and a TempData key, plus the navigation used to ask a new question.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import java.util.List;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;

public class QAConst {

    public static final int oddColor = Color.WHITE;
    public static final int evenColor = Color.argb(255, 247, 247, 247);

    public static final int answeredColor = Color.rgb(145, 198, 84);
    public static final int noanswerColor = Color.rgb(153, 153, 153);

    /**
     * Both titles are read from resources once, when the class is initialised, so
     * WinCRMApp.getApplication() must already return the application at that point.
     */
    public static final String HOT_Q =
            WinCRMApp.getApplication().getString(R.string.qa_hot_questions);
    public static final String MY_Q = WinCRMApp.getApplication().getString(R.string.qa_my_questions);
    public static final String INTENT_QA_RES = "qa_resourceobj";

    /**
     * 功能：跳转到提问界面或详细界面进行提问
     */
    public static void toNewQuestion(Activity activity) {
        // In the two checked flavours, a ResourceObject stored under INTENT_QA_RES with exactly
        // one right-side title object has that object's action run instead. Every other case opens
        // FCC300QANewActivity: other flavours, nothing stored, or zero or several right objects.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            ResourceObject resobj = (ResourceObject) TempData.get(INTENT_QA_RES);
            if (resobj != null) {
                List<ResourceObject> rightObjs = resobj.getTitle().getRightObjs();
                if (rightObjs != null && rightObjs.size() == 1) {
                    NaviEngine engine = new NaviEngine(null, rightObjs.get(0), activity);
                    engine.doAction();
                    return;
                }
            }
        }
        Intent i = new Intent(activity, FCC300QANewActivity.class);
        NaviEngine.doJumpForward(activity, i);
    }

}
