/*
 * Shows a local questionnaire page in a Cordova web view, with a full-screen loading image added
 * over it. onCreate reads the page path, page position, content directory, cache key and a
 * serialized QuestionnaireDBItem from the extras, and these are exposed through getters. onMessage
 * watches for the first "onPageFinished" event and then animates the loading image away, either at
 * once or after 2000 ms if the web view is still invisible. The back key is consumed, so the
 * screen cannot be left with it.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.apache.cordova.DroidGap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider.QuestionnaireDBItem;

public class QuestionnaireActivity extends DroidGap {

    /**
     * Extra keys: CONTENTPATH names the page file path, POSITIONINPAGES names the page position.
     */
    public static String CONTENTPATH = "contentpath";
    public static String POSITIONINPAGES = "position";
    /**
     * True from onCreate until the loading image is hidden, so only the first finished page load
     * triggers the hide.
     */
    private boolean mIsCreateFlag;
    private String mWebPagePath;
    private int mPositionInPages;
    private String mContentDir;
    private String mCacheKey;
    private QuestionnaireDBItem mQuestionnaireDBItem;

    private Handler mhHandler = new Handler();

    public static String QUESTIONNAIRE = "questionnaire_answer";
    private ImageView mLoadingImgView;

    public int getPositionInPages() {
        return mPositionInPages;
    }

    public String getContentDir() {
        return mContentDir;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public QuestionnaireDBItem getQuestionnaireDBItem() {
        return mQuestionnaireDBItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mWebPagePath = bundle.getString(CONTENTPATH);
            mPositionInPages = bundle.getInt(POSITIONINPAGES);
            mContentDir = bundle.getString("contentdir");
            mCacheKey = bundle.getString("cachekey");
            mQuestionnaireDBItem = (QuestionnaireDBItem) bundle.getSerializable(QUESTIONNAIRE);
        }
        mLoadingImgView = new ImageView(this);
        mLoadingImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadingImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadingImgView.setImageDrawable(getContext().getResources().
                getDrawable(R.drawable.bg_question_naire_loading));

        // Adds the loading image to the root layout inherited from DroidGap.
        root.addView(mLoadingImgView);
        mIsCreateFlag = true;

        try {
            loadUrl("file://" + mWebPagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent events) {
        // Returning true consumes the back key, so it never reaches the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, events);
    }

    @Override
    public Object onMessage(String id, Object data) {

        // hide the loading image once the first page has finished loading
        if (mIsCreateFlag && id.equals("onPageFinished")) {

            // If the web view is still invisible when the page finishes, the image is hidden 2000
            // ms later; otherwise it is hidden at once.
            if (appView.getVisibility() == View.INVISIBLE) {

                mhHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
                        mLoadingImgView.startAnimation(animation);
                        // The view is set to GONE right after the push-out animation starts, and
                        // clearing the flag keeps later page loads from repeating this.
                        mLoadingImgView.setVisibility(View.GONE);
                        mIsCreateFlag = false;
                    }
                }, 2000);

            } else {
                final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
                mLoadingImgView.startAnimation(animation);
                mLoadingImgView.setVisibility(View.GONE);
                mIsCreateFlag = false;
            }
        }

        Object object = null;
        try {
            // Every message is still passed on to DroidGap. An exception there is printed and null
            // is returned instead.
            object = super.onMessage(id, data);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return object;
    }
}
