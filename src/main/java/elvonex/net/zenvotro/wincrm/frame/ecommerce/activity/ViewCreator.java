/*
 * Builds and fills list item views from a ResourceObject's parameter list. Each element's type "T"
 * gives a text view and "I" an image view, and its data names the field to show. createView builds
 * a fresh row for the supported layout codes, FillViewByData puts values into an existing row, and
 * the ViewDataLoader callback supplies the bitmap for a row position. Every position uses the same
 * parameter list, and child i is matched with element i. getLoadImageWidth and getLoadImageType
 * tell a caller how wide to load images and from which URL field.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjParameter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;

public class ViewCreator
{
    private Context mContext;
    private ResourceObject mResObj;
    private int mScreenWidth;
    private ViewDataLoader mViewDataLoader;

    public static final String TAG = "ViewCreator";
    /**
     * Text size goes to setTextSize and so is in scaled pixels; the padding is in pixels on the
     * left and right.
     */
    private int TXT_SIZE=20;
    private int TXTPADDING=20;

    /**
     * Only the position is passed, so every image element in a row gets the same bitmap.
     */
    public interface ViewDataLoader
    {
        Bitmap loadImage(int position);
    }

    public ViewCreator(ResourceObject Resobj, Context context, ViewDataLoader viewDataLoader, int screenwidth)
    {
        mContext = context;
        mResObj = Resobj;
        mScreenWidth = screenwidth;
        mViewDataLoader = viewDataLoader;
    }

    /**
     * All four listed codes share the FV_1000 layout; any other code returns null, which callers
     * must handle.
     */
    public View createView(String fvcode,LayoutInflater inflater, int position)
    {
        if(fvcode.equals("FV_1000") ||
                fvcode.equals("FV_5000") ||
                fvcode.equals("FV_1002") ||
                fvcode.equals("FV_1003"))
        {
            return createViewForFV_1000(inflater,position);
        }
        return null;
    }

    /**
     * Refills a row built by createViewForFV_1000. Child i is read as element i, so the row must
     * have no more children than there are elements, or parameters.get throws. A null parameter
     * list only logs an error and leaves the row unchanged.
     */
    public void FillViewByData(View containerview, ResourceBaseAdapter adapter, int position)
    {
        LinearLayout container = (LinearLayout)containerview;
        ArrayList<ResourceObjParameter.ParaElement> parameters = getParameters(position);
        if(parameters == null)
        {
            LOG.E(TAG, "do not config para field!!! error!!!");
        }
        else
        {
            int i=0;
            for(i=0; i < container.getChildCount(); i++)
            {
                View view = container.getChildAt(i);
                ResourceObjParameter.ParaElement elem = parameters.get(i);
                String type = elem.getType();
                String data = elem.getData();
                if(type.equals("T"))
                {
                    TextView tv=(TextView)view;
                    tv.setText(getDataValue(data,position));
                }
                if(type.equals("I"))
                {
                    ImageView iv=(ImageView)view;
                    Bitmap bmp = null;
                    if(mViewDataLoader != null)
                        bmp = mViewDataLoader.loadImage(position);
                    if(bmp != null)
                    {
                        iv.setImageBitmap(bmp);
                        // The image view is removed and added back at the same index with new
                        // params, so it keeps its place while its height follows the bitmap's
                        // ratio: width 720 and a 400x300 bitmap give 720 * 300 / 400 = 540.
                        // Without a bitmap the old content stays.
                        container.removeViewAt(i);
                        LinearLayout.LayoutParams LP_IMG= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LP_IMG.weight = mScreenWidth;
                        LP_IMG.height = (mScreenWidth * bmp.getHeight())/bmp.getWidth();

                        container.addView(iv, i, LP_IMG);
                    }
                }
            }

        }

    }

    /**
     * Returns null if the parameters are missing or any element lacks a type or data, dropping the
     * partly built row; children are added in element order.
     */
    public View createViewForFV_1000(LayoutInflater inflater,int position)
    {
        ArrayList<ResourceObjParameter.ParaElement> parameters = getParameters(position);
        if(parameters != null)
        {
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.item_cmmn_1000_layout, null);

            int i=0;
            for(i=0; i < parameters.size(); i++)
            {

                ResourceObjParameter.ParaElement elem = parameters.get(i);
                String type = elem.getType();
                String data = elem.getData();
                if(type == null||data == null)
                {
                    return null;
                }
                if(type.equals("T"))
                {
                    // Text views take the full parent size in both directions and are centred
                    // vertically.
                    LinearLayout.LayoutParams LP_TXT= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    TextView tv=new TextView(mContext);
                    tv.setText(getDataValue(data,position));
                    tv.setTextColor(mContext.getResources().getColor(R.color.black));
                    tv.setTextSize(TXT_SIZE);
                    tv.setPadding(TXTPADDING, 0, TXTPADDING, 0);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    container.addView(tv, LP_TXT);
                }
                if(type.equals("I"))
                {
                    LinearLayout.LayoutParams LP_IMG= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ImageView iv=new ImageView(mContext);
                    Bitmap bmp = null;
                    if(mViewDataLoader != null)
                        bmp = mViewDataLoader.loadImage(position);
                    // The image view is added even without a bitmap, at wrap-content size.
                    if(bmp != null)
                    {
                        iv.setImageBitmap(bmp);
                        LP_IMG.weight = mScreenWidth;
                        LP_IMG.height = (mScreenWidth * bmp.getHeight())/bmp.getWidth();
                    }
                    container.addView(iv,LP_IMG);
                }
            }
            return container;
        }
        else
        {
            return null;
        }
    }



    //此函数直接取其值显示
    public String getDataValue(String data,int position)
    {
        // Reads the child resource at this position: "resname" gives its name, "resdesc" its
        // description, and any other key or a missing child gives null.
        String value = null;
        ResourceObject child = mResObj.getChild(position);
        if(child != null)
        {
            if(data.equals("resname"))
                 value = child.getResData().getName();
            else if(data.equals("resdesc"))
                 value = child.getResData().getDesc();
        }
        return value;

    }

    /**
     * The position is not used; every row shares the object's single parameter list.
     */
    ArrayList<ResourceObjParameter.ParaElement> getParameters(int position)
    {
        return getParameters();
    }

    ArrayList<ResourceObjParameter.ParaElement> getParameters()
    {
        ArrayList<ResourceObjParameter.ParaElement> parameters = null;
        ResourceObjParameter resObjParam = mResObj.getParam();
        if(resObjParam != null)
            parameters = resObjParam.mParameters;
        return parameters;
    }

    /**
     * Splits the screen width among the elements, e.g. 720 / 3 = 240; with no elements the full
     * width is returned.
     */
    public int getLoadImageWidth()
    {
        ArrayList<ResourceObjParameter.ParaElement> parameters = getParameters();
        if (null == parameters || (parameters.size() == 0))
        {
            return mScreenWidth;
        }
        return mScreenWidth/parameters.size();
    }

    /**
     * The first image element whose data is "resurl" or "ressuburl" decides the type. Image
     * elements with other data are passed over, and no match gives NOTYPE. An empty or absent list
     * defaults to RES.
     */
    public int getLoadImageType()
    {
        ArrayList<ResourceObjParameter.ParaElement> parameters = getParameters();
        if (null == parameters || (parameters.size() == 0))
        {
            return ResourceUtils.RES_IMAGE_TYPE_RES;
        }

        int i=0;
        for(i=0; i < parameters.size(); i++)
        {

            ResourceObjParameter.ParaElement elem = parameters.get(i);
            String type = elem.getType();
            String data = elem.getData();

            if(type.equals("I"))
            {
                if(data.equals("resurl"))
                {
                    return ResourceUtils.RES_IMAGE_TYPE_RES;
                }
                if(data.equals("ressuburl"))
                {
                    return ResourceUtils.RES_IMAGE_TYPE_RESSUB;
                }
            }
        }

        return ResourceUtils.RES_IMAGE_TYPE_NOTYPE;
    }
}
