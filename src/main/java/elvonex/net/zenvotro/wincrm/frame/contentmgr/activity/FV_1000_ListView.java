/*
 * Shows the first child of the host activity's resource object as an image in a header view and
 * opens that child when the image is tapped. onCreate inflates the layout and keeps the activity,
 * and updateView fills in the bitmap once it has been loaded.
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
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FV_1000_ListView extends FVBaseView {

    private View totalView;
    private ResourceDownloaderBaseActivity activity;
    private ImageView mUpperImage;

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Activity acvt, Bundle args) {
        super.onCreate(acvt, args);
        // The host is cast to ResourceDownloaderBaseActivity because both the click handler and
        // updateView need its resource object and bitmap loader.
        activity = (ResourceDownloaderBaseActivity) acvt;

        totalView = LayoutInflater.from(acvt).inflate(R.layout.wgt_cont_fs_1000_list_top_layout,
                null);
        mUpperImage = (ImageView) totalView.findViewById(R.id.fs_upper_pic);
        mUpperImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation always targets child 0, the same child whose image is shown.
                NaviEngine engine = new NaviEngine(activity.getResourceObj(), activity
                        .getResourceObj().getChild(0), activity);
                engine.doAction();
            }
        });

    }

    @Override
    public void initView() {
    }

    @Override
    public void updateView() {
        // Nothing is shown while the resource has no children or the bitmap is not loaded yet. The
        // callback is notified only after an image has actually been set.
        if (activity.getResourceObj().getAllChilds().size() > 0) {
            Bitmap bitmap = activity.getLoadedBitmap(activity.getResourceObj().getChild(0),
                    activity.getLoadImageType());
            if (bitmap != null) {
                mUpperImage.setImageBitmap(bitmap);
                if (this.mFvCallback != null) {
                    this.mFvCallback.onUpdatedView(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
