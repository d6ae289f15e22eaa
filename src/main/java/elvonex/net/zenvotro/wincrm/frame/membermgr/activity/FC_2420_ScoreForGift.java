/*
 * Shows a list of gifts from a downloaded resource object and lets the member pick gifts to pay
 * for with points. Picks are kept in the shared ShopTrolley singleton. After loading,
 * updateCurrentView builds one row per child through createView. Tapping a row goes through
 * updateSelect, which checks points and toggles checkboxes. The checkbox listener then adds or
 * removes the product in the trolley and refreshes the exchange bar. The exchange button validates
 * the trolley with verifyProductSelector and then opens CommitUserInfoActivity for a result; Weibo
 * share outcomes come back as handler messages and are shown in a dialog by onUnhandledMessage.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.Production;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.ShopTrolley;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;

public class FC_2420_ScoreForGift extends ResourceDownloaderBaseActivity {
    
    /**
     * showCheckResult maps every code except SELECT_OK to a message dialog; verifyProductSelector
     * returns SELECT_OK, SELECT_NONE or SELECT_DIFF_COUNT.
     */
    private static final int SELECT_OK = 0;
    private static final int SELECT_NONE = 1;
    private static final int SELECT_DIFF_COUNT = 2;
    private static final int SELECT_HAS_MORE_LESS_7800_PRODUCT = 3;
    
    /**
     * Message what-code that onUnhandledMessage answers by navigating back.
     */
    private static final int QUIT_NOW = 100;
    
    /**
     * has toast showed or not
     */
    private boolean mToastShowed = false;
    
    /**
     * Assigned in initExchangeBar, which onResume calls only when login is needed before loading
     * and the user is logged in; updateExchngeBar dereferences it.
     */
    private ExchangeBarView mExchangebar;
    
    private ShopTrolley mShopTrolley;
    
    private Activity mContext;
    
    /**
     * Read from the launching bundle under SCORE, and stays 0 when there is no intent. It picks
     * the name width and titles in createView, and verifyProductSelector accepts any non-empty
     * trolley when it equals 3800.
     */
    private float mParentScore;
    
    protected static final String SCORE = "score";
    /*-------------------------------------------------------------*/
    public static boolean SUPPORT_WEIBO_SHARE = true;
    
    /**
     * ACTION_ISSUE_WEIBO is used as the message what-code, while the ISSUE_WEIBO_* values travel
     * in arg1 to tell onEndIssueWeibo the outcome; all four are offsets 21 to 24 from the base,
     * distinct from QUIT_NOW.
     */
    private static final int WEIBO_BASE = 20;
    
    private static final int ISSUE_WEIBO_IO_EXCEPTION = WEIBO_BASE + 1;
    
    private static final int ISSUE_WEIBO_ERR = WEIBO_BASE + 2;
    
    private static final int ISSUE_WEIBO_OK = WEIBO_BASE + 3;
    
    private static final int ACTION_ISSUE_WEIBO = WEIBO_BASE + 4;
    
    /**
     * Request codes told apart in onActivityResult: an OK result for WEIBO_REQ_CODE starts
     * shareWeibo, and an OK result for EXCHANGE_REQ_CODE leaves this page.
     */
    private static final int WEIBO_REQ_CODE = 25;
    
    private static final int EXCHANGE_REQ_CODE = 26;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_mmbr_2420_score_for_gift_layout);
        doInit();
    }
    
    /**
     * Sets the page code, reads the parent score, takes the trolley singleton and asks the base
     * loader to require login and skip its cache.
     */
    public void doInit() {
        mContext = this;
        mFcCode = "FC_2420"; // initialize FC code
        setPageId(mFcCode);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getBundleExtra("bundledata");
            mParentScore = data.getFloat(SCORE);
        }
        mShopTrolley = ShopTrolley.getInstance();
        setLoginBeforeLoading(true);
        setUseCache(false);
    }
    
    /**
     * Remaining points are the user's total minus the trolley's summed score; for example, 10000
     * total with one 3800-point gift picked shows 6200.
     */
    public void updateExchngeBar() {
        int totalPoint = mUserMgr.getUserInfo().getTotalPoints();
        int score = totalPoint - mShopTrolley.computeProductionTotalScore();
        mExchangebar.setTitle(score);
    }
    
    public void initExchangeBar() {
        mExchangebar = (ExchangeBarView) findViewById(R.id.exchange_bar);
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(mContext, "FC-2420-ExchangeNow", AppUtils
                        .getStringByName(mContext, "FC-2420-ExchangeNow"));
                // Only the trolley's composition is checked here, because points were already
                // checked in updateSelect when each row was picked.
                int check = verifyProductSelector();
                if (check == SELECT_OK) {
                    Intent intent = new Intent(mContext, CommitUserInfoActivity.class);
                    intent.putExtra(CommitUserInfoActivity.TITLE, getString(R.string.member_score_for_gift));
                    intent.putExtra(CommitUserInfoActivity.TYPE, CommitUserInfoActivity.SCORE_EXCHANGE);
                    intent.putExtra(CommitUserInfoActivity.CAMPAIGNID, "");
                    // Started for a result with EXCHANGE_REQ_CODE so that onActivityResult can
                    // close this page once the exchange is committed.
                    NaviEngine.doJumpForwardWithResult(mContext, intent, EXCHANGE_REQ_CODE);
                } else {
                    showCheckResult(check);
                }
            }
        };
        mExchangebar.setExchangeBtnListener(listener);
        updateExchngeBar();
    }
    
    @Override
    protected void initTitleBar(ResourceObjTitle title) {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        if (titlebarview != null) {
            if (title.getCenterTitle() != null) {
                titlebarview.setTitle(title.getCenterTitle());
            }
            String lefttitle = title.getLeftTitle();
            if (lefttitle != null && !lefttitle.equals("")) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShopTrolley.clear();
                        NaviEngine.doJumpBack(mContext);
                    }
                };
                titlebarview.setBackListener(listener);
                titlebarview.setBackTitle(getString(R.string.cancel));
                titlebarview.setBackBtnVisiable(View.VISIBLE);
            } else {
                titlebarview.setBackBtnVisiable(View.INVISIBLE);
            }
        }
    }
    
    /**
     * SELECT_OK and unknown codes show nothing.
     */
    public void showCheckResult(int result) {
        switch (result) {
            case SELECT_NONE:
                DialogUtils.showMsgDialog(getString(R.string.member_gift_select_hint), this);
                break;
            case SELECT_DIFF_COUNT:
                DialogUtils.showMsgDialog(getString(R.string.member_select_diff_count), this);
                break;
            case SELECT_HAS_MORE_LESS_7800_PRODUCT:
                DialogUtils.showMsgDialog(getString(R.string.member_one_less_7800), this);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The bar is rebuilt on every resume, so the remaining points are recomputed from the
        // current user info and trolley.
        if (mNeedLoginBeforeLoading && mUserMgr.isLogin()) {
            initExchangeBar();
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The two request codes differ, so at most one of these branches acts.
        if (WEIBO_REQ_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                shareWeibo();
            } else {
                // A refused authorisation is reported through the same handler message as a failed
                // share, so onEndIssueWeibo shows the failure dialog.
                Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0,
                        getString(R.string.weibo_auth_fail));
                mUpdateHandler.sendMessage(msg);
            }
        }
        if (EXCHANGE_REQ_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                NaviEngine.doJumpBack(mContext);
            }
        }
    }
    
    private void shareContent() {
        // Builds a generic send intent carrying the share text and wraps it in a chooser titled
        // with the app name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_by_weibo));
        intent.putExtra(Intent.EXTRA_TEXT, getWeiboShareMessage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NaviEngine.doJumpForward(mContext, Intent.createChooser(intent, getString(R.string.app_name)));
    }
    
    /**
     * Shows a progress dialog, then posts the share text as a status update with the stored token.
     * Each listener callback only posts ACTION_ISSUE_WEIBO, with the outcome in arg1 and the text
     * in obj, so the dialog is built in onUnhandledMessage and not inside the callback.
     */
    private void shareWeibo() {
        showProgressDialog(this.getParent(), AwardInfoUtils.getWeiboSharingMessage());
        Oauth2AccessToken token = WeiboHelper.getAccessToken(getParent());
        if (token != null) {
            StatusesAPI statusAPI = new StatusesAPI(token);
            statusAPI.update(getWeiboShareMessage(), "000.00000", "000.00000", new RequestListener() {
                @Override
                public void onIOException(IOException ioException) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,
                            ISSUE_WEIBO_IO_EXCEPTION, 0, ioException.getMessage());
                    mUpdateHandler.sendMessage(msg);
                }
                
                @Override
                public void onError(WeiboException weiboException) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0,
                            weiboException.getMessage());
                    mUpdateHandler.sendMessage(msg);
                }
                
                @Override
                public void onComplete(String response) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_OK, 0,
                            response);
                    mUpdateHandler.sendMessage(msg);
                }
            });
        } else {
            // Without a token, no request is sent, and the failure message still reaches
            // onEndIssueWeibo, which hides the progress dialog.
            Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0,
                    getString(R.string.weibo_auth_fail));
            mUpdateHandler.sendMessage(msg);
        }
    }
    
    private String getWeiboShareMessage() {
        return WeiboHelper.getContent(this, WeiboConstant.DEFAULT_CONTENT_TYPE);
    }
    
    /**
     * Back is consumed: it clears the trolley and navigates back, as the cancel button does, and
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                mShopTrolley.clear();
                NaviEngine.doJumpBack(mContext);
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return handled;
    }
    
    /**
     * Get current gift image
     * @param pos gift position
     * @return bitmap for LoadedImage
     */
    public Bitmap getLoadedImage(int pos) {
        // The URL comes from the child at pos and mLoadImageType and is then looked up in the
        // loader; createView leaves the image view as it is when the result is null.
        String uri = getResourceImageLoader().getImageUrl(mResObj.getAllChilds()
                .get(pos), mLoadImageType);
        return getResourceImageLoader().getLoadedImage(uri);
    }
    
    /**
     * Inflates one gift row for the child at position, sets its title, image and checkbox, and
     * wires row taps to updateSelect.
     */
    private View createView(final ResourceObject data, final int position) {
        View result = LayoutInflater.from(mContext).inflate(
                R.layout.acvt_mmbr_score_for_gift_detail_layout, null);
        
        // init name TextView
        TextView tv = (TextView) result.findViewById(R.id.product_name);
        // Names get three fifths of the screen width when the parent score is below 7800 and half
        // otherwise; a 1080 px screen gives 648 or 540.
        if (mParentScore < 7800) {
            tv.setMaxWidth(mScreenWidth * 3 / 5);
        } else {
            tv.setMaxWidth(mScreenWidth / 2);
        }
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        // Above 3800, only rows priced exactly 3800 get titles by position, first hint at 0 and
        // the or-title elsewhere, and all other rows get the must-select text. For example, with
        // parent 7800 and prices 3800, 3800, 4000 at positions 0 to 2, the titles are first hint,
        // or-title, must-select. At or below 3800, every row is titled by position.
        if (mParentScore > 3800) {
            if (data.getResData().getPrice() == 3800) {
                if (position == 0) {
                    tv.setText(R.string.member_score_detail_first_hint);
                } else {
                    tv.setText(R.string.member_score_gift_title_or);
                }
            } else {
                tv.setText(getString(R.string.member_must_select_info));
            }
        } else {
            if (position == 0) {
                tv.setText(R.string.member_score_detail_first_hint);
            } else {
                tv.setText(R.string.member_score_gift_title_or);
            }
        }
        
        // init imagview image
        ImageView imgview = (ImageView) result.findViewById(R.id.image);
        Bitmap bmp = getLoadedImage(position);
        if (bmp != null) {
            imgview.setImageBitmap(bmp);
        }
        
        // init quantity
        final CheckBox selectCount = (CheckBox) result.findViewById(R.id.select_count);
        // The tag carries the row index so the listener can look up its child in mResObj.
        selectCount.setTag(position);
        // Only rows in stock get a listener; out-of-stock rows hide the box and show the
        // stop-exchange text in red.
        if (data.getResData().getQuantity() > 0) {
            selectCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    
                    // This listener is the one place where rows change the trolley. Checking adds
                    // a Production keyed by SAP code, holding the price and the price cast to int
                    // as its score (3800.5 gives 3800). Unchecking reduces that id.
                    int pos = (Integer) buttonView.getTag();
                    ResourceObject data = mResObj.getChild(pos);
                    float price = data.getResData().getPrice();
                    int score = (int) data.getResData().getPrice();
                    String productionId = data.getResData().getSapCode();
                    Production production = new Production(productionId);
                    production.setProductionUnitPrice(price);
                    production.setProductionScore(score);
                    if (isChecked) {
                        mShopTrolley.addProduction(production);
                    } else {
                        mShopTrolley.reduceProduction(productionId);
                    }
                    updateExchngeBar();
                }
            });
        } else {
            selectCount.setVisibility(View.INVISIBLE);
            TextView tv2 = (TextView) result.findViewById(R.id.select_hint);
            tv2.setText(getString(R.string.member_score_for_gift_stop_exchange));
            tv2.setTextColor(android.graphics.Color.RED);
        }
        
        // Because the box is not clickable, it changes only through the row tap code below, never
        // by a direct tap.
        selectCount.setClickable(false);
        
        // Fleet members get a disabled box and no row listener, so they cannot pick gifts here.
        if (isFleetMember()) {
            selectCount.setEnabled(false);
        } else {
            result.setTag(position);
            result.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // An unchecked row goes through the point and same-price checks in
                    // updateSelect; a checked row is simply unchecked, and its listener removes it
                    // from the trolley.
                    if (data.getResData().getQuantity() >= 1) {
                        boolean checked = selectCount.isChecked();
                        if (!checked) {
                            int pos = (Integer) v.getTag();
                            updateSelect(pos);
                        } else {
                            selectCount.setChecked(checked ? false : true);
                        }
                    }
                }
            });
        }
        
        // Refreshed per row, and again by updateCurrentView after all rows are added.
        updateExchngeBar();
        
        return result;
    }
    
    /**
     * Runs two passes over the rows, which match mResObj children by index as updateCurrentView
     * adds them. The first pass works out the extra points needed. The picked row adds its price,
     * minus 3800 when its price is above 3800. Every other checked row of the same price subtracts
     * its price, since the second pass will uncheck it.
     */
    public void updateSelect(int pos) {
        final int totalPoint = mUserMgr.getUserInfo().getTotalPoints();
        int usedPoint = mShopTrolley.computeProductionTotalScore();
        float selectedPoint = mResObj.getChild(pos).getResData().getPrice();
        float needPoint = 0;
        LinearLayout container = (LinearLayout) findViewById(R.id.view_container);
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            ResourceObjData resObjData = mResObj.getChild(i).getResData();
            CheckBox cb = (CheckBox) view.findViewById(R.id.select_count);
            // A row without a checkbox ends the method; in the first pass this happens before any
            // box changes.
            if (cb == null) {
                return;
            }
            if (pos == i) {
                needPoint += resObjData.getPrice();
                if (resObjData.getPrice() > 3800) {
                    needPoint -= 3800;
                }
            } else {
                if (cb.isChecked()) {
                    if (selectedPoint == resObjData.getPrice()) {
                        needPoint -= resObjData.getPrice();
                    }
                }
            }
        }
        // For example, with total 10000, used 3800 from checked row A priced 3800, and picked row
        // B also priced 3800: need is 3800 - 3800 = 0, so 3800 + 0 ≤ 10000 passes. With nothing
        // checked, picking a 7800 row needs 4000. When over budget, only the dialog is shown.
        if (usedPoint + needPoint > totalPoint) {
            DialogUtils.showMsgDialog(getString(R.string.member_score_not_enough), mContext);
            return;
        }
        // Second pass: checks the picked row and unchecks other checked rows of the same price.
        // Each setChecked fires the row listener, which updates the trolley and the bar, so in the
        // example above A is swapped for B.
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            ResourceObjData resObjData = mResObj.getChild(i).getResData();
            CheckBox cb = (CheckBox) view.findViewById(R.id.select_count);
            if (cb == null) {
                return;
            }
            if (pos == i) {
                cb.setChecked(true);
            } else {
                if (cb.isChecked()) {
                    if (selectedPoint == resObjData.getPrice()) {
                        cb.setChecked(false);
                    }
                }
            }
        }
    }
    
    /**
     * verify whether each submit product is right or not
     * @return SELECT_OK, SELECT_NONE or SELECT_DIFF_COUNT
     */
    private int verifyProductSelector() {
        // An empty or null trolley gives SELECT_NONE, and a parent score of exactly 3800 accepts
        // any content. Otherwise, the count of items priced exactly 3800 must equal the count of
        // all other items. One 3800 plus one 4000 gives 1 == 1 and passes; two 3800 plus one 4000
        // gives SELECT_DIFF_COUNT.
        int ret = SELECT_OK;
        int base = 0;
        int current = 0;
        ArrayList<Production> products = mShopTrolley.getProductions();
        if (products != null && products.size() != 0) {
            if (mParentScore == 3800) {
                return SELECT_OK;
            } else {
                for (int index = 0; index < products.size(); index++) {
                    Production pDesc = products.get(index);
                    if (pDesc.getProductionUnitPrice() == 3800) {
                        base += pDesc.getProductionCount();
                        
                    } else {
                        current += pDesc.getProductionCount();
                    }
                }
                ret = base == current ? SELECT_OK : SELECT_DIFF_COUNT;
            }
        } else {
            ret = SELECT_NONE;
        }
        
        return ret;
    }
    
    /**
     * Hides the progress dialog, then shows a dialog with the success text or the failure text
     * with desc filled in. Any exception while building the dialog is printed and swallowed.
     */
    private void onEndIssueWeibo(int weibocode, String desc) {
        try {
            hideProgressDialog();
            final WinCrmDialog dlg = new WinCrmDialog(getParent());
            if (ISSUE_WEIBO_OK == weibocode) {
                dlg.setMessage(getParent().getResources().getString(R.string.share_by_weibo_success));
            } else {
                dlg.setMessage(getParent().getResources().getString(R.string.share_by_weibo_fail_for_reason,
                        desc));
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
        switch (msg.what) {
            case ACTION_ISSUE_WEIBO: {
                onEndIssueWeibo(msg.arg1, (String) msg.obj);
                break;
            }
            case QUIT_NOW: {
                NaviEngine.doJumpBack(mContext);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Case-sensitive exact match on the customer type; a null type counts as not a fleet member.
     */
    private boolean isFleetMember() {
        String vip = mUserMgr.getUserInfo().getCustomerType();
        return vip == null ? false : vip.equals("Fleet Member");
    }
    
    @Override
    public void updateCurrentView() {
        LinearLayout container = (LinearLayout) findViewById(R.id.view_container);
        container.removeAllViews();
        if (isFleetMember() && !mToastShowed) {
            mToastShowed = true;
            Toast.makeText(mContext, getString(R.string.member_score_for_gift_fleet_hint),
                    Toast.LENGTH_SHORT).show();
        }
        for (int i = 0; i < mResObj.getAllChilds().size(); i++) {
            container.addView(createView(mResObj.getChild(i), i));
        }
        updateExchngeBar();
    }
    
    @Override
    protected void onResourceDownloadSuccess() {
        setImageLoaderOptions();
        loadAllChildsImage();
    }
    
    private void setImageLoaderOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).build();
        setImageLoaderOptions(options);
    }
    
}
