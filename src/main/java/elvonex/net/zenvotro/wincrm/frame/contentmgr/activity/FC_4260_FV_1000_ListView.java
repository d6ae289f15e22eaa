/*
 * Builds the header view for the 4260 screen: a layout with one upper image. The host activity
 * must be a ResourceDownloaderBaseActivity, since onCreate casts to it. updateView puts the loaded
 * bitmap of the resource's first child into the image, and onDestroy detaches and recycles that
 * bitmap.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_4260_FV_1000_ListView extends FVBaseView {

    private ImageView mUpperImage;

    private View totalView;
    private Bitmap mBitmap;
    private ResourceDownloaderBaseActivity activity;

    @Override
    public void onCreate(Activity acvt, Bundle savedInstanceState) {
        super.onCreate(acvt, savedInstanceState);
        // Any other Activity type makes this cast throw ClassCastException.
        activity = (ResourceDownloaderBaseActivity) acvt;
        totalView = LayoutInflater.from(activity).inflate(R.layout.wgt_cont_fc_4260_top_layout, null);
        mUpperImage = (ImageView) totalView.findViewById(R.id.fc_4260_fv_1000_upper_pic);
    }

    @Override
    public View getLayoutView() {
        return totalView;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The image is detached before the bitmap is recycled, so the ImageView never draws a
        // recycled bitmap.
        mUpperImage.setImageBitmap(null);
        if(mBitmap != null)
        {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void initView() {

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        
    }
    

    @Override
    public void updateView() {
        // Runs only when the resource has at least one child. A null bitmap leaves the current
        // image as it is, though mBitmap still becomes null.
        if (activity.getResourceObj().getAllChilds().size() > 0) {
            mBitmap = activity.getLoadedBitmap(activity.getResourceObj().getChild(
                    0), activity.getLoadImageType());
            if (null != mBitmap) {
                mUpperImage.setImageBitmap(mBitmap);
            }
        }

    }

}
