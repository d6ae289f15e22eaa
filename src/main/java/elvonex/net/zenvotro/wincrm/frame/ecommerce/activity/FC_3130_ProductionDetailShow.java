/*
 * Shows one product's picture at half screen width, with its name, price and spec, plus a strip of
 * recommended products. After the resource downloads, onResourceDownloadSuccess loads the picture,
 * shows the buy button when a Tmall URL exists (disabled while Taobao keys are missing) and
 * requests protocol 381. The 381 callback posts LOAD_RECOMMEMD_PRODUCTS to download recommendation
 * images, which then fill RecommendPrductView, and it also calls requestTaoBaoInfo, whose protocol
 * 129 result stores the keys and enables the button. A buy click opens login when no user is
 * logged in, and otherwise the Tmall URL through ACTION_VIEW. A new intent with the auth callback
 * action binds the Taobao nick and opens a web view; any other new intent reloads the resource.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol129;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol381;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.RecommendProducts;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageDownloader;
import elvonex.net.zenvotro.wincrm.component.taobao.TaoBaoAuthActivity;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

/**
 * onProtocolResult receives both the 381 and the 129 responses and tells them apart by respid.
 */
@SuppressLint("NewApi")
public class FC_3130_ProductionDetailShow extends
        ResourceDownloaderBaseActivity implements WinProtocolBase.onResultCallback {
    /**
     * The message code posted to mUpdateHandler once recommendations are parsed and handled in
     * onUnhandledMessage.
     */
    private static final int LOAD_RECOMMEMD_PRODUCTS = 10;
    /**
     * Request code for the login screen; onActivityResult here only calls super, so nothing else
     * acts on it.
     */
    private final static int REQUEST_CODE_LOGIN = 1;// 登录

    private ImageView mProdPic;
    private TextView mProdName;
    private TextView mProdPrices;
    private TextView mProdSpec;
    private RecommendPrductView mRecommendPrductView;
    private ResourceImageDownloader mImgDownloader;
    private ImageDownloaderListener mImageDownloaderListener;
    private WinProtocol381 mRequestRecommendProtocal = null;
    /**
     * Stays null until a 381 response succeeds; loadAllRecommendProductImages and the download
     * listener read it.
     */
    private RecommendProducts mRecommendProducts;
    private Button mProdBuy;
    private Context mContext;
    /**
     * Sent only when hasTaobaoKeys is false; after a successful response its getters supply the
     * key and secret.
     */
    private WinProtocol129 mRequestTaoBoninfoProtocal;

    private UserManager mUserMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_prod_fc_3130_product_detail_layout);
        mContext = this;

        mProdPic = (ImageView) findViewById(R.id.prod_pics);
        mProdName = (TextView) findViewById(R.id.prod_name);
        mProdPrices = (TextView) findViewById(R.id.prod_price);
        mProdSpec = (TextView) findViewById(R.id.prod_spec);
        mRecommendPrductView = (RecommendPrductView) findViewById(R.id.prod_recommends);
        mProdBuy = (Button) findViewById(R.id.prod_buy);
        mRequestRecommendProtocal = new WinProtocol381(mContext,
                mTreeCode);
        mImgDownloader = new ResourceImageDownloader(mContext);
        mImageDownloaderListener = new ImageDownloaderListener();
        mImgDownloader.setListener(mImageDownloaderListener);

        mUserMgr = UserManager.getUserManager(mContext);

        mProdBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBuyClick();

            }

        });
        // Hidden until onResourceDownloadSuccess finds a non-empty Tmall URL.
        mProdBuy.setVisibility(View.INVISIBLE);
        mRequestTaoBoninfoProtocal = new WinProtocol129(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // On the auth callback the nick is bound to the current user's id and the web view opens
        // without waiting, since the bind result is only logged.
        if ("elvonex.net.zenvotro.wincrm.ACTION_TOP_AUTH_CBK".equals(action)) {
            LOG.D(TAG, "Auth success!!");
            if (intent != null) {
                String customId = mUserMgr.getUserInfo().getId();
                String nickName = intent.getStringExtra("sub_taobao_user_nick");
                mUserMgr.bindTaobaoAccount(customId, nickName,
                        mBindRequestListener);
            }
            gotoBuyer();
        } else {
            // Any other new intent reloads the resource for mTreeCode.
            renewResLoader(mTreeCode);
        }
    }

    /**
     * Opens WebContentActivity with the Tmall URL as "contentdir" and "islocal" false; a null URL
     * just omits "contentdir".
     */
    private void gotoBuyer() {
        Intent intent = new Intent(mContext, WebContentActivity.class);
        Bundle bundle = new Bundle();
        Log.i(TAG, "open webview");
        String url = mResObj.getResData().getTmallUrl();
        Log.i("url", url);
        if (url != null) {
            bundle.putString("contentdir", url);
        }
        bundle.putBoolean("islocal", false);
        intent.putExtras(bundle);
        NaviEngine.doJumpForward((Activity) mContext, intent);
    }

    private UserManager.IRequestListener mBindRequestListener = new UserManager.IRequestListener() {

        @Override
        public void onUserRequestResult(Response response, String type,
                Object result) {
            if (response.mError == 0) {
                LOG.D(TAG, "upload taobao nick name success!!");
            } else {
                LOG.D(TAG, "upload taobao nick name failed!!");
            }

        }
    };

    @SuppressLint("NewApi")
    private void onBuyClick() {

        // Without login the user is sent to the login screen; with login the Tmall URL opens.
        if (!mUserMgr.isLogin()) {
            gotoLogin();
        } else {
            goToTmWebsite();
        }
    }

    public void goToTmWebsite() {
        // An empty URL only logs an error; a non-empty one goes to whatever app handles
        // ACTION_VIEW for it.
        String url = mResObj.getResData().getTmallUrl();
        if(!url.isEmpty())
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
            startActivity(intent);
        }
        else
        {                
            Log.e(TAG, "mResObj.getResData().getTmallUrl() url is null  !!!!!!!!!!!!!!!");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, FC_2132_Login.class);
        intent.putExtra("pfc", mFcCode);
        NaviEngine.doJumpForwardWithResult(this, intent, REQUEST_CODE_LOGIN, NaviEngine.NAVI_ANIMATION_FADE);

    }

    private void gotoTaoBaoAuth() {
        Intent intent = new Intent(this, TaoBaoAuthActivity.class);
        // Saves the product URL under "taobao_prd_url" before starting the auth screen with
        // request code 0.
        WinBaseShared.setShared(this, "taobao_prd_url", mResObj.getResData().getTmallUrl());
        intent.putExtra("taobao_auth", true);
        NaviEngine.doJumpForwardWithResult(this, intent, 0);
    }

    @Override
    public void updateCurrentView() {
        // getLoadImageType 返回的图片类型在Imageloader的DisplayImageOptions中有设置，能保证得到占屏幕一半大小的图片
        mProdPic.setImageBitmap(getLoadedBitmap(mResObj, this.getLoadImageType()));
        // The image type used above comes from setLoadImageType in onResourceDownloadSuccess.
        mProdName.setText(mResObj.getResData().getName());
        String prices = "￥"+String.valueOf(mResObj.getResData().getPrice());
        mProdPrices.setText(prices);
        mProdSpec.setText(mResObj.getResData().getSpec());
    }

    @Override
    protected void onResourceDownloadSuccess() {

        // Half the screen width, e.g. 540 on a 1080-pixel screen; the load type is taken from a
        // ViewCreator built for the full screen width.
        setImageWidth(getScreenWidth() / 2);
        ViewCreator viewCreator = new ViewCreator(mResObj, mContext, null, getScreenWidth());
        setLoadImageType(viewCreator.getLoadImageType());        
        loadImage();
        String tmallurl = mResObj.getResData().getTmallUrl();
        if (tmallurl != null && !tmallurl.equals("")) {
            mProdBuy.setVisibility(View.VISIBLE);
            // The button is shown disabled while keys are missing, until requestTaoBaoInfo finds
            // or fetches them.
            if(!hasTaobaoKeys()) {
                mProdBuy.setEnabled(false);
            }
        }
        // Recommendations are requested last, and their callback chains into requestTaoBaoInfo.
        requestRecommandProducts();
    }

    private void requestRecommandProducts() {

        mRequestRecommendProtocal.setCallback(this);
        mRequestRecommendProtocal.sendRequest(true);
    }

    private void requestTaoBaoInfo() {

        // Keys missing: fetch them through protocol 129; keys present: enable the button at once.
        if(!hasTaobaoKeys()) {
            mRequestTaoBoninfoProtocal.setCallback(this);
            mRequestTaoBoninfoProtocal.sendRequest(true);
        } else {
            mProdBuy.setEnabled(true);
        }

    }

    public boolean hasTaobaoKeys() {
        String appKey = WinBaseShared.getShared(this,
                "taobao_app_key");
        String appSecret = WinBaseShared.getShared(this,
                "taobao_app_secret");

        // True only when both stored values are non-null and non-empty.
        return appKey != null && appSecret != null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each child view's tag must be a RecommendProducts.Product.
            RecommendProducts.Product product = (RecommendProducts.Product) v.getTag();

            Bundle bundle = new Bundle();
            // Opens another FC_3130 page for the chosen product's tree code, passed inside the
            // "bundledata" bundle.
            bundle.putString("treecode", product.getTreeCode());
            bundle.putString("fccode", "FC_3130");
            Intent intent = new Intent(FC_3130_ProductionDetailShow.this,
                    FC_3130_ProductionDetailShow.class);
            intent.putExtra("bundledata", bundle);
            NaviEngine.doJumpForward(
                    FC_3130_ProductionDetailShow.this,
                    intent);
        }
    };

    @Override
    protected void onUnhandledMessage(Message msg) {

        // Only LOAD_RECOMMEMD_PRODUCTS is handled; other codes are ignored.
        switch (msg.what) {
        case LOAD_RECOMMEMD_PRODUCTS:
            loadAllRecommendProductImages();
            break;
        default:
            break;
        }
    }

    private void loadAllRecommendProductImages() {
        int childs = mRecommendProducts.getProducts().size();
        ArrayList<String> files = new ArrayList<String>();

        for (int i = 0; i < childs; i++) {

            String path = mRecommendProducts.getProducts().get(i)
                    .getResSubUrl();
            // Products without a sub URL are skipped; with no paths left no download starts at
            // all.
            if (path == null || path.equals("")) {
                continue;
            }
            files.add(path);
        }

        if (files.size() > 0) {
            mImgDownloader.downloadAllImages(files);
        }
    }

    public class ImageDownloaderListener implements
            ResourceImageDownloader.ImageDownloaderListener {

        @Override
        public void onDownloadJobComplete(int resultcode) {
            LOG.D(TAG, "onDownloadJobComplete");
            mRecommendPrductView.setScreenWidth(mScreenWidth);
            mRecommendPrductView.setChildClickLisenter(mClickListener);
            mRecommendPrductView.loadAllImage(mRecommendProducts);
        }

        @Override
        public void onDownloadLoadImageComplete(String imageuri,
                String imagepath) {
        }
    }

    @Override
    public void onProtocolResult(int respid, Response responseBody, String params) {
    	// 381: recommended products, 129: taobao app keys
    	if(respid==381){
    	    // A successful 381 parses the content and defers image loading to the handler;
    	    // requestTaoBaoInfo runs even on error, so enabling the button does not depend on
    	    // recommendations.
    	    if (responseBody.mError == 0) {
                mRecommendProducts = new RecommendProducts(
                        responseBody.mContent);
                mUpdateHandler.sendEmptyMessage(LOAD_RECOMMEMD_PRODUCTS);
            }
    	    requestTaoBaoInfo();
    	} else if(respid==129) {
    	    if (responseBody.mError == 0) {
                // The keys are stored in shared preferences, where hasTaobaoKeys reads them on
                // later checks.
                String appkey = mRequestTaoBoninfoProtocal.getMappkey();
                WinBaseShared.setShared(mContext,
                        "taobao_app_key", appkey);
                String scretkey = mRequestTaoBoninfoProtocal.getMappsecret();
                WinBaseShared.setShared(mContext,
                        "taobao_app_secret", scretkey);

                // Enabling goes through runOnUiThread so the button is touched on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProdBuy.setEnabled(true);
                    }
                });
            }
    	}
        
    }

}
