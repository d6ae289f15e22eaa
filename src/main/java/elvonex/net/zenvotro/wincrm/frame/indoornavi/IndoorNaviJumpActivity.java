/*
 * Shows a popup for the beacon at the top of the show manager's queue, with its title, its message
 * and an optional image fetched through the resource image loader. On every resume, showOrExit
 * checks the top beacon and its info. If both exist it fills the views and installs click
 * handlers; otherwise the activity finishes. Tapping the content, tapping the background or
 * pressing back removes the top beacon and moves on to the next one. The image arrives later
 * through onLoadImageComplete, which sets the bitmap on the UI thread and plays the shake
 * animation.
 */
package elvonex.net.zenvotro.wincrm.frame.indoornavi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.ThreadUtil;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviDetectorInfo;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviShowManager;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;

public class IndoorNaviJumpActivity extends WinStatBaseActivity implements ResourceImageLoader.ImageLoaderCallback {
        
    View mBg;
    
    View mAll;
    
    ImageView mImageView;
    
    TextView mTitleView;
    
    TextView mMessageView;
    
    private ResourceImageLoader mResourceImageLoader;
    
    private IndoorNaviShowManager mShowManager;
    
    /**
     * Intrinsic size of the placeholder drawable, read once in onCreate.
     */
    int mImageWidth, mImageHeight;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_ibeacon_jump_layout);
        mBg = findViewById(R.id.ibeacon_jump_bg);
        mAll = findViewById(R.id.ibeacon_jump_all);
        mTitleView = (TextView) findViewById(R.id.ibeacon_jump_title);
        mMessageView = (TextView) findViewById(R.id.ibeacon_jump_message);
        mImageView = (ImageView) findViewById(R.id.ibeacon_jump_image);
        mShowManager = IndoorNaviShowManager.getInstance(getApplicationContext());
        mResourceImageLoader = new ResourceImageLoader(getApplicationContext());
        // Registering this activity as the callback is what routes finished downloads into
        // onLoadImageComplete.
        mResourceImageLoader.setImageLoaderCallback(this);
        mImageWidth = getResources().getDrawable(R.drawable.img_ibeacon_jump_occupy).getIntrinsicWidth();
        mImageHeight = getResources().getDrawable(R.drawable.img_ibeacon_jump_occupy).getIntrinsicHeight();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queue is checked again on every resume. If it is empty, or the top beacon has no
        // info, the activity finishes, and that beacon stays on top because showOrExit never
        // removes anything.
        if(!showOrExit()) {
            finish();
        }
    }

    /*
	 * desc: 显示信息或者退出
	 */
    private boolean showOrExit() {   
        boolean result = false;
        // getTop only peeks. Removal happens in the click handlers and the back key before they
        // call showOrExit again.
        WinBeacon beacon = mShowManager.getTop();
        if(beacon != null) {
            IndoorNaviDetectorInfo info = mShowManager.getInfo(beacon);
            if(info != null) {
                processBeacon(beacon, info);
                result = true;
            }
        }
        return result;
    }

	/*
	 * desc: 显示beacon对应广告信息
	 * param:   beacon -- 信标
	 *          info -- 广告信息
	 */
    private void processBeacon(final WinBeacon beacon, final IndoorNaviDetectorInfo info) {
        mTitleView.setText(info.getTitle());
        mMessageView.setText(info.getMessage());
        // An empty or null URL hides the image view. Otherwise the view stays visible and a
        // one-element URL list is queued, and the bitmap is set later in the callback.
        if(TextUtils.isEmpty(info.getImageUrl())) {
            mImageView.setVisibility(View.GONE);
        }
        else {
            mImageView.setVisibility(View.VISIBLE);
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(info.getImageUrl());
            mResourceImageLoader.loadImageByUrl(urls, null, null);
        }
        // Both listeners are installed again on each call, so they always capture the beacon and
        // info currently shown.
        mAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {                
                // When a tree code is present, the handler jumps and does not refresh the popup
                // itself; the next onResume runs showOrExit again.
                if(!TextUtils.isEmpty(info.getTreecode())) {
                    new NaviTreecodeJump(IndoorNaviJumpActivity.this).doJump(info.getTreecode());
                }
                mShowManager.removeTop();
                // Marks the tapped device as pressed, identified by UUID, major, minor and MAC.
                mShowManager.setPressed(new SimpleBeaconDevice(beacon.getProximityUuid(), beacon.getMajor(),  beacon.getMinor(), beacon.getMac()));
                if(TextUtils.isEmpty(info.getTreecode())) {
                    if(!showOrExit())
                        finish();
                }
            }
        });
        // A background tap dismisses the current beacon without jumping and without recording it
        // as pressed.
        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowManager.removeTop();
                if(!showOrExit())
                    finish();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops the current beacon. The event is consumed only if another beacon can be
        // shown; otherwise super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mShowManager.removeTop();
            if(showOrExit())
                return true;
        }    
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onLoadJobComplete(int resultcode) {
    }

    @Override
    public void onLoadImageComplete(int resultcode, final String imageUri, Bitmap loadedImage) {
        // Failed loads are ignored, so the image view keeps whatever it held before.
        if(resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
            // Views must be touched on the UI thread, so the update is posted to the UI handler.
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The bitmap is read back from the loader by URI instead of using the
                    // loadedImage argument.
                    Bitmap bmp = mResourceImageLoader.getLoadedImage(imageUri);
                    mImageView.setImageBitmap(bmp);
                    mBg.startAnimation(AnimationUtils.loadAnimation(IndoorNaviJumpActivity.this, R.anim.indoornavi_popup_vibrate));
                }
            });
        }
    }
}
