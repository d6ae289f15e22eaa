/*
 * Shows the salesperson's name, photo and phone number for the current city, and lets the user
 * call that number after confirming in a dialog. onCreate first looks for JSON cached in a private
 * preferences file keyed by the city code. If an entry is found it is rendered at once; otherwise
 * a user request is sent with the device IMEI and city code. The request listener parses the
 * reply, saves the phone number under a shared setting and passes the JSON to the activity's
 * handler, which renders it through setDataToView. setDataToView writes the JSON back to the cache
 * and may start a photo download, and onLoadImageComplete shows the downloaded bitmap only when
 * its file name matches the stored photo URL.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_MemberInfoActivity extends ResourceDownloaderBaseActivity implements View.OnClickListener, ResourceImageLoader.ImageLoaderCallback {

    /**
     * Message code for "render this JSON"; the handler ignores messages with any other what value.
     */
    private static final int REFRESH = 1;

    private TextView sales_man;
    private TextView man_phone;
    private ImageView iv_photoPic;
    private ImageView iv_phone;
    private RelativeLayout call_salesman;
    private Activity mActivity;

    private SharedPreferences mShowPrefs;
    private UserManager mUserMgr;
    private ResourceImageLoader mResImgLoader;
    private String mPhotoUrl;
    private Bitmap mPhotoBitmap;

    private VerifyUserLisener verifyUserLisener;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == REFRESH) {
                setDataToView((JSONObject) msg.obj);
            }
        }
    };

    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView, so it runs first, even
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_member_information);

        mActivity = this;
        // This store maps each city code to the last member JSON string rendered for it.
        mShowPrefs = mActivity.getSharedPreferences("member_show_prefs", Context.MODE_PRIVATE);
        mResImgLoader = new ResourceImageLoader(mActivity);
        // Registers this activity so that onLoadImageComplete receives the results of the photo
        // download started in setDataToView.
        mResImgLoader.setImageLoaderCallback(this);
        mUserMgr = UserManager.getUserManager(mActivity);
        verifyUserLisener = new VerifyUserLisener();

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

        sales_man = (TextView) findViewById(R.id.sales_man);
        man_phone = (TextView) findViewById(R.id.man_phone);
        iv_photoPic = (ImageView) findViewById(R.id.iv_photoPic);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        call_salesman = (RelativeLayout) findViewById(R.id.call_salesman);
        call_salesman.setOnClickListener(this);

        // Cached member info per city; fetch from the server if none is stored
        String memberInfo = mShowPrefs.getString(WinCRMApp.getCityCode(), "");

        // An empty string, which is the default, means nothing is cached for this city. Cached
        // JSON that fails to parse is only logged, so the views stay blank and no request is sent.
        if (!TextUtils.isEmpty(memberInfo)) {
            try {
                JSONObject jobj = new JSONObject(memberInfo);
                setDataToView(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On a cache miss the data comes back asynchronously through VerifyUserLisener.
            String imei = new HardwareInfo(mActivity).getIMEI();
            mUserMgr.loadUser159(imei, WinCRMApp.getCityCode(), verifyUserLisener);
        }
    }

    @Override
    public void onClick(View v) {
        // The number is read back from the label, which setDataToView fills only when the JSON has
        // a "telephone" key. While the label is empty, a click does nothing.
        String phone = man_phone.getText().toString();
        if (v.getId() == R.id.call_salesman) {
            if(!TextUtils.isEmpty(phone)){
                createContactServiceDialog(phone);
            }
        }
    }

    private void createContactServiceDialog(final String phone){
        if(!TextUtils.isEmpty(phone)){
            // The number is appended straight after the localized text to form the dialog title.
            String titleString =mActivity.getString(R.string.contact_customer_service) + phone;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(titleString);
            builder.setNegativeButton(mActivity.getString(R.string.cancel), null);
            builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL places the call directly instead of opening the dialer, and it
                    // needs the CALL_PHONE permission.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    NaviEngine.doJumpForward(mActivity, phoneIntent);
                }
            });
            builder.create().show();

        }
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
    }

    @Override
    public void onLoadJobComplete(int resultcode) {
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // Matching on the file name taken from each URI means a result for any other image is
        // ignored. A null bitmap leaves the current image in place.
        String loadedName = FileHelper.getNameFromUri(imageUri);
        String photoName = FileHelper.getNameFromUri(mPhotoUrl);
        if (loadedName.equals(photoName)) {
            if (loadedImage != null) {
                mPhotoBitmap = loadedImage;
                iv_photoPic.setImageBitmap(mPhotoBitmap);
            }
        }
    }

    /**
     * Each key is applied only if it is present, so a missing key leaves that view as it was. A
     * JSONException thrown partway through also skips the cache write below.
     */
    private void setDataToView(JSONObject jobj) {
        try {
            if (jobj.has("username")) {
                sales_man.setText(jobj.getString("username"));
            }

            if (jobj.has("photo")) {
                // Once a bitmap is held it is reused, so while mPhotoBitmap is set a different
                // photo URL in later JSON does not trigger a new download.
                if (mPhotoBitmap != null) {
                    iv_photoPic.setImageBitmap(mPhotoBitmap);
                } else {
                    mPhotoUrl = jobj.getString("photo");
                    if (!TextUtils.isEmpty(mPhotoUrl)) {
                        if (mPhotoBitmap == null) {
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(mPhotoUrl);
                            // The requested width is the screen width in pixels, and the height is
                            // passed as 0.
                            ImageSize targetImageSize = new ImageSize(mActivity.getResources().getDisplayMetrics().widthPixels, 0);
                            mResImgLoader.loadImageByUrl(urls, targetImageSize, null);
                        }
                    }
                }
            }
            if (jobj.has("telephone")) {
                iv_phone.setVisibility(View.VISIBLE);
                man_phone.setVisibility(View.VISIBLE);
                man_phone.setText(jobj.getString("telephone"));
            }

            // Server replies also pass through here, so the next onCreate for this city reads from
            // the cache and skips the network. commit writes synchronously.
            mShowPrefs.edit().putString(WinCRMApp.getCityCode(), jobj.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class VerifyUserLisener extends UserRequestListener{

        @Override
        public void onUserRequestResult(final Response response, String action, Object result) {
            // The progress dialog is hidden only when the response content is non-empty.
            String content = response.mContent;
            if (!TextUtils.isEmpty(content)) {
                try {
                    hideProgressDialog();
                    JSONObject jobj = new JSONObject(content);

                    if (jobj.has("telephone")) {
                        String telephone = jobj.getString("telephone");
                        // The phone number is also kept under a separate application setting,
                        // outside the per-city cache.
                        SharedPreferenceUtils.setStringValue(mActivity, "sun100CustomerServicePhoneNum", telephone);
                    }

                    // The views are not touched here; rendering is handed to the handler as a
                    // REFRESH message carrying the parsed object.
                    mHandler.sendMessage(mHandler.obtainMessage(REFRESH, jobj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
