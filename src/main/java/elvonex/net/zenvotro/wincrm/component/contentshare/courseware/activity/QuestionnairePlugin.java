/*
 * A Cordova plugin that the questionnaire web page calls by action name to store the outcome and
 * move on. initialize must run before execute, since it takes the hosting activity and the
 * database operator. For "failed" and "succeed", execute first writes the selected answers and the
 * pass flag for the activity's content directory and page position, then navigates. "failed"
 * reopens the content at page 0, "succeed" opens the page after the questionnaire, and "back"
 * closes it without writing anything.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider.QuestionnaireDBOperator;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

/**
 * 动作插件,监听内容中是否发生动作,然后改变原生
 * */
public class QuestionnairePlugin extends CordovaPlugin {
    private final static String TAG = QuestionnairePlugin.class.getSimpleName();

    private QuestionnaireDBOperator mQuestionnaireDBOperator;

    private final static String FAILED = "failed";
    private final static String SUCCEED = "succeed";
    private final static String BACK = "back";

    private QuestionnaireActivity mContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast needs the plugin to be hosted by a QuestionnaireActivity, or it throws
        // ClassCastException; execute later reads the content directory, page position and cache
        // key from this activity.
        this.mContext = (QuestionnaireActivity) cordova.getActivity();
        mQuestionnaireDBOperator = QuestionnaireDBOperator.getInstance(mContext);

    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException
            //action:js传来的方法名；args，方法的参数；callbackContext，js回调方法时所需的东西
    {
        Log.e(TAG, "execute action=" + action + ",args=" + args.toString());
        // Stays false for any action other than the three handled below, which tells Cordova the
        // action was not recognised.
        boolean result = false;
        boolean isQuestionnaireSuccess = false;
        if (action.equals(FAILED)) {
            isQuestionnaireSuccess = false;
        }
        if (action.equals(SUCCEED)) {
            isQuestionnaireSuccess = true;
        }
        // Only the failed and succeed actions write a record. For them, args[0] must be a JSON
        // array, or JSONException is thrown.
        if (action.equals(FAILED) || action.equals(SUCCEED)) {
            String selectedAnswerArr = args.getJSONArray(0).toString();
            // A null query result means no record exists yet for this directory and page, so a
            // repeated submission for the same page goes to update rather than a second insert.
            if (mQuestionnaireDBOperator.query(mContext.getContentDir(), mContext.getPositionInPages()) == null) {
                mQuestionnaireDBOperator.insert(mContext.getContentDir(), mContext.getPositionInPages(), isQuestionnaireSuccess, selectedAnswerArr);
            } else {
                mQuestionnaireDBOperator.update(mContext.getContentDir(), mContext.getPositionInPages(), isQuestionnaireSuccess, selectedAnswerArr);
            }
        }
        if (action.equals(FAILED)) {
            result = true;
            Intent intent = new Intent(mContext, CourseWareContentActivity.class);
            // With CLEAR_TOP, if a CourseWareContentActivity is already in the task, the
            // activities above it are cleared and the intent goes to that instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("contentdir", mContext.getContentDir());
            intent.putExtra("cachekey", mContext.getCacheKey());
            // Failing restarts the content from the first page; for example, failing the
            // questionnaire on page 3 returns to page 0.
            intent.putExtra("contentposition", 0);
            mContext.startActivity(intent);
            NaviEngine.doJumpBack(mContext, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
        } else if (action.equals(SUCCEED)) {
            result = true;
            Intent intent = new Intent(mContext, CourseWareContentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("contentdir", mContext.getContentDir());
            intent.putExtra("cachekey", mContext.getCacheKey());
            // Passing continues after the questionnaire; for example, passing on page 4 opens page
            // 5.
            intent.putExtra("contentposition", mContext.getPositionInPages() + 1);
            mContext.startActivity(intent);
            mContext.finish();
        } else if (action.equals(BACK)) {
            result = true;
            // Leaves without storing a record, because only failed and succeed reach the database
            // step above.
            mContext.finish();
        }
        return result;
    }

}
