/*
 * Shows a list of free-trial products built from a downloaded resource tree and opens the
 * application screen for the one the user picks. When the base class reports a successful
 * download, onResourceDownloadSuccess builds a FreeTryListAdapter and starts loading every child's
 * image. updateCurrentView attaches that adapter on its first call and afterwards only tells it to
 * refresh. Tapping a row's button records a click statistic and passes that child's tree code and
 * title to FC_2520_FreeTryApply. Weibo posting reports each outcome to mUpdateHandler as an
 * ACTION_ISSUE_WEIBO message with the outcome code in arg1, and onUnhandledMessage turns that
 * message into a result dialog.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;

public class FC_2500_FreeTry extends ResourceDownloaderBaseActivity {

    /** activity上下文 */
    private Activity mContext;

    /** 微博分享消息基数 */
    private static final int WEIBO_BASE = 20;

    /** 微博分享失败时 IO异常 */
    private static final int ISSUE_WEIBO_IO_EXCEPTION = WEIBO_BASE + 1;

    /** 微博分享失败时 */
    private static final int ISSUE_WEIBO_ERR = WEIBO_BASE + 2;

    /** 微博分享结束事件 */
    private static final int ISSUE_WEIBO_OK = WEIBO_BASE + 3;

    /** 微博分享动作消息ID */
    private static final int ACTION_ISSUE_WEIBO = WEIBO_BASE + 4;

    /**
     * Request code checked in onActivityResult. Like the message codes above, it is an offset from
     * WEIBO_BASE, so all of them fall in the range 21 to 25 and none of them are equal.
     */
    private static final int WEIBO_REQ_CODE = WEIBO_BASE + 5;

    /** 试用产品listview*/
    private ListView mList;

    /** 适配器*/
    private FreeTryListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because the framework refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化布局
        setContentView(R.layout.acvt_mmbr_free_try_layout);

        // Used as the Context by the inner adapter and the click listeners, for inflating rows,
        // recording statistics and navigating.
        mContext = this;

        // listview相关
        mList = (ListView) findViewById(R.id.list);

        setUseCache(false);
        
    }

    /**
     * Only WEIBO_REQ_CODE is handled. RESULT_OK posts the status, and any other result is routed
     * through the handler as a failed share, so the user sees a result dialog in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WEIBO_REQ_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    shareWeibo();
                } else {
                    // 授权失败
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                                   ISSUE_WEIBO_ERR, 0,
                                                                   getString(R.string.weibo_auth_fail));


                    mUpdateHandler.sendMessage(msg);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds a generic ACTION_SEND intent with the share subject and the Weibo text, and lets the
     * user choose a target through a chooser titled with the app name.
     */
    private void shareContent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.share_by_weibo));
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getWeiboShareMessage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NaviEngine.doJumpForward(mContext,
                                 Intent.createChooser(intent,
                                                      getString(R.string.app_name)));
    }

    /**
     * The progress dialog is shown on the parent activity first, because onEndIssueWeibo hides it
     * however the request ends.
     */
    private void shareWeibo() {
        showProgressDialog(getParent(),
                           AwardInfoUtils.getWeiboSharingMessage());

        // With no stored access token no request is sent. A failure message carrying the
        // auth-failure text is posted instead.
        Oauth2AccessToken accessToken = WeiboHelper.getAccessToken(getParent());
        if (accessToken != null) {
            StatusesAPI statusAPI = new StatusesAPI(accessToken);

            // Each callback only packs its outcome into a handler message, so the dialog work
            // happens in onUnhandledMessage. arg1 is ISSUE_WEIBO_IO_EXCEPTION, ISSUE_WEIBO_ERR or
            // ISSUE_WEIBO_OK, and obj is the exception message or the response text.
            statusAPI.update(getWeiboShareMessage(),
                             "000.00000", "000.00000", new RequestListener() {

                                 @Override
                                 public void onIOException(IOException e) {

                                     Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                                                    ISSUE_WEIBO_IO_EXCEPTION,
                                                                                    0,
                                                                                    e.getMessage());
                                     mUpdateHandler.sendMessage(msg);

                                 }

                                 @Override
                                 public void onError(WeiboException e) {

                                     Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                                                    ISSUE_WEIBO_ERR,
                                                                                    0,
                                                                                    e.getMessage());
                                     mUpdateHandler.sendMessage(msg);
                                 }

                                 @Override
                                 public void onComplete(String response) {

                                     Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                                                    ISSUE_WEIBO_OK,
                                                                                    0,
                                                                                    response);
                                     mUpdateHandler.sendMessage(msg);
                                 }
                             });
        } else {
            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                                    ISSUE_WEIBO_ERR, 0,
                                                                    getString(R.string.weibo_auth_fail)));
        }
    }

    /**
     * Both share paths take their text from WeiboHelper with the default content type, so they
     * send the same wording.
     */
    private String getWeiboShareMessage() {

        return WeiboHelper.getContent(this,
                                      WeiboConstant.DEFAULT_CONTENT_TYPE);

    }

    /**
     * 结束分享微博
     * 
     * @param weibocode
     *            结果返回码
     */
    private void onEndIssueWeibo(int weibocode, String desc) {
        // Any exception while building or showing the dialog is printed and is not passed back
        // into the handler.
        try {
            // Called for every outcome, including an authorisation failure that never opened a
            // progress dialog.
            hideProgressDialog();
            final WinCrmDialog dlg = new WinCrmDialog(getParent());
            // Only ISSUE_WEIBO_OK counts as success. ISSUE_WEIBO_ERR and ISSUE_WEIBO_IO_EXCEPTION
            // both get the failure text, with desc appended as the reason.
            if (ISSUE_WEIBO_OK == weibocode) {
                dlg.setMessage(getParent().getResources()
                                          .getString(R.string.share_by_weibo_success));
            } else {
                dlg.setMessage(getParent().getResources()
                                          .getString(R.string.share_by_weibo_fail)
                                       + "。原因：" + desc);
            }
            dlg.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onUnhandledMessage(Message msg) {
        // Receives messages the base class did not handle. Only ACTION_ISSUE_WEIBO is acted on,
        // using arg1 as the outcome code and obj as the reason text.
        switch (msg.what) {

            case ACTION_ISSUE_WEIBO:
                //分享微博
                onEndIssueWeibo(msg.arg1, (String) msg.obj);
                break;

            default:
                break;

        }

    }

    /**
     * 试用产品列表适配器
     *
     */
    public class FreeTryListAdapter extends ResourceBaseAdapter {

        public FreeTryListAdapter(
                ResourceDownloaderBaseActivity resourceLoadingActivity) {
            super(resourceLoadingActivity);

        }

        /**
         * Reuses convertView when the list supplies one and inflates a new row otherwise. The
         * button listener, texts and colours are bound again on every call, so a recycled row
         * shows the data for its new position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View result = convertView;

            if (result == null) {

                result = LayoutInflater.from(FC_2500_FreeTry.this.mContext).inflate(R.layout.item_mmbr_free_try_layout,
                                                               null);
            }

            Button tryBtn = (Button) result.findViewById(R.id.ft_button);
            // The position is stored on the button and read back in onClick, so the listener opens
            // the child that was bound to this row.
            tryBtn.setTag(position);
            tryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The child's name is the statistic label for the FC-2500-Try event, so clicks
                    // are counted per product.
                    final int pos = (Integer) v.getTag();
                    //活动点击数加1
                    WinStatUtils.AddClickEvent(FC_2500_FreeTry.this.mContext, "FC-2500-Try",
                                               mResObj.getChild(pos)
                                                     .getResData().getName()); 
 
                    // The apply screen gets the tree code and the centre title inside a bundle
                    // under the bundledata extra, not as top-level extras.
                    Bundle bundle = new Bundle();

                    bundle.putString("treecode",
                                     mResObj.getChild(pos).getTreeCode());
                    bundle.putString("title",
                                     mResObj.getChild(pos).getTitle()
                                             .getCenterTitle());

                    Intent intent = new Intent(FC_2500_FreeTry.this.mContext,
                                               FC_2520_FreeTryApply.class);
                    intent.putExtra("bundledata", bundle);
                    NaviEngine.doJumpForward(FC_2500_FreeTry.this.mContext, intent);

                }
            });

            ImageView imgview = (ImageView) result.findViewById(R.id.image);
            // Null until the image for this position has loaded. In that case the image view is
            // left as it is.
            Bitmap bmp = getLoadedImage(position);
            if (bmp != null) {
                imgview.setImageBitmap(bmp);
            }

            // One colour, derived from the child's mix value, is applied to both the product name
            // and the date text.
            final int textcolor = FC_2500_FreeTry.this.getColor(mResObj.getChild(position)
                                                  .getResData().getMix());

            TextView productname = (TextView) result.findViewById(R.id.ft_product_name);
            productname.setText(mResObj.getChild(position).getResData()
                                       .getName());
            productname.setTextColor(textcolor);

            TextView activityenddate = (TextView) result.findViewById(R.id.ft_activity_date);
            activityenddate.setText(mResObj.getChild(position).getResData()
                                           .getDesc());
            activityenddate.setTextColor(textcolor);

            return result;

        }

    }

    /**
     * The first call attaches the adapter built in onResourceDownloadSuccess. Later calls only ask
     * the existing adapter to redraw its rows.
     */
    @Override
    public void updateCurrentView() {
        // 设置适配器显示列表

        if (mList.getAdapter() == null) {
            mList.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once the resource tree has arrived. The adapter is created here, and every child's
     * image load is started so rows can show pictures as they arrive.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        setLoadImageType(101);
        // 设置适配器显示列表
        mListAdapter = new FreeTryListAdapter(this);
        // listview加载数据和图片
        loadAllChildsImage();
    }
}
