/*
 * Shows a title-less alert with a message and, when its button is tapped, sends the user to a
 * follow-up page chosen by the launching intent's extras. onCreate copies the type, message, page
 * and page-type extras into fields. The click listener then branches on mPageType: it opens a web
 * page, does nothing, or treats mPage as a resource tree code and hands it to startPageActivity.
 * That method launches the activity tied to the resource's FC code when the resource is cached.
 * Otherwise it downloads the resource through ResourceLoader and calls itself again from the
 * download callback.
 */
package elvonex.net.zenvotro.wincrm.component.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.frame.main.StartActivity;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class AlertActivity extends Activity {

    /**
     * Intent extra keys a launcher must use: EXTRA_TYPE carries an int and the other three carry
     * strings.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_PAGE_TYPE= "pagetype";

    private String mMessage;
    private String mPage;
    /**
     * "0" means mPage is a web address and "2" means there is no follow-up page. Any other value,
     * null included, makes the click handler treat mPage as a resource tree code.
     */
    private String mPageType;
    private int mType;
    private TextView mMsgText;
    private Button mJumpBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.acvt_cmmn_alert_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra falls back to ParserConstants.ACTION_TYPE_504_DLG_SILENT
            // instead of 0.
            mType = intent.getIntExtra(EXTRA_TYPE,
                                       ParserConstants.ACTION_TYPE_504_DLG_SILENT);
            mMessage = intent.getStringExtra(EXTRA_MSG);
            mPage = intent.getStringExtra(EXTRA_PAGE);
            mPageType = intent.getStringExtra(EXTRA_PAGE_TYPE);
        }

        mMsgText = (TextView) findViewById(R.id.alert_message);
        mJumpBtn = (Button) findViewById(R.id.alert_ok);

        mMsgText.setText(mMessage);
        mJumpBtn.setOnClickListener(mClickListener);
    }

    /**
     * Only the alert_ok button is handled, and the string comparisons run on mPageType, so a null
     * page type goes to the final else.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           switch(v.getId())
           {
           case R.id.alert_ok:
               if ("0".equals(mPageType)) {
                   // A "0" page that Utils.isHttp does not accept is ignored, so the tap has no
                   // effect.
                   if (Utils.isHttp(mPage)) {
                       ActivityUtils.startWebActivity(
                           AlertActivity.this,
                           mPage,
                           getString(R.string.lookup_msg));
                   }
               } else if ("2".equals(mPageType)) {
                   // no page to open for this type
               } else {
                   // Reached for every page type except "0" and "2", including a missing one, so
                   // mPage is used as a tree code here.
                   startPageActivity();
               }
               break;
           }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The switch has only a default branch, so no value of mType changes what resuming does.
        switch (mType) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Copies the resource's tree code, FC code, FV code and cache setting into b for the target
     * activity. The centre title and the action type are added only when the title and action
     * objects are non-null, so those keys can be absent.
     */
    private void buildBundle(ResourceObject obj, Bundle b)
    {
        b.putString(WinCRMConstant.WINCRM_TREE_CODE, obj.getTreeCode());

        if (obj.getTitle() != null) {
            b.putString(WinCRMConstant.WINCRM_TITLE, obj.getTitle().getCenterTitle());
        }

        b.putString(WinCRMConstant.WINCRM_FC, obj.getFCCode());
        b.putString(WinCRMConstant.WINCRM_FV, obj.getFVCode());

        // The shared debug flag forces caching on. For example, with the flag "1" and
        // obj.getCache() returning "0", the bundle gets "1". With the flag unset, it gets "0".
        b.putString(WinCRMConstant.WINCRM_CACHE, ("1".equals(WinBaseShared.getShared(this, WinCRMConstant.WINCRM_DEBUG_FLAG))) ? "1" : obj.getCache());

        if (obj.getAction() != null) {
            b.putInt(WinCRMConstant.WINCRM_ACTION, obj.getAction().getType());
        } 
    }
    
   /**
    * The page is resolved in two steps. A cached ResourceObject for mPage is mapped through
    * FcFvXMLManager from its FC code to an activity class name and launched at once. An uncached
    * one is fetched first, and this method runs again when the fetch succeeds.
    */
   private void startPageActivity() 
    {
        ResourceObject obj = new ResourceObject(mPage, getApplicationContext());
        
        if(obj.isCached())
        {
            Bundle b = new Bundle();
            
            Intent wincrm = null;
            
            FcFvXMLManager mgr = FcFvXMLManager.getInstance(this);
            
            // An empty or null entry for this FC code sends the user to StartActivity instead of a
            // dedicated activity.
            String appName = mgr.getOneFC(obj.getFCCode());
            
            Class<?> clz = null;
            
            if(TextUtils.isEmpty(appName))
            {
                clz = StartActivity.class;
            }
            else
            {
                try {
                    // The FC entry is used as a fully qualified class name. If loading fails, clz
                    // stays null and nothing is launched.
                    clz = getClass().getClassLoader().loadClass(appName);
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            
             if (clz != null) {
                 
                 wincrm = new Intent(this, clz);
                 
                 // CLEAR_TOP makes an existing instance of the target in the task come forward
                 // with the activities above it removed.
                 wincrm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 
                   // StartActivity gets no bundle at all. The check compares simple names, so any
                   // class sharing that simple name is treated the same way.
                   if (clz.getSimpleName().equals(
                        StartActivity.class.getSimpleName())) {
                        
                    } else {
                               
                        buildBundle(obj, b);
                        
                        wincrm.putExtra(WinCRMConstant.WINCRM_BUNDLE, b);
                    }

                    NaviEngine.doJumpForwardFinish(this, wincrm);
                }
        }
        else
        {
            // Uncached path: the download runs asynchronously, and this method returns right after
            // starting it.
            ResourceLoader loader = new ResourceLoader(this, mPage);
            
            ResourceLoader.ResourceDownloaderCallback callback = new ResourceLoader.ResourceDownloaderCallback() {
                @Override
                public void onResourceDownloadFinish(int resultCode,
                        ResourceObject lastRo) {

                    if (ResourceLoader.RESULT_OK == resultCode) {
                        if (lastRo != null) {
                            // Only a result for the tree code this alert asked for, with both FC
                            // and FV codes filled, is stored and acted on. Any other outcome
                            // leaves the alert open.
                            if (lastRo.getTreeCode().equals(mPage)) {

                                if (!TextUtils.isEmpty(lastRo.getFCCode()) 
                                      &&  !TextUtils.isEmpty(lastRo.getFVCode())) {

                                    // The resource is saved before re-entering, so the fresh
                                    // ResourceObject built by the next call can find it. If that
                                    // object still reports uncached, another download starts.
                                    lastRo.saveResourceObjToDB();

                                    startPageActivity();
                                }
                            }
                        }
                    }
                }
            };
            
            loader.setCallback(callback);
            
            loader.loadResourceObject();
            
       }
    }
}
