/*
 * Shows one product's name, spec, price and picture, plus a detail tab and a usage tab whose
 * content is either text from the resource data or, when that text is empty, a downloaded image.
 * onResourceDownloadSuccess registers image sizes and loader options and starts the image loads,
 * and updateCurrentView fills the views from mResObj and whatever bitmaps getLoadedBitmap returns.
 * A text view set to GONE is the shared marker that its tab shows an image or has no content, and
 * the tab handlers respect it. The buy button logs a click event and opens the resource's Tmall
 * URL in a web activity.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_3110_ProductionDetailShow extends ResourceDownloaderBaseActivity
{
    /**
     * Only ever made visible, never hidden, by setBuyNowButton when a non-empty Tmall URL exists.
     */
    private Button mBuyNow;
    private ImageView mProductBriefImage;
    private TextView mProductSerialName;
    private TextView mProductNameContains;
    private TextView mProductPrice;
    private TextView mContentDetailTv;
    private TextView mContentUsageTv;
    private TextView mTabProductDetailsTag;
    private TextView mTabProductUsagesTag;
    /**
     * Holds this activity for the click listener's statistics call.
     */
    private Activity  mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_prod_fc_3110_product_detail_layout);
        mProductBriefImage = (ImageView)findViewById(R.id.product_brief_image);
        mProductSerialName = (TextView)findViewById(R.id.product_serial_name);
        mProductNameContains = (TextView)findViewById(R.id.product_name_contains);
        mProductPrice = (TextView)findViewById(R.id.product_price);
        mContentDetailTv = (TextView)findViewById(R.id.product_tab_content_detail_text);
        mContentUsageTv = (TextView)findViewById(R.id.product_tab_content_usage_text);
        mTabProductDetailsTag = (TextView)findViewById(R.id.product_tab_detail_tag);
        mTabProductUsagesTag = (TextView)findViewById(R.id.product_tab_usage_tag);
        mContext=this;
        mBuyNow = (Button) findViewById(R.id.product_buy_now);
        mBuyNow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Reads mResObj at click time, so the resource data must already be loaded when
                // the button is pressed.
                WinStatUtils.AddClickEvent(mContext, "FC-3110-BuyNow",
                		mResObj.getResData().getName());
                ActivityUtils.startWebActivity(FC_3110_ProductionDetailShow.this,
                         mResObj.getResData().getTmallUrl(), 
                         mResObj.getResData().getName());
            }
        });
        
        mTabProductDetailsTag.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Highlights the detail tag and dims the usage tag; INVISIBLE on the other tab
                // keeps its layout space, unlike GONE.
                mTabProductDetailsTag.setBackgroundColor((getResources().getColor(R.color.product_tab_getfocus)));
                mTabProductUsagesTag.setBackgroundColor((getResources().getColor(R.color.product_tab_lostfocus)));
                setTabContentVisibility(mContentDetailTv, R.id.product_tab_content_detail_img, View.VISIBLE);
                setTabContentVisibility(mContentUsageTv, R.id.product_tab_content_usage_img, View.INVISIBLE);
            }
        });
        
        mTabProductUsagesTag.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                mTabProductUsagesTag.setBackgroundColor((getResources().getColor(R.color.product_tab_getfocus)));
                mTabProductDetailsTag.setBackgroundColor((getResources().getColor(R.color.product_tab_lostfocus)));
                setTabContentVisibility(mContentDetailTv, R.id.product_tab_content_detail_img, View.INVISIBLE);
                setTabContentVisibility(mContentUsageTv, R.id.product_tab_content_usage_img, View.VISIBLE);
            }
            
        });
    }

    @Override
    public void updateCurrentView()
    {
        setBuyNowButton();
        fillTextData();
        mProductBriefImage.setImageBitmap(this.getLoadedBitmap(mResObj, ResourceUtils.RES_IMAGE_TYPE_RES));
    }
    
    /**
     * Builds loader options with disk caching, exact stretched scaling and ARGB_8888 bitmaps, and
     * hands them to the base class.
     */
    private void setImageLoaderOptions()
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        setImageLoaderOptions(options);
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Registers a target size for each image key from 100 to 103: key 100 gets a null size,
        // and the others, e.g. 101, get ImageSize(mScreenWidth, 0).
        for(int i = 100; i < 104; i++)
        {
            ImageSize targetImgsize = null;
            if(i != 100)
            {
                targetImgsize = new ImageSize(mScreenWidth, 0);
            }
            addImageSizeValue(i, targetImgsize);
        }
        // Options and sizes are both set before loadAllImageWithImageSize is called.
        setImageLoaderOptions();
        loadAllImageWithImageSize();
        // Uses the product name as the page description.
        setPageDesp(mResObj.getResData().getName());
    }
    
    /**
     * Toggles whichever of the text or the image currently represents the tab, never bringing back
     * anything that is GONE.
     */
    private void setTabContentVisibility(TextView textView, int imgId, int visibility)
    {
        // A GONE text view has been replaced by its image, or the tab has no content at all.
        if(textView.getVisibility() != View.GONE)
        {
            textView.setVisibility(visibility);
        }
        else
        {
            ImageView imgview = (ImageView)findViewById(imgId);
            // If the image is GONE too, the tab has no content and nothing changes.
            if(imgview.getVisibility() != View.GONE)
            {
                imgview.setVisibility(visibility);
            }
        }
    }
    
    private void setBuyNowButton()
    {
        // A null or empty URL leaves the button as the layout set it.
        if(mResObj.getResData().getTmallUrl()!=null&&!mResObj.getResData().getTmallUrl().equals("")){
            mBuyNow.setVisibility(View.VISIBLE);
        }
    }
    
    public void updateDetailInfo(Bitmap bitmap)
    {
       // Setting the text GONE is what later makes setTabContentVisibility toggle this image
       // instead of the text.
       mContentDetailTv.setVisibility(View.GONE);
       ImageView imgview = (ImageView)findViewById( R.id.product_tab_content_detail_img);
       imgview.setVisibility(View.VISIBLE);
       imgview.setImageBitmap(bitmap);
    }
    
    public void updateUsageInfo(Bitmap bitmap)
    {
       // Same swap as updateDetailInfo, for the usage tab.
       mContentUsageTv.setVisibility(View.GONE);
       ImageView imgview = (ImageView)findViewById( R.id.product_tab_content_usage_img);
       imgview.setVisibility(View.VISIBLE);
       imgview.setImageBitmap(bitmap);
    }

    
    private void fillTextData()
    {
        ResourceObjData resObjData = mResObj.getResData();
        mProductSerialName.setText(resObjData.getName());
        mProductNameContains.setText(resObjData.getSpec());

        // Puts the yuan sign before the unformatted String.valueOf of getPrice, e.g. a price of 99
        // becomes "￥99".
        String prices = "￥"+String.valueOf(resObjData.getPrice());
        mProductPrice.setText(prices);
        
        String detail = resObjData.getLongDesc();
        // An empty or null long description falls back to the SHOW image; if that is not loaded,
        // both the text and the detail tag are hidden.
        if(detail == null || detail.equals(""))
        {
            Bitmap bmp = this.getLoadedBitmap(mResObj, ResourceUtils.RES_IMAGE_TYPE_SHOW);
            if(bmp != null)
            {
                updateDetailInfo(bmp);
            }
            else
            {
                mContentDetailTv.setVisibility(View.GONE);
                mTabProductDetailsTag.setVisibility(View.GONE);
            }
        }
        else
        {
            mContentDetailTv.setText(detail);
        }
        
        String usage = resObjData.getGuide();
        // Same fallback for the usage guide, using the SHOW2 image and hiding the usage tag when
        // no image exists.
        if(usage == null || usage.equals(""))
        {
            Bitmap bmp = this.getLoadedBitmap(mResObj, ResourceUtils.RES_IMAGE_TYPE_SHOW2);
            if(bmp != null)
            {
                updateUsageInfo(bmp);
            }
            else
            {
                mContentUsageTv.setVisibility(View.GONE);
                mTabProductUsagesTag.setVisibility(View.GONE);
            }
        }
        else
        {
            mContentUsageTv.setText(usage);
        }
    }
    
}
