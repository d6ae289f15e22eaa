/*
 * Shows a resource's children as a grid of image cells, optionally with titles, and opens a child
 * when its cell is tapped. onCreate fixes the grid's padding and spacing.
 * onResourceDownloadSuccess then reads the column count, works out each cell's width, starts all
 * image loads and builds the adapter through initView. The adapter renders each cell from
 * mParameter: with no parameters it shows image and title, otherwise only the parts named by "I"
 * and "T" elements. Image load callbacks and updateCurrentView just refresh the adapter once it
 * exists.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjParameter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

/**
 * 网格模式，列数由参数元素的max值决定，默认为2列。
 */
public class FV_2000_GridFVView extends ResourceDownloaderBaseFVViewv
implements ViewCreator.ViewDataLoader
{
    private View mTotalView;
    private GridView mGridView;
    private FV_2000_GridView_Adapter mAdapter;
    /**
     * Defaults to two columns, replaced by the "max" value of the first "I" parameter element when
     * that value parses as an integer.
     */
    private int  mNumColumn = 2;//每行显示多少个Item
    /**
     * Set by initNumColumn; the adapter's null check on it chooses between the plain
     * image-and-title cell and the parameter-driven cell.
     */
    private ResourceObjParameter  mParameter = null;
    private int mColumnWidth = 0;
    private int mPaddingSapce = 0;
    private int mHorSpace=0;
    private int mVerSpace=0;
    
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        
        mTotalView = mInflater.inflate(R.layout.acvt_cmmn_fv_2000_gride_layout, null);
        mTitleBarView = (TitleBarView)mTotalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        mGridView=(GridView) mTotalView.findViewById(R.id.gv_images);
        
        // These pixel values also feed the column width formula in onResourceDownloadSuccess, so
        // changing them here changes cell widths too.
        mPaddingSapce=10;//网格的内边距
        mVerSpace=5;//每行每列的间距
        mHorSpace=5;
        mGridView.setPadding(mPaddingSapce, mPaddingSapce, mPaddingSapce, mPaddingSapce);
        mGridView.setVerticalSpacing(mVerSpace);
        mGridView.setHorizontalSpacing(mHorSpace);
        
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
        // When the grid has no layout params yet, new match-parent by wrap-content params are made
        // so the zero margins can still be applied.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(0, 0, 0, 0);
        mGridView.setLayoutParams(lp);
    }
    
    
    @Override
    protected DisplayImageOptions getImageLoaderOptions() {
        // Images are cached on disc, stretched to the exact target size and decoded with full
        // ARGB_8888 colour.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new SimpleBitmapDisplayer())
        .build();
        return options;
    }

    
    @Override
    public Bitmap loadImage(int position) {
        // Loads the bitmap for the child at position using the load type taken from the
        // ViewCreator.
        return loadBitmapByType(mResObj.getChild(position), getLoadImageType());
    }
    
    
    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView()
    {
        // Before the download finishes there is no adapter, so this builds the grid instead of
        // refreshing it.
        if (null != mAdapter)
        {
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            initView();
        }
    }
    
    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
    {
        if (null != mAdapter)
        {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResourceDownloadSuccess() {
        // The ViewCreator here is used only to learn the image load type; no data loader is passed
        // to it.
        ViewCreator viewCreator = new ViewCreator(mResObj, mActivity, null, getScreenWidth());
        setLoadImageType(viewCreator.getLoadImageType());
                
        initTitleBar(mResObj.getTitle());
        initNumColumn();//获取是多少列
        // Cell width after padding and spacing, using integer division. Padding is taken once on
        // each side. Example: screen 720 with two columns gives (720 - 10*2 - 5*1) / 2 = 347.
        mColumnWidth = (getScreenWidth() - mPaddingSapce * 2 - mHorSpace * (mNumColumn-1)) / mNumColumn; //扣除间距后每个图片的宽度
        // The column width becomes the image width, which the cell code reads back through
        // getImageWidth for its title width checks.
        this.setImageWidth(mColumnWidth);//这个mColumnWidth是每个图片的实际宽度
        this.setImageHeight(0);
        
        loadAllChildsImage();
        initView();
    }

    private void initNumColumn(){
        // Only the first element of type "I" is read; with no parameters or no such element the
        // column count stays as it was.
        mParameter = mResObj.getParam();
        if(null!=mParameter){
            ResourceObjParameter.ParaElement paraEle=null;
            int n = mParameter.mParameters.size();
            for (int i=0;i<n;i++){
                ResourceObjParameter.ParaElement ele = mParameter.mParameters.get(i);
                if ("I".equals(ele.getType())){
                    paraEle = ele;
                    break;
                }
            }
            if(paraEle==null){
                return;
            }
            String numColumn = paraEle.getValue("max");
            // An unparsable value is only printed and ignored, keeping the previous count.
            if ((numColumn!=null)&&(!TextUtils.isEmpty(numColumn))){
                try {
                    mNumColumn = Integer.valueOf(numColumn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void initView(){
        // Without an activity nothing is built, and mAdapter stays null.
        if (null != this.mActivity)
        {
            mAdapter = new FV_2000_GridView_Adapter(mResObj, getResourceImageLoader(),getLoadImageType());
            mGridView.setNumColumns(mNumColumn); //设置支持多少列
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    if (null == mActivity) return ;
                    
                    // The grid has no header, so the clicked position is the child index directly.
                    NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(arg2), mActivity);
                    
                    navieng.doAction();
                }
            });
        } 
    }
    
    /*
     * 网格适配器，根据参数元素显示图片和标题
     */
    public class FV_2000_GridView_Adapter extends ResourceBaseAdapter
    {
        /**
         * len and textWidth are fields rather than locals, so a cell with an empty title keeps the
         * values computed for the last non-empty one.
         */
        float textWidth;                 // 标题文字的估算宽度
        int len ;                 // 标题的字符数
        int imageWidth;             // 图片的宽度 
        int imageHeight;     


        FV_2000_GridView_Adapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype)
        {
            super(resobj, imageloader, loadtype);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View result=null;
            //需要指定条目显示的内容，及其模式
            if (convertView != null)
            {
                // A recycled cell is reused; otherwise a fresh cell is inflated with its padding
                // removed.
                result = convertView;
            }
            else
            {
                result = FV_2000_GridFVView.this.mInflater.inflate(R.layout.item_cmmn_2000_layout, null);
                result.setPadding(0, 0, 0, 0);
            }
            
            ResizeableImageView imgView = (ResizeableImageView) result.findViewById(R.id.product_image);
            // On the isMeCity build the image is forced to a square of the column width, with a
            // framed background and the image scaled down to fit and centred. Other builds get a
            // transparent background.
            if(Project.isMeCity()){
                imgView.setSize(mColumnWidth, mColumnWidth);
                result.setBackgroundResource(R.drawable.bg_cmmn_fv_5200_small_img);
                imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }else{
                result.setBackgroundColor(Color.TRANSPARENT);
            }
            
            TextView textview = (TextView) result.findViewById(R.id.product_name);
            String title=this.getItemTitle(position);
            // The title width is estimated as characters times the text size in pixels.
            // Example: at density 1, 8 characters at size 20 gives 160.
            if(!TextUtils.isEmpty(title)){
                len=title.length();//当前的实际长度
                // getTextSize returns pixels, and on a recycled cell it reflects any size shrunk
                // for an earlier title.
                float ts = textview.getTextSize();
                textWidth=len*ts;
            }
            // With no parameters the cell always shows image and title. The title is cut to one
            // line with an ellipsis and kept 10 pixels narrower than the image width.
            if(mParameter==null){
                imgView.setImageBitmap(this.getLoadedImage(position));
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setSingleLine(true);
                textview.setMaxWidth(FV_2000_GridFVView.this.getImageWidth()-10);
                textview.setText(this.getItemTitle(position));//取当前的值
            }else{//不是空的，则需要显示参数元素
                //先默认隐藏，再根据返回的数据进行展示
                imgView.setVisibility(View.GONE);
                // Both parts start hidden, and only the element types present in the parameter
                // list turn them back on; elements of other types show nothing.
                textview.setVisibility(View.GONE);
                ResourceObjParameter.ParaElement paraEle;
                int n = mParameter.mParameters.size();
                for (int i=0;i<n;i++){
                    paraEle = mParameter.mParameters.get(i);
                    if ("I".equals(paraEle.getType())){
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageBitmap(this.getLoadedImage(position));
                    }else if("T".equals(paraEle.getType())){
                        DisplayMetrics localDisplayMetrics = FV_2000_GridFVView.this.mActivity.getResources().getDisplayMetrics();
                        float scale = localDisplayMetrics.density;
                        imageWidth = FV_2000_GridFVView.this.getImageWidth();
                        // The title shrinks only when its estimate reaches the image width and the
                        // density is exactly 1, and the size uses integer division. Example: image
                        // width 347 and a 20-character title at size 20 estimate 400, so (347 -
                        // 20) / 20 = 16, and 16.5 goes to setTextSize, which reads it as scaled
                        // pixels.
                        if(len>0&&textWidth>=imageWidth&&scale==1.0){
                            float text=(imageWidth-20)/len;//按标题长度缩小字号
                            float fPx = text*scale+0.5f;
                            textview.setTextSize(fPx);
                        }
                        textview.setVisibility(View.VISIBLE);
                        textview.setSingleLine(true);
                        textview.setText(this.getItemTitle(position));//取当前的值
                    }
                }
            }
            return result;
        }
       
    }
    
}
