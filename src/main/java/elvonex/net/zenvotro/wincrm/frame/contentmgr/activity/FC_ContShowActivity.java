/*
 * Shows a downloadable resource, identified by its sap code, and opens its file once it is
 * complete. When the resource object loads, onResourceDownloadSuccess looks the code up in the
 * local download table. A finished record is played at once, an unfinished one is resumed, and a
 * missing one starts a chain of parser requests: -1 navigation, then 302 strategy, then one 398
 * download query per category, whose last step builds the DownloadRequest and starts it. Progress
 * and event callbacks are matched to mRequest by URL and drive the progress bar, the start/stop
 * button and the final play(), which hands the file to another activity and finishes this one.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G302StrategyModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.utils.ThreadUtil;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_ContShowActivity extends ResourceDownloaderBaseActivity implements
        DownloadProgressListener, DownloadEventListener, View.OnClickListener {

    private ImageView mDownloadBtn;
    private TextView mTipsView;
    private TextView mMuchView;
    private ProgressBar mProgBar;
    /**
     * Sap code of the shown resource, set in onResourceDownloadSuccess. It is the res_md5 key of
     * the local lookup and also picks the matching entry out of a 398 response.
     */
    private String mSapcode;
    protected DownloadManager mDownloadManager;
    protected DownloadDBOperator mDownloadDBOperator;
    /**
     * Current download. It is set by the local lookup, by a matching 398 entry or by the request
     * carried in a download event, and progress or event callbacks are accepted only when their
     * URL equals this request's URL.
     */
    protected DownloadRequest mRequest;
    private NaviHelper mNaviHelper;
    private ParserManager mParserManager;
    /**
     * Request code from ParserManager.getReqCode. The listener is registered under it and every
     * getInfo call passes it, so all three response types reach MyParserListener.
     */
    private int mReqCode;

    /**
     * Drives the lookup chain for a resource with no local download record; each response type
     * issues the next request on the same request code. A response with a null body or a non-null
     * error is dropped silently, so the chain stops there.
     */
    private class MyParserListener implements IParserListener {

        @Override
        public void onResult(int type, int reqCode, Response response, String error) {
            if (response != null && error == null) {
                switch (type) {
                    case -1: 
                        String resStr = response.mContent;
                        // The navigation response is saved first because the next request takes
                        // its URL from mNaviHelper.getQueryUrl().
                        FC_ContShowActivity.this.mNaviHelper.saveNaviModel(resStr);
                        String param = ParserUtils.getStategyInfo(null);
                        FC_ContShowActivity.this.mParserManager.getInfo(FC_ContShowActivity.this.mReqCode,
                                302, FC_ContShowActivity.this.mNaviHelper.getQueryUrl(),
                                param, false);
                        break;
                        
                    case 302: 
                        // Strategy results, like the 398 results below, are used only when the
                        // response's own error code is 0.
                        if (response.mError == 0) {
                            G302StrategyModel model = new G302StrategyModel();
                            model.instance(response.mContent);
                            if (model.mGetItems.size() > 0) {
                                String strExtras = null;
                                // Only actions listed under key 398 are used. Each carries JSON
                                // extras whose "category" field names the categories to query.
                                List<ActionItemModel> itemModels = model.mGetItems
                                        .get(398);
                                if (itemModels != null && itemModels.size() > 0) {
                                    int itemSize = itemModels.size();
                                    for (int i = 0; i < itemSize; i++) {
                                        ActionItemModel itemModel = itemModels.get(i);
                                        if (itemModel != null) {
                                            strExtras = null;
                                            try {
                                                JSONObject json = new JSONObject(
                                                        itemModel.mStringExtras);
                                                strExtras = json.getString("category");
                                            } catch (Exception e) {
                                                // An item with missing or malformed extras is logged
                                                // and skipped, and the loop moves on to the next
                                                // item.
                                                Log.e(TAG, "failed to get the category", e);
                                            }
                                            if (strExtras != null) {
                                                // Categories are separated by '|', so "a|b" issues
                                                // two 398 requests, one per category, all with the
                                                // same stored download version.
                                                String[] categorys = strExtras.split("\\|");
                                                if (categorys != null && categorys.length > 0) {
                                                    String version = String
                                                            .valueOf(DownloadSharedHelper
                                                                    .getDownloadVersion(FC_ContShowActivity.this));
                                                    for (String cate : categorys) {
                                                        String params = ParserUtils.getDownloadInfo(
                                                                cate, version, null, null);
                                                        FC_ContShowActivity.this.mParserManager
                                                                .getInfo(
                                                                        FC_ContShowActivity.this.mReqCode,
                                                                        398,
                                                                        FC_ContShowActivity.this.mNaviHelper
                                                                                .getQueryUrl(),
                                                                        params, true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        
                    case 398: 
                        if (response.mError == 0) {
                            G398DownloadModel models = new G398DownloadModel();
                            models.instance(response.mContent);
                            // only the first entry matching this resource is downloaded
                            for (DownloadItemModel model : models.mModels) {
                                // Entries are matched by comparing their md5 field to the sap
                                // code, the same value the local table keeps under res_md5.
                                if (model.mMd5.equals(mSapcode)) {
                                    FC_ContShowActivity.this.mRequest = new DownloadRequest(model, null,
                                            model.mDownloadType, model.mFileType);
                                    final DownloadItemModel tmpModel = model;
                                    // Only the tips text is posted to the UI handler;
                                    // startDownload is called directly from this callback.
                                    ThreadUtil.getUIHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            FC_ContShowActivity.this.mTipsView
                                                    .setText(getString(R.string.download_fc_cont_show_tips,
                                                            tmpModel.mInfo));
                                        }
                                    });
                                    startDownload();
                                    break;
                                }
                            }
                        }
                        break;
                        
                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download event listener and parser listener registered here are removed again in
        // onDestroy.
        this.mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(this);
        this.mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());
        this.mDownloadManager.addDownloadEventListener(this);
        this.mParserManager = ParserManager.getInstance(this);
        this.mReqCode = ParserManager.getReqCode();
        this.mParserManager.addListener(this.mReqCode, new MyParserListener());
        this.mNaviHelper = NaviHelper.getInstance(this);

        setContentView(R.layout.acvt_cont_fc_cont_show);
        this.mDownloadBtn = (ImageView) findViewById(R.id.act_cont_show_pause);
        this.mDownloadBtn.setOnClickListener(this);
        this.mProgBar = (ProgressBar) findViewById(R.id.act_cont_show_progress_dil);
        // A max of 100 matches the whole-number percentage computed in updateProgress.
        this.mProgBar.setMax(100);
        this.mTipsView = (TextView) findViewById(R.id.act_cont_show_warn_msg);
        this.mMuchView = (TextView) findViewById(R.id.act_cont_show_warn_much);
        this.mMuchView.setText("0%");
        findViewById(R.id.act_cont_show_btn_close).setOnClickListener(this);
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener added by this activity is removed here, including the progress listener
        // tied to the current mRequest, so the managers no longer call back into it after it is
        // destroyed.
        this.mDownloadManager.removeDownloadEventListener(this);
        if (this.mRequest != null) {
            this.mDownloadManager.removeDownloadProgressListener(this.mRequest);

        }
        this.mParserManager.removeListener(this.mReqCode);
    }

    /**
     * Runs once the resource object is available. A missing resource, a blank sap code or a null
     * cursor sends the user back; otherwise the local download record decides between playing,
     * resuming and the remote lookup chain.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        if (getResourceObj() == null) {
            NaviEngine.doJumpBack(this);
        } else {
            this.mSapcode = getResourceObj().getResData().getSapCode();
            if (StringUtils.isBlank(this.mSapcode)) {
                NaviEngine.doJumpBack(this);
            } else {
                Cursor c = this.mDownloadDBOperator.getDownloadBySelection(
                        "res_md5=?", new String[] {
                            this.mSapcode
                        });
                if (c == null) {
                    NaviEngine.doJumpBack(this);
                } else {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            String url = c.getString(c
                                    .getColumnIndex("res_url"));
                            // The request the download manager already holds for this URL is
                            // reused; only when there is none is a new one built from the cursor
                            // row.
                            this.mRequest = this.mDownloadManager.getDownloadRequestByUrl(url);
                            if (this.mRequest == null) {
                                this.mRequest = this.mDownloadDBOperator.mappingToRequest(c);
                            }

                            // The file counts as ready either in state 8 or when a known total
                            // equals the completed bytes. For example, 2048 of 2048 bytes plays,
                            // while 0 of 0 does not, because the total must be above zero.
                            if (this.mRequest.getState() == 8
                                    || (this.mRequest.getSizeTotal() > 0 && this.mRequest
                                            .getSizeTotal() == this.mRequest.getByteCompleted())) {
                                play();
                            } else {
                                startDownload();
                            }
                        }
                    } else {
                        // no local record yet: fetch the navigation info first
                        this.mParserManager.getInfo(this.mReqCode, -1,
                                WinProperty.getInstance().getParameter("NAVI_ADDRESS"),
                                null, false);
                    }
                    // The cursor is closed on both the found and the not-found branch.
                    c.close();
                }
            }
        }
    }

    /**
     * Picks the button image from the request state and posts the change to the UI handler, so
     * download callbacks can call it. No request, or states 1, 4 and 6, show the start image;
     * state 2 shows the stop image; any other state leaves the image unchanged.
     */
    private void setDownloadBtnBg() {
        ThreadUtil.getUIHandler().post(new Runnable() {

            @Override
            public void run() {
                if (FC_ContShowActivity.this.mRequest == null) {
                    FC_ContShowActivity.this.mDownloadBtn
                            .setImageResource(R.drawable.btn_fc_cont_show_start);
                } else {
                    switch (FC_ContShowActivity.this.mRequest.getState()) {
                        case 1:
                        case 4:
                        case 6:
                            FC_ContShowActivity.this.mDownloadBtn
                                    .setImageResource(R.drawable.btn_fc_cont_show_start);
                            break;
                        case 2:
                            FC_ContShowActivity.this.mDownloadBtn
                                    .setImageResource(R.drawable.btn_fc_cont_show_stop);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Opens the stored file through the intent from FileHelper and then finishes this activity. It
     * does nothing while mRequest is null.
     */
    private void play() {
        if (this.mRequest != null) {
            Intent intent = FileHelper.getOpenIntent(this.getApplicationContext(),
                    this.mRequest.getStoredFilePath());
            startActivity(intent);
            FC_ContShowActivity.this.finish();
        }
    }

    /**
     * Matches a callback's request to this screen's download by actual download URL. It returns
     * false when either request is null or the current URL is blank.
     */
    private boolean isSelfDownload(DownloadRequest result) {
        if (this.mRequest != null
                && !StringUtils.isBlank(this.mRequest.getActualDownloadURL()) && result != null) {
            if (this.mRequest.getActualDownloadURL().equals(result.getActualDownloadURL())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateProgress(DownloadRequest result, long total, long completed, long speed,
            long remainTime) {
        if (isSelfDownload(result)) {
            final DownloadRequest rqst = result;
            ThreadUtil.getUIHandler().post(new Runnable() {

                @Override
                public void run() {
                    // The percentage is taken from the request's own byte counts, not from the
                    // total and completed parameters. The multiply happens in long before the
                    // division, so 512 of 2048 bytes gives 51200 / 2048 = 25, and an unknown total
                    // of 0 shows 0%.
                    int progress = rqst.getSizeTotal() > 0 ? (int) (rqst.getByteCompleted() * 100 / rqst
                            .getSizeTotal()) : 0;
                    FC_ContShowActivity.this.mProgBar.setProgress(progress);
                    FC_ContShowActivity.this.mMuchView.setText(String.valueOf(progress) + "%");
                }
            });
        }
    }

    /**
     * Hides the progress dialog, then resumes the request if the download manager already has one
     * for its URL, or creates a new task otherwise. The progress listener is added in both cases
     * so that updateProgress receives this request.
     */
    private void startDownload() {
        if (this.mRequest != null) {
            hideProgressDialog();
            if (this.mDownloadManager.getDownloadRequestByUrl(this.mRequest
                    .getActualDownloadURL()) != null) {
                this.mDownloadManager.startDownloadRequest(this.mRequest, true);
            } else {
                this.mDownloadManager.createTask(this.mRequest);
            }
            this.mDownloadManager.addDownloadProgressListener(this.mRequest, this);
        }
    }

    @Override
    public void onReceiveDownloadEvent(DownloadRequest result, int actionCode, int extra) {
        if (isSelfDownload(result)) {
            switch (actionCode) {
                case 1:
                    hideProgressDialog();
                    this.mRequest = result;
                    setDownloadBtnBg();
                    if (extra == 0) {
                        startDownload();
                    }
                    break;
                case 2:
                    setDownloadBtnBg();
                    break;
                case 4:
                case 6:
                    setDownloadBtnBg();
                    break;
                case 8:
                    this.mRequest = result;
                    if (extra == 0) {
                        play();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.act_cont_show_pause:
                if (this.mRequest != null) {
                    // The button uses the same state groups as setDownloadBtnBg: states 1, 4 and 6
                    // start the request, state 2 stops it, and other states or a null request do
                    // nothing.
                    switch (this.mRequest.getState()) {
                        case 1:
                        case 4:
                        case 6:
                            this.mDownloadManager.startDownloadRequest(this.mRequest, true);
                            break;
                        case 2:
                            this.mDownloadManager.stopDownloadRequest(this.mRequest);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.act_cont_show_btn_close:
                NaviEngine.doJumpBack(this);
                break;

            default:
                break;
        }
    }
}
