/*
 * Looks up a product by barcode, either scanned with Scanner or typed into the field and sent with
 * the query button. The scan result returns in onActivityResult under BARCODE_REQUEST. After a
 * network check both routes reach queryProduct, which sends a WinProtocol439 request and opens
 * FC_3140_ProductInfoActivity with the first product, or ProductInfoErrorActivity with a message
 * and the code. A demo project flag instead maps two fixed barcodes to ResultActivity. Separately,
 * the resource download builds a ViewCreator, and onLoadImageComplete puts any loaded bitmap into
 * the top image.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol439;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.P439ProductInfo;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;
import elvonex.net.zenvotro.wincrm.frame.scan.Scanner;

public class FV1000ScanView extends ResourceDownloaderBaseFVViewv {

    private final static String TAG = FV1000ScanView.class.getSimpleName();

    private View mTotalView;
    /**
     * Request code handed to Scanner.startScan; onActivityResult acts only on results that carry
     * it.
     */
    private final static int BARCODE_REQUEST = 0x03;
    private ImageView mTopImage;
    private View mScanBar;
    private Button mBarcodeQueryBtn;
    private EditText mBarcodeInputEdx;
    private ViewCreator mViewCreateor;

    @Override
    public void onCreate(Activity activity,Bundle savedInstanceState){
        super.onCreate(activity,savedInstanceState);
        LOG.D(TAG, "onCreate.");

        mTotalView = mInflater.inflate(R.layout.acvt_prod_fcx002fv001_scan_layout,null);

        mTitleBarView = (TitleBarView)mTotalView.findViewById(R.id.title_bar);
        // INVISIBLE hides the back button while still reserving its space in the title bar layout.
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);

        mTopImage = (ImageView)mTotalView.findViewById(R.id.top_image);
        mScanBar = mTotalView.findViewById(R.id.scan_bar);
        mScanBar.setOnClickListener(mOnClickListener);

        mBarcodeInputEdx = (EditText)mTotalView.findViewById(R.id.bar_code_edit);

        mBarcodeInputEdx.addTextChangedListener(mTextWatcher);

        mBarcodeQueryBtn = (Button)mTotalView.findViewById(R.id.query_btn);
        mBarcodeQueryBtn.setOnClickListener(mOnClickListener);

    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                // Logs the click with its configured description, then starts the scanner under
                // BARCODE_REQUEST, passing the two true flags and the prompt text through
                // unchanged.
                case R.id.scan_bar:{
                    WinStatUtils.AddClickEvent(mActivity, "FC_X002_SCAN"
                        , (new WinCRMConstant(mActivity).getFCDescription("FC_X002_SCAN")));
                        Scanner.startScan(mActivity, BARCODE_REQUEST, true, true, mActivity.getString(R.string.winscanner_prompt_msg));
                    break;
                }
                case R.id.query_btn:{
                    // The statistic is recorded before the network check, so clicks made while
                    // offline are counted too.
                    WinStatUtils.AddClickEvent(mActivity, "FC_X002_QUERY"
                            , (new WinCRMConstant(mActivity).getFCDescription("FC_X002_QUERY")));
                    //网络情况判断
                    if (!NetworkUtils.isNetworkConnected(mActivity)) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.winscanner_nw_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Input is trimmed here, so a code of only spaces enables the button but
                    // reaches queryProduct empty and sends nothing.
                    String code = mBarcodeInputEdx.getEditableText().toString().trim();
                    queryProduct(code);
                    break;
                }

            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence seq, int start, int before, int after) {

        }

        // Enables the query button only while the field holds any text; unlike the click handler,
        // this check does not trim.
        @Override
        public void afterTextChanged(Editable editable){
            String code = editable.toString();
            if (TextUtils.isEmpty(code)) {
                mBarcodeQueryBtn.setEnabled(false);
            } else {
                mBarcodeQueryBtn.setEnabled(true);
            }
        }
    };



    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onShow(){
        super.onShow();
    }

    @Override
    public void onHide(){
        super.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getLayoutView(){
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {

    }

    /**
     * Only BARCODE_REQUEST results are handled; other request codes and non-OK results, such as a
     * cancelled scan, are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case (BARCODE_REQUEST): {
                // Parse the result
                if (Activity.RESULT_OK == resultCode) {
                    final String barcode = Scanner.getScanResult(data);
                    // The follow-up runs 500 ms later on the base class mHandler. The demo flag
                    // skips network and server: each of the two listed barcodes opens
                    // ResultActivity with its own name string, and any other barcode does nothing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(Project.isDihonDemo()) {
                                if("6921882121383".equals(barcode)) {
                                    Intent i = new Intent(mActivity, ResultActivity.class);
                                    i.putExtra("name", mActivity.getString(R.string.result_produce1));
                                    NaviEngine.doJumpForward(mActivity, i);
                                } else if("6921882197289".equals(barcode)) {
                                    Intent i = new Intent(mActivity, ResultActivity.class);
                                    i.putExtra("name", mActivity.getString(R.string.result_produce2));
                                    NaviEngine.doJumpForward(mActivity, i);
                                }
                            }else {
                                // 网络状态检查
                                if (!NetworkUtils.isNetworkConnected(mActivity)) {
                                    // When offline, a scan goes straight to the not-found page
                                    // with the network error text and the scanned code, instead of
                                    // the toast the query button shows.
                                    startProductNotfoundActivity(mActivity.getString(R.string.winscanner_nw_error), barcode);
                                } else {
                                    queryProduct(barcode);
                                }
                            }
                        }
                    }, 500);
                } else{
                    Log.d(TAG, "scan failed.");
                }
                break;
            }
            default: {
                Log.d(TAG, "scan failed.");
                break;
            }
        }
    }

    /**
     * Calls the base class first, then shows the bitmap in the top image; a null bitmap leaves the
     * current image in place.
     */
    @Override
    public void onLoadImageComplete(final int resultcode
            , final String imageUri
            , final Bitmap loadedImage){
        super.onLoadImageComplete(resultcode,imageUri,loadedImage);
        //设置视图
        if(loadedImage != null) {
            mTopImage.setImageBitmap(loadedImage);
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        mViewCreateor = new ViewCreator(mResObj, mActivity, null, AppUtils.getScreenWidth(mActivity));
        if(mViewCreateor.getLoadImageType() != 99) {
            setLoadImageType(mViewCreateor.getLoadImageType());
            setImageWidth(mViewCreateor.getLoadImageWidth());
            loadAllChildsImage();
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Does nothing for an empty code; otherwise shows the progress dialog and sends a
     * WinProtocol439 request. The callback hides the dialog before navigating. Only mError 0 with
     * a non-empty list opens the detail page, using the first product; an error or an empty or
     * null list opens the not-found page with the same code.
     */
    private void queryProduct(String code) {
        if (!TextUtils.isEmpty(code)) {
            showProgressDialog();
            final WinProtocol439 protocol439 = new WinProtocol439(mActivity, code);
            protocol439.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int resultCode, Response response, String url) {
                    hideProgressDialog();
                    // 如果抓不到商品，进入ProductInfoError界面
                    if (response.mError == 0) {
                        List<P439ProductInfo> prods = protocol439.getResourceObjects();
                        if(prods != null && prods.size() > 0) {
                            P439ProductInfo prod = prods.get(0);
                            startProductInfoActivity(prod);
                        }else{
                            startProductNotfoundActivity(mActivity.getString(R.string.winscanner_notfound), code);
                        }
                    } else {
                        startProductNotfoundActivity(mActivity.getString(R.string.winscanner_notfound), code);
                    }
                }
            });
            protocol439.sendRequest(true);
        }
    }

    /**
     * The product travels as a serializable extra under "ItemData", the key
     * FC_3140_ProductInfoActivity reads in onCreate.
     */
    private void startProductInfoActivity(P439ProductInfo prod) {
        Intent i = new Intent(mActivity, FC_3140_ProductInfoActivity.class);
        i.putExtra("ItemData", prod);
        NaviEngine.doJumpForward(mActivity, i);
    }

    /**
     * Shared by the offline-scan and failed-query cases; the page receives the text to show and
     * the code that was looked up.
     */
    private void startProductNotfoundActivity(String msg, String code) {
        Intent i = new Intent(mActivity, ProductInfoErrorActivity.class);
        i.putExtra("msg", msg);
        i.putExtra("code", code);
        NaviEngine.doJumpForward(mActivity, i);
    }

}
