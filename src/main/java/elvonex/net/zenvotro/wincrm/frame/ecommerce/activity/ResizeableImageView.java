/*
 * Wraps one inflated image view in a relative layout so callers can set its scaling, size and
 * picture through this outer view; the image starts with FIT_XY scaling, stretching to fill its
 * bounds.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import elvonex.net.zenvotro.wincrm.R;

public class ResizeableImageView extends RelativeLayout
{

    private LayoutInflater mInflater;
    private View mLayout;
    private ImageView mImageView;
    public ResizeableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ResizeableImageView(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mLayout = mInflater.inflate(R.layout.wgt_cmmn_resizeable_imageview_layout, this);
        mImageView = (ImageView) mLayout.findViewById(R.id.imageview);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        mImageView.setScaleType(scaleType);
    }

    /**
     * Writes the new width and height into the inner image view's layout params object and sets
     * that object on this wrapper, so the wrapper's own size changes. Values are pixels or layout
     * constants such as MATCH_PARENT.
     */
    public void setSize(int width, int height)
    {
        ViewGroup.LayoutParams para;
        para = mImageView.getLayoutParams();
        para.height = height;
        para.width = width;
        this.setLayoutParams(para);
    }

    public void setImageDrawable(Drawable drawable)
    {
        // A null drawable clears the image.
        if(drawable == null)
        {
            mImageView.setImageDrawable(null);
        }
        else
        {
            mImageView.setImageDrawable(drawable);
        }
    }

    public void setImageResource(int resid)
    {
        mImageView.setImageResource(resid);
    }

    public void setImageBitmap(Bitmap bmp)
    {
        // A null bitmap clears the image through setImageDrawable instead of being passed to
        // setImageBitmap.
        if(bmp == null)
        {
            mImageView.setImageDrawable(null);
        }
        else
        {
            mImageView.setImageBitmap(bmp);
        }
    }

}
