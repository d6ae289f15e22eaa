/*
 * Shows one free-trial product in detail and decides whether, and where, the user may apply for
 * it. After the download succeeds, onResourceDownloadSuccess asks WinProtocol391 for the remaining
 * quantity (only when the product has a SAP code) and starts the image load. updateCurrentView
 * fills in the picture and the texts. The quantity comes back through onProtocolResult as a
 * handler message, and the 391 case stores it and calls updateRestProductNum, which shows the
 * count and sets the apply button's state. Clicking apply puts a trial Production into the shared
 * ShopTrolley, then routes to login, a refusal dialog, an out-of-stock message or
 * CommitUserInfoActivity. Login and commit results come back through onActivityResult, and
 * onDestroy clears the trolley.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol391;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.Production;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.ShopTrolley;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.common.WebViewLocalActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class FC_2520_FreeTryApply extends ResourceDownloaderBaseActivity
        implements WinProtocolBase.onResultCallback {

    /** activity上下文 */
    private Activity mContext;

    /** 用户信息管理类 */
    private UserManager mUserMgr;

    /** 产品购物车 */
    private ShopTrolley mShopTrolley;

    /** 产品图片 */
    private ImageView mFreeTryProductImage;

    /** 产品描述 */
    private TextView mProductionDescription;

    /** 活动结束时间 */
    private TextView mActivityEndDate;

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
     * Request codes continue the WEIBO_BASE offsets: 25 for Weibo authorisation, 26 for the commit
     * screen and 27 for login, which lets onActivityResult tell the three apart.
     */
    private static final int WEIBO_REQ_CODE = WEIBO_BASE + 5;

    /** 标题 */
    private String mTitle;

    // 试用数量
    private TextView mRestNum;

    // 提交申请
    private static final int APPLY_REQ_CODE = WEIBO_BASE + 6;
    private static final int LOGIN_REQUEST = WEIBO_BASE + 7;
    private Button mApplyClick;
    /**
     * Created only when the product has a non-empty SAP code, so this field can stay null.
     * onDestroy checks for that.
     */
    private WinProtocol391 mWinProtocol391;
    /**
     * Remaining quantity reported by protocol 391. It stays 0 until a successful answer arrives,
     * and while it is 0 no path enables the apply button.
     */
    private int mProductQuantityFrom391 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.acvt_mmbr_free_try_apply_layout);

        mContext = this;
        mFreeTryProductImage = (ImageView) findViewById(R.id.image);
        mProductionDescription = (TextView) findViewById(R.id.apply_product_description);
        mActivityEndDate = (TextView) findViewById(R.id.activity_end_date);

        mRestNum = (TextView) findViewById(R.id.ft_rest_num);
        mRestNum.setText(getString(R.string.member_try_init));

        mUserMgr = UserManager.getUserManager(mContext);
        mShopTrolley = ShopTrolley.getInstance();

        mTitle = getString(R.string.member_free_try);

        // 初始化Pfc
        mFcCode = "FC_2520";

        // mFcCode is set before this call because the same code is used as the page id and as the
        // pfc extra for the login and commit screens.
        setPageId(mFcCode);

        // 初始化申请按钮
        mApplyClick = (Button) findViewById(R.id.btn_apply);
        mApplyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动点击数加1
                WinStatUtils.AddClickEvent(mContext, "FC-2520-Apply",
                                           AppUtils.getStringByName(FC_2520_FreeTryApply.this,
                                                                    "FC-2520-Apply"));
                onApplyClicked(mTitle);
            }
        });
        // Stays disabled until updateRestProductNum or a successful login finds the product still
        // in stock.
        mApplyClick.setEnabled(false);

        Button btn = (Button) findViewById(R.id.btn_try_rule);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动点击数加1
                WinStatUtils.AddClickEvent(mContext, "FC-2520-TryRule",
                                           AppUtils.getStringByName(FC_2520_FreeTryApply.this,
                                                                    "FC-2520-TryRule"));
                Intent intent = new Intent(mContext, WebViewLocalActivity.class);
                intent.putExtra("type", "free_try");
                NaviEngine.doJumpForward(mContext, intent);
            }
        });

        initTitleBar();
    }

    /**
     * Decides whether the current user may apply again, using the saved string set under
     * set_button_freetry_disable. An empty set allows it. Otherwise the entry that contains the
     * user's mobile number gives the month of the earlier application, and at least three months
     * must have passed since then.
     */
    private boolean freeTryBtnClickAble() {
        @SuppressWarnings("unchecked")
        Set<String> freeTrySet = SharedPreferenceUtils.getStringSetValue(mContext, "set_button_freetry_disable");
        boolean isClickAble = false;
        if (freeTrySet.isEmpty()) {
            isClickAble = true;
        } else {
            String mobileNum = "";
            if (UserManager.getUserManager(mContext).isLogin()) {
                mobileNum = UserManager.getUserManager(mContext).getUserInfo().getMobileNum();
            }

            Boolean isExist = false;
            String freeTryInfo = "";
            Iterator it = freeTrySet.iterator();
            while (it.hasNext()) {
                String str = (String)it.next();
                // Every entry is checked, so if several entries contain the number, the last one
                // visited is used. The order in which a Set is iterated is not defined.
                if (str.contains(mobileNum)) {
                    isExist = true;
                    freeTryInfo = str;
                }
            }

            if (!isExist) {
                isClickAble = true;
            } else {
                // The year is the text before File.separator and the month is the text between it
                // and File.pathSeparator. If either separator is missing, indexOf returns -1 and
                // substring throws.
                int index = freeTryInfo.indexOf(File.separator);
                int indexEnd = freeTryInfo.indexOf(File.pathSeparator);

                // 之前申请的时间
                int year = Integer.valueOf(freeTryInfo.substring(0, index));
                int month = Integer.valueOf(freeTryInfo.substring(index + 1, indexEnd));

                // 三个月以内
                Calendar c = Calendar.getInstance();

                int year_now = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to get a month from 1 to 12.
                int month_now = c.get(Calendar.MONTH) + 1; // 获取当前月份

                if (year_now > year) {
                    // 跨年
                    int monthleft = 12 - month; // 以年为单位计算 12个月
                    // Across a year boundary, the months left in the stored year are added to the
                    // current month. For example, stored month 11 and current month 2 give 1 + 2 =
                    // 3, which allows applying, while current month 1 gives 2, which does not.
                    if (monthleft + month_now >= 3) {
                        isClickAble = true;
                    } else {
                        isClickAble = false;
                    }
                } else if (year_now == year) {
                    // 同一年
                    if (month_now - month >= 3) {
                        // Same-year example: stored month 5 and current month 8 give 8 − 5 = 3 and
                        // reach this line. Current month 7 gives 2 and goes to the else branch.
                        isClickAble = true;
                    } else {
                        isClickAble = false;
                    }
                } else {
                    // A stored year later than the current one blocks applying and shows a short
                    // toast.
                    isClickAble = false;
                    Toast.makeText(mContext, getString(R.string.member_info_set_birthday), Toast.LENGTH_SHORT).show();
                }
            }
        }

        return isClickAble;

    }
    /**
     * The product goes into the shared trolley before any check, so it stays there on every path,
     * including login and refusals, until onDestroy clears it. A logged-out user always goes to
     * login first. A vip product then requires a VIP Member user, and a normal product refuses VIP
     * Member users. An allowed user with stock continues to the commit screen.
     */
    private void onApplyClicked(String title) {

        ResourceObjData resObjData = mResObj.getResData();
        String productId = resObjData.getSapCode();
        String companyId = resObjData.getSerialDesc();

        Production production = new Production(productId);

        // 设置产品类型 1-表示换购 2-表示试用品
        production.setProductionType(2);
        mShopTrolley.addProduction(production);

        // The commit screen receives the title, type 1, the serial description as campaignid, and
        // this page's code as pfc.
        Intent intentCommit = new Intent(this, CommitUserInfoActivity.class);
        intentCommit.putExtra("title", title);
        intentCommit.putExtra("type", 1);
        intentCommit.putExtra("campaignid", companyId);
        intentCommit.putExtra("pfc", mFcCode);
        if (isVipUser() == true) {
            // VIP
            if (!mUserMgr.isLogin()) {
                // 未登录
                Intent intent4 = new Intent(this, FC_2132_Login.class);
                intent4.putExtra("pfc", mFcCode);
                // Started for a result so that onActivityResult can re-check the apply button
                // after login. The application itself is not resumed, so the user must tap again.
                NaviEngine.doJumpForwardWithResult(mContext,
                                                   intent4, LOGIN_REQUEST);

            } else {
                // Exact, case-sensitive match on VIP Member. Any other customer type counts as not
                // VIP.
                if (mUserMgr.getUserInfo().getCustomerType().equals("VIP Member")) {
                    // 已登录
                    if (mProductQuantityFrom391 == 0) {
                        // 产品数量为0 提示并返回
                        DialogUtils.showMsgDialog(getString(R.string.member_try_end), mContext);
                      
                    } else {
                        // Started with APPLY_REQ_CODE so that a RESULT_OK from the commit screen
                        // also closes this page.
                        NaviEngine.doJumpForwardWithResult(mContext,
                                                           intentCommit, APPLY_REQ_CODE);
                    }
                } else {
                    // 不是 VIP
                    showMessageDialog(getString(R.string.member_try_not_vip_hint));
                }
            }
        } else {
            // 普通会员

            if (!mUserMgr.isLogin()) {
                // 未登录
                Intent intent4 = new Intent(this, FC_2132_Login.class);
                intent4.putExtra("pfc", mFcCode);
                NaviEngine.doJumpForwardWithResult(mContext,
                                                   intent4, LOGIN_REQUEST);
            } else {
                if (mUserMgr.getUserInfo().getCustomerType().equals("VIP Member")) {
                    // VIP不能申请
                    showMessageDialog(getString(R.string.member_try_not_normal_hint));
                } else {
                    // 已登录
                    if (mProductQuantityFrom391 == 0) {
                        // 产品数量为0 提示并返回
                        DialogUtils.showMsgDialog(getString(R.string.member_try_end), mContext);
                      
                    } else {
                        // 普通会员申请
                        NaviEngine.doJumpForwardWithResult(mContext,
                                                           intentCommit, APPLY_REQ_CODE);
                    }
                }
            }
        }

    }

    /**
     * 
     * 不是vip以及vip没有登录时弹窗提醒
     * 
     * 
     */
    private void showMessageDialog(String message) {
        if (message == null) {
            message = getString(R.string.member_try_not_vip_hint);
        }
        final WinCrmDialog dialog = new WinCrmDialog(this, 1);
        dialog.setMessage(message);
        // Confirming the dialog also leaves this page, so after a refusal the user goes back to
        // the previous screen.
        dialog.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NaviEngine.doJumpBack(mContext); 
            }
        });

        dialog.show();
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) this.findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);

            }
        };

        titlebarview.setBackListener(listener);

    }

    /**
     * The switch only handles the Weibo authorisation result. LOGIN_REQUEST and APPLY_REQ_CODE
     * fall to its default and are handled by the checks after it.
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

        // After a successful login, the button is recomputed with the same rule
        // updateRestProductNum applies to a logged-in user, including freeTryBtnClickAble for the
        // now-known mobile number.
        if (LOGIN_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {
            if (mProductQuantityFrom391 > 0 && freeTryBtnClickAble()) {
                mApplyClick.setEnabled(true);
            } else {
                mApplyClick.setEnabled(false);
            }
        }

        if (APPLY_REQ_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            //成功提交申请后返回到上一页面
            NaviEngine.doJumpBack(mContext);
        }


    }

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
     * Posts the Weibo text with the stored token. Each callback only sends an ACTION_ISSUE_WEIBO
     * message, with the outcome code in arg1 and the exception message or response in obj. If
     * there is no token, the auth-failure code is sent and no request is made.
     */
    private void shareWeibo() {
        showProgressDialog(getParent(),
                           AwardInfoUtils.getWeiboSharingMessage());

        Oauth2AccessToken accessToken = WeiboHelper.getAccessToken(getParent());
        if (accessToken != null) {
            StatusesAPI statusAPI = new StatusesAPI(accessToken);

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
            Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                                                       ISSUE_WEIBO_ERR, 0,
                                                       getString(R.string.weibo_auth_fail));
            mUpdateHandler.sendMessage(msg);
        }
    }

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
        try {
            hideProgressDialog();
            // Builds the result dialog on the parent activity. Any exception here is printed and
            // not passed back into the handler.
            final WinCrmDialog dlg = new WinCrmDialog(getParent());
            if (ISSUE_WEIBO_OK == weibocode) {
                dlg.setMessage(getParent().getResources()
                        .getString(R.string.share_by_weibo_success));
            } else {
                // desc is passed as a format argument to the share_by_weibo_fail string, not
                // appended to it.
                dlg.setMessage(getParent().getResources()
                        .getString(R.string.share_by_weibo_fail,desc));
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

    /**
     * 是否为VIP资格
     */
    private boolean isVipUser() {
        // Only a product code exactly equal to vip marks the product as VIP-only. A null code
        // counts as a normal product.
        ResourceObjData resObjData = mResObj.getResData();
        String vip = resObjData.getProductCode();
        if (vip == null) {
            return false;
        }

        return vip.equals("vip") ? true : false;
    }

    @Override
    protected void onUnhandledMessage(Message msg) {
        switch (msg.what) {
            // arg1 holds response.mError from onProtocolResult. Only an error code of 0 updates
            // the quantity, so a failed request leaves the earlier value in place.
            case 391:
                if (msg.arg1 == 0) {
                    // 成功
                    mProductQuantityFrom391 = mWinProtocol391.getProductQuantity();
                    updateRestProductNum(mProductQuantityFrom391);
                }
                break;
            case ACTION_ISSUE_WEIBO:
                //分享微博
                onEndIssueWeibo(msg.arg1, (String) msg.obj);
                break;

            default:
                break;

        }

    }

    @Override
    public void updateCurrentView() {
        ResourceObjData resObjData = mResObj.getResData();
        // Null until the image has loaded, in which case the picture is left unchanged. The two
        // text fields are set on every call.
        Bitmap bmp = getLoadedBitmap(mResObj, 100);
        if (bmp != null) {
            mFreeTryProductImage.setImageBitmap(bmp);
        }

        mProductionDescription.setText(resObjData.getLongDesc());
        mActivityEndDate.setText(resObjData.getGuide());

    }

    /**
     * Reads mProductQuantityFrom391 rather than the quantity parameter; at its only call site both
     * hold the same value. A logged-in user needs stock and a passing freeTryBtnClickAble. For a
     * logged-out user, stock alone enables the button so that a click leads to login, and with no
     * stock the button is left as it was.
     */
    private void updateRestProductNum(int quantity) {

        int logcalquantity = mProductQuantityFrom391;
        mRestNum.setText(getString(R.string.member_try_rest_num, logcalquantity));

        Boolean userIsLogin = mUserMgr.isLogin();
        if (userIsLogin) {
            if (mProductQuantityFrom391 > 0 && freeTryBtnClickAble()) {
                mApplyClick.setEnabled(true);
            } else {
                mApplyClick.setEnabled(false);
            }
        } else {
            if (mProductQuantityFrom391 > 0) {
                mApplyClick.setEnabled(true);
            }
        }
    }

    @Override
    public void onProtocolResult(int type, Response response, String message) {
        // Only forwards the result to the UI handler: what is the protocol type, arg1 is the
        // response error code and obj is the message. All view changes happen in
        // onUnhandledMessage.
        Message msg = mUpdateHandler.obtainMessage(type);
        msg.arg1 = response.mError;
        msg.obj = message;
        mUpdateHandler.sendMessage(msg);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The trolley is a shared instance, so the trial product added in onApplyClicked is
        // removed when this page is destroyed.
        mShopTrolley.clear();

        if (mWinProtocol391 != null) {
            mWinProtocol391.removeCallback();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {

        // The quantity request is sent only for a non-null, non-empty SAP code. Without one,
        // mWinProtocol391 stays null and the quantity stays 0, so the apply button is never
        // enabled.
        String productId = mResObj.getResData().getSapCode();
        if (productId != null && !productId.equals("")) {
            mWinProtocol391 = new WinProtocol391(mContext, productId);
            // The callback is set before sendRequest so that the answer reaches onProtocolResult.
            mWinProtocol391.setCallback(this);
            mWinProtocol391.sendRequest();
        }

        // 设置图片大小 - 根据屏幕设置图片的大小 - 1/2屏幕
        setImageWidth(mScreenWidth / 2);

        // 加载图片
        loadImage();

    }
}
