/*
 * Shows a horizontally scrolling row of recommended products, each a text label with its picture
 * drawn above the name, sized so three items fill the given screen width. loadAllImage stores the
 * product list and starts one asynchronous load per product. Each success or failure lands in
 * mLoadedImage through mImageLoadingListener. Once the map holds as many entries as there are
 * products with a non-empty sub-URL, initViewByDatas builds the labels from the stored bitmaps.
 * setScreenWidth and any click listener must be set before loading finishes, since both are read
 * while the labels are built.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.util.ArrayList;
import java.util.HashMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.RecommendProducts;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.MyHorizontalScrollView;

/**
 *
 *控件: 用户推荐美图的控件,一屏显示三个图片
 */
public class RecommendPrductView extends LinearLayout
{

    protected static final String TAG = RecommendPrductView.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Number of items that share one screen width; label and image sizes below divide mScreenWidth
     * by it.
     */
    private static final int IMG_COUNT = 3;


    private LayoutInflater mInflater;
    private MyHorizontalScrollView mScrollView;
    private LinearLayout mImageContainer;
    private Context mContext;
    /**
     * Stays zero until setScreenWidth is called, and every size in this view derives from it, so
     * with zero the labels get zero width and the decode target becomes -10.
     */
    private int mScreenWidth;
    private View mLayout;

    private ImageLoader mImageLoader;
    private ResourceUtils mResourceUtils;
    /**
     * Results of the image loads, keyed by file name; a failed load is stored as null. Storing and
     * lookup both go through getFileName, so the key is the file name rather than the full URI.
     */
    private HashMap<String, Bitmap> mLoadedImage;
    /**
     * Set by loadAllImage; initViewByDatas and getValidImgSize read it, so they need loadAllImage
     * to have run first.
     */
    private RecommendProducts mRecommendProducts;
    private OnClickListener mChildClickListener;



