/*
 * Shows one downloaded product resource as a detail page with an image, name, price, spec lines
 * and an editor's note, plus a buy button that opens the product's web page. onCreate binds the
 * views and hides the buy button. When the resource package finishes downloading,
 * onResourceDownloadSuccess may set the title, fills the text fields from the resource data, sets
 * the image width to the screen width and starts the image load. updateCurrentView later puts the
 * loaded bitmap into the image view. The buy button only appears once the data carries a non-blank
 * shop URL.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

/**
 * Reads product fields from mResObj, which the base class fills. Every handler below assumes a
 * successful download has happened first.
 */
public class FC_3150_ProductionDetailShow extends ResourceDownloaderBaseActivity{
	
	private ResizeableImageView mProductImage;
	private TextView mProductName;
	private TextView mProductPrice;	
	private TextView mProductInfosModel;
	private TextView mProductInfosSize;
	private TextView mProductInfosBrandPrice;
	private TextView mProductInfosCrowd;
	private TextView mProductInfosSeason;
	private TextView mEditorRecommend;
	
	private View mBuyBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_prod_fc_3150_product_detail_layout);
		
		// Must run after setContentView, or every lookup returns null.
		findViewById();	
	}
	
	
	/**
	 * 初始化容器
	 */
	 private void findViewById() {
		
		mProductImage = (ResizeableImageView)findViewById(R.id.fc_3150_top_imgview);
		mProductName = (TextView)findViewById(R.id.fc_3150_prod_name);
		mProductPrice = (TextView)findViewById(R.id.fc_3150_prod_price);
		mProductInfosModel = (TextView)findViewById(R.id.fc_3150_style_code);
		mProductInfosSize = (TextView)findViewById(R.id.fc_3150_size);
		mProductInfosBrandPrice = (TextView)findViewById(R.id.fc_3150_tag_price);
		
		mProductInfosCrowd = (TextView)findViewById(R.id.fc_3150_suit_crowd);
		mProductInfosSeason = (TextView)findViewById(R.id.fc_3150_season);
		mEditorRecommend = (TextView)findViewById(R.id.fc_3150_recommend_des);
		
		mBuyBtn = findViewById(R.id.fc_3150_buy_btn);
		// Hidden until onResourceDownloadSuccess finds a shop URL, so the click handler never runs
		// without one.
		mBuyBtn.setVisibility(View.GONE);
		// buyListener is a field initializer, so it is already built when onCreate reaches this
		// call.
		mBuyBtn.setOnClickListener(buyListener);
	}
	
	
	
	@Override
	public void updateCurrentView() {
		// Returns null until the image requested by loadImage has arrived, so this can run several
		// times and only the call with a bitmap changes the view.
		Bitmap bitmap = getLoadedBitmap(mResObj, ResourceUtils.RES_IMAGE_TYPE_RES);
		if (null != bitmap)
		{
			mProductImage.setImageBitmap(bitmap);
		}						
		
		
	}
	
	
	 @Override
    protected void onNoNetWorkConnect(boolean back) {
		// Always passes false to the base class, whatever back the caller gave.
		super.onNoNetWorkConnect(false);
    }
	 
	 /**
	 	 * 处理资源包下载完成
	 	 */
	@Override
	protected void onResourceDownloadSuccess() {
		
		if(null != mTitleBarView) {
			
			ResourceObjTitle title = mResObj.getTitle();
			// The product description replaces the title only when the resource has no title
			// object or a blank centre title.
			if(null == title || StringUtils.isBlank(title.getCenterTitle())) {
				mTitleBarView.setTitle(mResObj.getResData().getDesc());	
			}			
		}
		 
		// Fills the text fields before the image load starts, so the text shows while the picture
		// is still loading.
		initViewDate();
		// Set before loadImage so the image is requested at full screen width.
		mLoadImageWidth = AppUtils.getScreenWidth(this);
		loadImage();
		if (!StringUtils.isBlank(mResObj.getResData().getTmallUrl())) {
			mBuyBtn.setVisibility(View.VISIBLE);
		}
	}
	

	
	/**
	 * Null spec fields become empty strings, so each template still shows its label with a blank
	 * value.
	 */
	private void initViewDate() {
		
		ResourceObjData goodsInfos =  mResObj.getResData();
		if(!TextUtils.isEmpty(goodsInfos.getDesc())) {			
			mProductName.setText(goodsInfos.getDesc());
		}			

		// The numeric price gets a "￥" prefix, and this view's text is also the fallback tag price
		// further down.
		String prices = "￥"+String.valueOf(goodsInfos.getPrice());
		mProductPrice.setText(prices);

        if( null != goodsInfos.getProductCode() ){
			setProductCode(goodsInfos.getProductCode());
		} else {
			setProductCode("");
		}
		
		if(null != goodsInfos.getSpec()) {
			setProductSize(goodsInfos.getSpec());			
		} else {
			setProductSize("");
		}
		// A non-blank discount shows as the tag price with "￥" in front. Otherwise the tag price
		// repeats the text already set in mProductPrice.
		if(!StringUtils.isBlank(goodsInfos.getDiscount())) {

			setProductTagPrice("￥"+goodsInfos.getDiscount());		
		} else {
			setProductTagPrice(mProductPrice.getText().toString());		
		}
		
		if(null != goodsInfos.getSerialDesc()) {
			setProductSuitCrowd(goodsInfos.getSerialDesc());
		} else {
			setProductSuitCrowd("");
		}
		
		if(null != goodsInfos.getSerial()) {
			setProductSeason(goodsInfos.getSerial());
		} else {
			setProductSeason("");
		}
		
		if(!TextUtils.isEmpty(goodsInfos.getLongDesc())) {			
			mEditorRecommend.setText(goodsInfos.getLongDesc());
		} else {
			// A missing or empty long description shows a fixed "no content" string, so the area
			// is never blank.
			mEditorRecommend.setText(R.string.product_detial_no_content);
		}
		
		
		
	}

	private void setProductCode(String code){
		// The code goes into a string resource template as its single format argument. The four
		// setters below do the same with their own templates.
		mProductInfosModel.setText(getString(R.string.product_detial_style_code, code));
	}
	
	private void setProductSize(String size){
		// Adds a space after each comma, so "S,M,L" becomes "S, M, L".
		String s = size.replace(",", ", ");
		mProductInfosSize.setText(getString(R.string.product_detial_size, s));
	}
	
	private void setProductTagPrice(String tagPrice){
		mProductInfosBrandPrice.setText(getString(R.string.product_detial_tag_price, tagPrice));		
	}
	
	private void setProductSuitCrowd(String crowd){
		mProductInfosCrowd.setText(getString(R.string.product_detial_suit_crowd, crowd));		
	}
	
	private void setProductSeason(String season){
		mProductInfosSeason.setText(getString(R.string.product_detial_season, season));		
	}
	
	
	
	
	
	
private View.OnClickListener buyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs a "FC-3110-BuyNow" click event tagged with the product name before the web page
			// opens.
			WinStatUtils.AddClickEvent(
					FC_3150_ProductionDetailShow.this,
					"FC-3110-BuyNow",
					mResObj.getResData().getName());
			// The shop URL is opened in the app's web activity, with the product name passed as
			// the third argument.
			ActivityUtils.startWebActivity(FC_3150_ProductionDetailShow.this, mResObj.getResData().getTmallUrl(), mResObj.getResData().getName());
		}
	};
	
}
