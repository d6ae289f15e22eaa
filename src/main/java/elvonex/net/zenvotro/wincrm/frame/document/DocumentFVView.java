/*
 * Screen that shows the document form for the downloaded resource's sap code, lets the user submit
 * it, and can swap the form for a result image. When resources arrive, onResourceDownloadSuccess
 * records the background (101) and result image (102) URLs, loads those images, and requests the
 * template unless a result image exists and the code is already marked submitted. Template fetches
 * and uploads report through two listeners. The listeners post GET_TEMPLATE_DONE or
 * SEND_TEMPLATE_DONE to mHandler, which does all the UI work. onShow and onResume fetch the
 * template again once loading has finished.
 */
package elvonex.net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.documentform.DocumentContainer;
import elvonex.net.zenvotro.wincrm.component.documentform.DocumentFormManager;
import elvonex.net.zenvotro.wincrm.component.documentform.G394DocumentForm;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;

public class DocumentFVView extends ResourceDownloaderBaseFVViewv {
    private static final String TAG = DocumentFVView.class.getSimpleName();
    
    /**
     * Message what values: a template fetch finished, or an upload finished.
     */
    private static final int GET_TEMPLATE_DONE = 0;
    private static final int SEND_TEMPLATE_DONE = 1;
    private View mTotalView;
    private Bitmap mResultBmp;
    private ResizeableImageView mResulrImageView;
    /**
     * Keyed by image type: 101 is the sub URL used as the background, 102 the show URL used as the
     * result image; an empty 102 entry means there is no result picture.
     */
    private SparseArray<String> mUrls = new SparseArray<String>();
    private G394DocumentForm mDocumentForm;
    private DocumentContainer mContainer;
    private Button mApplyBtn;
    private DocumentFormManager mDocumentFormManager;
    /**
     * Handler(Callback) binds to the looper of the thread that creates this view, so listener
     * results reach the UI through handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case GET_TEMPLATE_DONE:
                boolean error = true;
                // arg1 carries the listener's errCode, where 0 is success; the template is then
                // read back from the manager by sap code rather than taken from the message.
                if (msg.arg1 == 0) { // all ok
                    G394DocumentForm doc = mDocumentFormManager.getTemplate(mResObj.getResData().getSapCode());
                    if (doc != null) {
                        // On the first load the whole form is set and the apply button revealed;
                        // on later loads only the number string is updated.
                        if (mDocumentForm == null) {
                            mContainer.setDocumentForm(doc);                   
                            mApplyBtn.setVisibility(View.VISIBLE);
                        } else {
                            String num = doc.getNumber();
                            mContainer.setNumberString(num);
                       }
                        mDocumentForm = doc;
                       error = false;
                    } 
                }  
                // A non-zero code and a null template both lead to the same network-failure
                // dialog.
                if (error) {
                    DialogUtils.showMsgDialog(mActivity.getString(R.string.server_err_nw_failed), mActivity);
                }
                break;
            case SEND_TEMPLATE_DONE:
                // The button is re-enabled whatever the outcome, undoing the disable done in the
                // apply click.
                mApplyBtn.setEnabled(true);
                if (msg.arg1 == 0) { // all ok
                    String message = mActivity.getString(R.string.doc_submit_succ);
                    if (msg.obj != null) {
                        // obj is the listener's desc; if it parses as JSON with a non-empty msg,
                        // literal backslash-r and backslash-n sequences become real line breaks
                        // and the text is appended under the success message; content that is not
                        // JSON is only logged.
                        String content = (String) msg.obj;
                        try {
                            JSONObject js = new JSONObject(content);
                            if (js.has("msg")) {
                                String rsp = js.getString("msg");
                                if (!TextUtils.isEmpty(rsp)) {
                                    rsp = rsp.replace("\\r", "\r").replace("\\n", "\n");
                                    message += "\r\n" + rsp;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With a result image URL and a loaded bitmap, the form's code is stored as
                    // submitted and the image replaces the form, so the composed message is not
                    // shown; otherwise the message is shown and the form is cleared.
                    if (!TextUtils.isEmpty(mUrls.get(102)) &&
                            mResultBmp != null) { // has picture
                        WinBaseShared.setShared(mActivity, mDocumentForm.getCode(), true);
                        showResultImage();                      
                    } else { // no picture
                        DialogUtils.showMsgDialog(message, mActivity);
                        mContainer.clearEditContent();
                    }
                    // The number is incremented after each successful submit, e.g. "41" becomes
                    // "42" and is shown; an empty number is left alone, and a non-numeric one is
                    // caught and logged.
                    try {
                        String num = mDocumentForm.getNumber();
                        if (!TextUtils.isEmpty(num)) {
                            int p = Integer.valueOf(num);
                            p ++;
                            mDocumentForm.setNumber(String.valueOf(p));
                            mContainer.setNumberString(mDocumentForm.getNumber());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "something wrong with get number:" + e);                    
                    }
                } else {
                    // Specific codes get their own strings: -1 maps to network failure, and 43001,
                    // 43002 and 43009 each map to their own message; any other code shows the
                    // generic failure.
                    int id = R.string.doc_submit_fail;
                    switch (msg.arg1) {
                    case -1:
                        id = R.string.network_failure_promote;
                        break;
                    case 43001:
                        id = R.string.doc_43001;
                        break;
                    case 43002:
                        id = R.string.doc_43002;
                        break;
                    case 43009:
                        id = R.string.doc_43009;
                        break;
                    }  
                    DialogUtils.showMsgDialog(mActivity.getString(id), mActivity);
                }
                break;
            }
            return true;
        }       
    });
    
    private DocumentFormManager.DocumentFormListener mPostDocumentListener = new DocumentFormManager.DocumentFormListener() {
        
        @Override
        public void onProgress(int errCode, String desc) {
            hideProgressDialog();
            Log.d(TAG, "receive get document result: " + errCode);
            // desc travels as msg.obj so the handler can append the server's msg text.
            mHandler.sendMessage(mHandler.obtainMessage(SEND_TEMPLATE_DONE, errCode, 0, desc));    
        }
    };
    
    private DocumentFormManager.DocumentFormListener mGetDocumentListener = new DocumentFormManager.DocumentFormListener() {
        
        @Override
        public void onProgress(int errCode, String desc) {
            hideProgressDialog();
            Log.d(TAG, "receive get document result: " + errCode);
            // No desc is attached; the handler fetches the template from the manager instead.
            mHandler.sendMessage(mHandler.obtainMessage(GET_TEMPLATE_DONE, errCode, 0));    
        }
    };
    
    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        mDocumentFormManager = DocumentFormManager.getInstance(mActivity, mActivity.getString(R.string.group_name));
        mTotalView = mInflater.inflate(R.layout.acvt_dcmt_fcx004_layout, null);
        mTitleBarView =(TitleBarView)mTotalView.findViewById(R.id.title_bar);
        mResulrImageView = (ResizeableImageView) mTotalView.findViewById(R.id.result_img);
        mContainer = (DocumentContainer) mTotalView.findViewById(R.id.doc_container);
        mContainer.setOwnerActivity(activity);
        mApplyBtn = mContainer.getApplyBtn();
        // Kept hidden until the first template is set in the handler.
        mApplyBtn.setVisibility(View.INVISIBLE);
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // When getValues returns null, nothing is sent and the button stays enabled;
                // otherwise the button stays disabled until SEND_TEMPLATE_DONE arrives.
                JSONObject result = mContainer.getValues();
                if (result != null) {
                    mApplyBtn.setEnabled(false);
                    mDocumentFormManager.uploadDocumentResult(result, mPostDocumentListener);
                }
            }
        });    
    }
    
    @Override
    public void onShow() {
        super.onShow();
        updateForm();
    }
    
    private void updateForm() {
        // Runs only when loading is FINISH and mResObj exists: a first fetch shows the progress
        // dialog, while a fetch for an existing form runs without it.
        int loadingstate = mResDownCore.getLoadingState();
        if (loadingstate == ResourceLoader.FINISH && mResObj != null &&
                mDocumentForm == null) {
            getDocumentForm(true);
        }
        if (loadingstate == ResourceLoader.FINISH && mResObj != null &&
                mDocumentForm != null) {
            getDocumentForm(false);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updateForm();
    }

    private void showResultImage() {
        mContainer.setVisibility(View.GONE);
        mResulrImageView.setVisibility(View.VISIBLE);
        mResulrImageView.setImageBitmap(mResultBmp);
        // Scales the image to the screen width and keeps its aspect ratio: a 600x900 bitmap on a
        // 1080-wide screen gets 900*1080/600 = 1620; multiplying before dividing keeps integer
        // precision.
        int height = mResultBmp.getHeight() * getScreenWidth() / mResultBmp.getWidth();
        mResulrImageView.setSize(getScreenWidth(), height);        
    }
    
    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {
        // Skipped until onResourceDownloadSuccess has recorded a URL; type 101 becomes the
        // background, and type 102 is shown at once if this sap code was already marked submitted.
        if (mUrls.size() > 0) {
            Bitmap bg = loadBitmapByType(mResObj, 101);
            if (bg != null) {
                Drawable drawable = new BitmapDrawable(mActivity.getResources(), bg); 
                mTotalView.setBackgroundDrawable(drawable);
            }

            mResultBmp = loadBitmapByType(mResObj, 102);
            if (WinBaseShared.getBooleanShared(mActivity, mResObj.getResData().getSapCode(), false) &&
                    mResultBmp != null) {
                showResultImage();
            }
        }
    }
    
    @Override   
    protected void onResourceDownloadSuccess() {
        if (mResObj != null) {
            hideProgressDialog();
            // Only non-empty URLs are recorded, and all of them are loaded in one
            // loadAllImageByUrl call.
            ArrayList<String> urls = new ArrayList<String> ();
            
            if (!TextUtils.isEmpty(mResObj.getResData().getResSubUrl())) {
                mUrls.put(101, mResObj.getResData().getResSubUrl());
                urls.add(mResObj.getResData().getResSubUrl());
            }
            if (!TextUtils.isEmpty(mResObj.getResData().getShowUrl())) {
                mUrls.put(102, mResObj.getResData().getShowUrl());
                urls.add(mResObj.getResData().getShowUrl());
            }          
            
            if (!Utils.isEmpty(urls)) {
                loadAllImageByUrl(urls);
            }
            
            String id = mResObj.getResData().getSapCode();
            // The template is requested unless both a result image URL exists and the sap code is
            // marked submitted.
            if (TextUtils.isEmpty(mUrls.get(102)) ||
                    !WinBaseShared.getBooleanShared(mActivity, id, false)) {
                getDocumentForm(true);
            }
        }   
    }
    
    private void getDocumentForm(boolean progress) {
        // mResObj is dereferenced here, so every caller checks it for null first.
        String acvtId = mResObj.getResData().getSapCode();
        if (progress) {
            showProgressDialog();
        }
        mDocumentFormManager.getTemplate(acvtId, mGetDocumentListener);        
    }
}