    public RecommendPrductView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        mResourceUtils = new ResourceUtils();
        mImageLoader = ImageLoader.getInstance();
        mLoadedImage = new HashMap<String, Bitmap>();
        initView();
    }

    private void initView()
    {
        mLayout = mInflater.inflate(R.layout.wgt_prod_recommend_layout, this);
        mScrollView = (MyHorizontalScrollView) mLayout.findViewById(R.id.scrollview);
        mImageContainer = (LinearLayout) mLayout.findViewById(R.id.image_container);
    }

    /**
     * Adds one label per product with a non-empty sub-URL, in list order, to the image container;
     * products without one are skipped, matching the count in getValidImgSize. The loader
     * callbacks run it once every expected result is stored.
     */
    public void initViewByDatas()
    {
    	ArrayList<RecommendProducts.Product> products = mRecommendProducts.getProducts();
    	if(products != null)
    	{
    		for(RecommendProducts.Product  e: products)
    		{
    			String url = e.getResSubUrl();
    			if(url != null && !url.equals(""))
    			{
    				TextView textView = getTextViewItems();
                    // The picture becomes the top compound drawable, so the name text sits below
                    // it; the bitmap is found through the product's sub-URL mapped to a file name.
                    textView.setCompoundDrawables(null,getDrawableFromBitmap(getLoadedImage(e.getResSubUrl())),null, null);
                    // Tag and listener are attached only if a listener was set before this runs;
                    // one set later does not reach labels already built.
                    if(mChildClickListener != null)
                    {
                    	setTag(textView,e);	 //需要相应参数,所以设置赋值tag变量;
                        textView.setOnClickListener(mChildClickListener);
                    }

                    String name = e.getResName();
                    if(name != null)
                    {
                    	textView.setText(name);
                    }
                    mImageContainer.addView(textView);

    			}
    		}
    	}


    }

    private TextView getTextViewItems()
    {
    	TextView textView = new TextView(mContext);
    	// Each label takes a third of the screen width, e.g. 720 / 3 = 240 pixels. The scroll step
    	// is set to that width plus 10 on every call, and all labels share the same width.
    	int width = mScreenWidth/IMG_COUNT;
    	textView.setWidth(width);
		textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		textView.setTextSize(12);
		mScrollView.setDistance(width+10);
		return textView;
    }

    private Drawable getDrawableFromBitmap(Bitmap bm)
    {
    	Drawable drawable  = new BitmapDrawable(bm);
    	// The image is ten pixels narrower than its label at a 4:3 ratio: with 720 pixels, 240 -
    	// 10 = 230 wide and 230 * 3 / 4 = 172 high after integer division.
    	int width = mScreenWidth/IMG_COUNT-10;
    	drawable.setBounds(0, 0, width, width*3/4);
    	return drawable;
    }

    private void setTag(TextView tv,RecommendProducts.Product product)
    {
    	tv.setTag(product);
    }

    /**
     * Starts a load from each product's cached image path; loadImage returns at once for a null or
     * empty path, so nothing is stored for such a product.
     */
    public void loadAllImage(RecommendProducts recommendProducts)
    {
    	mRecommendProducts = recommendProducts;
    	ArrayList<RecommendProducts.Product> products = recommendProducts.getProducts();
    	for(RecommendProducts.Product  e: products)
    	{

    		String path = mResourceUtils.getCachedImagePath(e.getResSubUrl());
			loadImage(path);

    	}
    }

    public void loadImage(String url)
    {
    	if(url == null || url.equals(""))
    		return ;

		ImageSize imgSize = WinUtils.getImageSize(mContext.getResources(), url);
		String loadingurl = WinUtils.getFileUri(url);
		ImageSize targetImgSize;
		// With a non-zero size reported, the image is decoded for the item width (screen width / 3
		// - 10), stretched exactly, cached in memory and kept as ARGB_8888. Otherwise a square of
		// the full screen width is requested with the loader's default options.
		if(imgSize.getHeight() != 0 && imgSize.getWidth() != 0)
		{
			int targetWidth = mScreenWidth/IMG_COUNT-10;
			targetImgSize = WinUtils.getImageSize(mContext.getResources(),targetWidth, url);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new SimpleBitmapDisplayer()).build();

	        mImageLoader.loadImage(loadingurl, targetImgSize, options, mImageLoadingListener);
		}
		else
		{
			targetImgSize = new ImageSize(mScreenWidth, mScreenWidth);
	        mImageLoader.loadImage(loadingurl, targetImgSize, null, mImageLoadingListener);
		}

    }

    protected ImageLoadingListener mImageLoadingListener=new ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
        	String file = mResourceUtils.getFileName(imageUri);
        	// Storing null keeps a failed image in the count, so one failure does not stop the row
        	// from being built.
        	mLoadedImage.put(file, null);
			if(isLoadingFinished())
			{
				initViewByDatas();
			}
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
        	String file = mResourceUtils.getFileName(imageUri);
        	// Completion is checked after every stored result, so the row is built from whichever
        	// callback brings the map to the expected size.
        	mLoadedImage.put(file, loadedImage);
			if(isLoadingFinished())
			{
				initViewByDatas();
			}
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {

        }
    };

    private Bitmap getLoadedImage(String uri)
    {
    	 String file = mResourceUtils.getFileName(uri);
    	 return mLoadedImage.containsKey(file)?mLoadedImage.get(file):null;
    }

    private boolean isLoadingFinished()
    {
    	return mLoadedImage.size() == getValidImgSize();
    }

    /**
     * Counts products whose sub-URL is non-null and non-empty: for example, four products with one
     * empty sub-URL give 3, and the row is built once three results are stored.
     */
    public int getValidImgSize()
    {
    	int size = 0;
    	size = mRecommendProducts.getProducts().size();
    	int count = 0;
    	for(int i=0;i<size;i++)
    	{
    		RecommendProducts.Product product = mRecommendProducts.getProducts().get(i);
    		if(product.getResSubUrl()!=null && !product.getResSubUrl().equals(""))
    			count++;
    	}
    	return count;
    }

    MyHorizontalScrollView.IScrollStateListener scrollStateListener = new MyHorizontalScrollView.IScrollStateListener()
    {
        @Override
        public void onScrollToLeftEnd()
        {

        }

        @Override
        public void onScrollFromRightEnd()
        {

        }

        @Override
        public void onScrollFromLeftEnd()
        {

        }

        @Override
        public void onScrollToRightEnd()
        {
        }
    };

    /**
     * Call before loadAllImage; loadImage reads this width to pick decode sizes.
     */
    public void setScreenWidth(int screenwidth)
    {
    	mScreenWidth = screenwidth;
    }

    public void setChildClickLisenter(OnClickListener listener)
    {
    	mChildClickListener = listener;
    }

}
