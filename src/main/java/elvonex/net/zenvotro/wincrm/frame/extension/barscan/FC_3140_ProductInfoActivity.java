/*
 * Shows one product's details and image, and offers a buy button that opens a web page. The
 * product either arrives in the launching intent under "ItemData" or is built from the downloaded
 * resource object in onResourceDownloadSuccess, and both paths end in showProduct. Intent products
 * load their image through the shared universal image loader via mHandler. Resource-backed images
 * come from the base class loader in updateCurrentView. Both paths run the bitmap through
 * imageShader before display.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.P439ProductInfo;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_3140_ProductInfoActivity extends ResourceDownloaderBaseActivity {

    private static final int LOADING_PRODUCT_IMAGE = 1;
    private Context mContext;

    private Button backBtn;
    private Button buyBtn;
    private ImageView imageView;
    private TextView productName;
    private TextView productPrice;
    private TextView productDescr;
    private TextView productDetailDescr;
    private TextView productUseMethod;

    private P439ProductInfo ItemProduct;
    /**
     * Assigned in showProduct only on the intent path, and before the load message is posted,
     * because handleMessage dereferences it.
     */
    private ImageLoader imageLoader;

    /**
     * The default constructor binds this handler to the looper of the thread that builds the
     * activity. An empty or null URL is skipped, so no load starts and no toast appears.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_PRODUCT_IMAGE:
                    String resUrl = (String) msg.obj;
                    if (!TextUtils.isEmpty(resUrl)) {
                        ImageLoaderListener imageLoaderListener = new ImageLoaderListener();
                        // The target is 120 dp wide by 350 dp tall, converted to pixels.
                        // EXACTLY_STRETCHED may scale the image up as well as down, and disc
                        // caching keeps the file for later loads.
                        ImageSize imageSize = new ImageSize(
                                AppUtils.dip2px(FC_3140_ProductInfoActivity.this, 120),
                                        AppUtils.dip2px(FC_3140_ProductInfoActivity.this, 350));
                        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                                .cacheOnDisc(true)
                                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                .build();
                        imageLoader.loadImage(resUrl, imageSize, displayImageOptions, imageLoaderListener);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        setPageId("FC_3140");
        setContentView(R.layout.acvt_prod_fcx002_info_layout);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        backBtn = (Button) findViewById(R.id.back);
        imageView = (ImageView) findViewById(R.id.product_img);

        productName = (TextView) findViewById(R.id.product_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productDescr = (TextView) findViewById(R.id.product_descr);
        productDetailDescr = (TextView) findViewById(R.id.product_detail_descr);
        productUseMethod = (TextView) findViewById(R.id.product_use_method);
        backBtn.setOnClickListener(backClick);
        buyBtn = (Button) findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(buyClick);
        Intent intent = getIntent();
        // Expects extras on the intent; FV1000ScanView.startProductInfoActivity puts a
        // P439ProductInfo under this key. Without a product, showProduct waits for
        // onResourceDownloadSuccess.
        ItemProduct = (P439ProductInfo) intent.getExtras().getSerializable("ItemData");
        if (ItemProduct != null) {
            //不需要动态装载资源
            mNeedLoadResource = false;
            showProduct();
        }
        mTitleBarView.setTitle(getString(R.string.winscanner_result));
        // Project flags swap section labels: one flag renames the function title and hides the
        // usage section, and another renames both titles.
        if (Project.isStarbuckstraining()) {
            setText(R.id.product_function_title, getString(R.string.product_intro));
            setViewVisibility(R.id.product_use_method, View.GONE);
            setViewVisibility(R.id.pruduct_usage_title, View.GONE);
        } else if (Project.isMeCity()) {
            setText(R.id.product_function_title, getString(R.string.product_detail_prod_desc));
            setText(R.id.pruduct_usage_title, getString(R.string.product_detail_prod_matches));
        }

    }

    @Override
    protected void initTitleBar(ResourceObjTitle resObjTitle) {
        mTitleBarView.setTitle(getString(R.string.product_detail_tab_details));
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
    }

    private OnClickListener backClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NaviEngine.doJumpBack(FC_3140_ProductInfoActivity.this);
        }
    };

    private OnClickListener buyClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records a click statistic keyed by the product name, then opens mTmallurl in the web
            // activity. showProduct hides this button whenever that URL is empty.
            WinStatUtils.AddClickEvent(mContext, "FC_3140_BUY", ItemProduct.mResname);
            ActivityUtils.startWebActivity(FC_3140_ProductInfoActivity.this, ItemProduct.mTmallurl, ItemProduct.mResname);
        }
    };

    /**
     * Listener for the intent-path load. Completion reflects and scales the bitmap against the
     * current screen size, and failure toasts the generic error text plus the loader's reason.
     */
    private class ImageLoaderListener implements ImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmapReflection = imageShader(loadedImage, screenWidth, screenHeight);
            imageView.setImageBitmap(bitmapReflection);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Toast.makeText(mContext, getString(R.string.res_download_err_message) + ":" + failReason.toString() , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

    }

    /**
     * Fills every text view from ItemProduct, then picks the image path by source. With no mResObj
     * the URL goes through mHandler to the universal loader; otherwise the resource image loader
     * loads mResObj.
     */
    private void showProduct() {
        setPageTc(ItemProduct.mResname);
        productName.setText(ItemProduct.mResname);
        // Price example: price "45" with spec "250ml" gives "RMB45/250ml", and an empty spec gives
        // "RMB45".
        if (Utils.empty(ItemProduct.mSpec)) {
            productPrice.setText("RMB" + ItemProduct.mPrice);
        } else {
            productPrice.setText("RMB" + ItemProduct.mPrice + "/" +ItemProduct.mSpec);
        }
        productDescr.setText(ItemProduct.mResdesc);
        productDetailDescr.setText(ItemProduct.mResLongdesc);
        productUseMethod.setText(ItemProduct.mGuide);
        // GONE removes the button from the layout, so buyClick cannot run with an empty URL.
        if (TextUtils.isEmpty(ItemProduct.mTmallurl)) {
            buyBtn.setVisibility(View.GONE);
        }

        if (mResObj == null) {
            imageLoader = ImageLoader.getInstance();
            Message msg = new Message();
            msg.what = LOADING_PRODUCT_IMAGE;
            msg.obj = ItemProduct.mResurl;
            mHandler.sendMessage(msg);
        } else {
            ImageSize imageSize = new ImageSize(
                    AppUtils.dip2px(this, 120),
                    AppUtils.dip2px(this, 350));
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            getResourceImageLoader().loadImageByType(mResObj, 100, imageSize, displayImageOptions);
        }
        setPageDesp(ItemProduct.mResname);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws a faded mirror of the lower half under the bitmap, then scales toward a box one fifth
     * of the screen wide and 70% of its height. A 300 x 400 image gets a 300 x 200 reflection and
     * a 300 x 600 result before scaling. With an odd height of 401, rows 200 to 399 are mirrored
     * and the result is 601 rows tall.
     */
    private Bitmap imageShader(Bitmap bitmap, int screenWidth, int screenHeight) {
        final int reflectionGapInit = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix(); //垂直翻转，取下半部分作倒影
        matrix.preScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0,//x
                height / 2,//y
                width,//width
                height / 2,//height
                matrix,//matrix
                false);//filter

        // ARGB_8888 gives the result an alpha channel, which the DST_IN fade below needs.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 2) + height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint deafaultPaint = new Paint();
        canvas.drawRect(0, height, width, height, deafaultPaint);

        canvas.drawBitmap(reflectionImage, 0, height, null);

        Paint paint = new Paint();
        // The gradient runs from the original's bottom edge to the result's bottom, alpha 0x70
        // down to 0. Under DST_IN the reflection keeps only that alpha share, fading from about
        // 44% (112 of 255) to transparent.
        LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0,
                bitmapWithReflection.getHeight(), 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //线性渐变的矩形
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGapInit, paint);
        canvas.save();

        // A factor stays 0 when that side already fits, and 0 means that side takes no part in the
        // choice below.
        int newWidth = screenWidth/5;
        int newHeight = (int)(screenHeight*0.7f);
        int orgWidth = bitmapWithReflection.getWidth();
        int orgHeight = bitmapWithReflection.getHeight();
        float scaleWidth = 0;
        float scaleHeight = 0;
        if (orgWidth > newWidth) {
            scaleWidth = (float) newWidth / orgWidth;
        }
        if (orgHeight > newHeight) {
            scaleHeight = (float) newHeight / orgHeight;
        }
        // Take a 1080 x 1920 screen, with a target of 216 x 1344. A 400 x 900 result gives 0.54
        // from width alone. A 200 x 1500 result gives 0.896 from height alone.
        float newScale = 0;
        // When both sides are too large the factors are averaged: 540 x 2688 against 216 x 1344
        // gives 0.4 and 0.5, so 0.45.
        if(scaleHeight ==0){
            newScale = scaleWidth;
        }else if(scaleWidth ==0){
            newScale = scaleHeight;
        }else{
            newScale = (scaleWidth+scaleHeight)/2;
        }
        // A nonzero scale below 0.5 becomes 0.6, so the 0.45 above turns into 0.6. A bitmap that
        // fits both sides keeps 0 and is returned at its own size.
        if(newScale!=0&&newScale < 0.5){
            newScale = 0.6f;
        }
        if (newScale != 0){
            Matrix resizeMatrix = new Matrix();
            resizeMatrix.postScale(newScale, newScale);
            bitmapWithReflection = Bitmap.createBitmap(bitmapWithReflection, 0, 0, bitmapWithReflection.getWidth(),
                    bitmapWithReflection.getHeight(), resizeMatrix, true);
        }

        return bitmapWithReflection;
    }

    @Override
    public void updateCurrentView() {
        if (mResObj != null) {
            Bitmap bitmap = getResourceImageLoader().getLoadedImage(mResObj.getResData().getResUrl());
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            bitmap = imageShader(bitmap, screenWidth, screenHeight);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        ItemProduct = new P439ProductInfo();
        ItemProduct.mTreenCode = mResObj.getTreeCode();
        ItemProduct.mResname = mResObj.getResData().getName();
        ItemProduct.mResdesc = mResObj.getResData().getDesc();
        ItemProduct.mResurl = mResObj.getResData().getResUrl();
        ItemProduct.mResSuburl = mResObj.getResData().getResSubUrl();
        ItemProduct.mCategory = mResObj.getResData().getCategory();
        ItemProduct.mSerial = mResObj.getResData().getSerial();
        ItemProduct.mSerialDesc = mResObj.getResData().getSerialDesc();
        ItemProduct.mProdcode = mResObj.getResData().getProductCode();
        ItemProduct.mSapcode = mResObj.getResData().getSapCode();
        ItemProduct.mGuideurl = mResObj.getResData().getGuideUrl();
        ItemProduct.mSpec = mResObj.getResData().getSpec();
        ItemProduct.mPrice = String.valueOf(mResObj.getResData().getPrice());
        ItemProduct.mGuide = mResObj.getResData().getGuide();
        ItemProduct.mMix = mResObj.getResData().getMix();
        ItemProduct.mResLongdesc= mResObj.getResData().getLongDesc();
        ItemProduct.mTmallurl = mResObj.getResData().getTmallUrl();
        showProduct();
    }
}
