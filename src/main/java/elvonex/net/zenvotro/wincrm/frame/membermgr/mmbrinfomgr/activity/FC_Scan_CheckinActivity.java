/*
 * Runs a scan-to-check-in screen: the button opens a scanner activity found by class name, and the
 * text it returns is sent as a check-in request for the current user. When the reply has no error,
 * its code picks a toast, and code "1" also sets that station's row in the local sign-in table to
 * status "2". The screen then recounts those rows and shows the matching stamp image. At four or
 * more check-ins the button is disabled and a three-step slide animation plays, each step started
 * by a delayed message. UI work after the request goes through the handler, which holds the
 * activity only weakly.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol476;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;

public class FC_Scan_CheckinActivity extends WinStatBaseActivity {

    /**
     * Request code for the scanner launch; onActivityResult acts only on results that carry it.
     */
    private static final int requestCodeSao = 1;

    private static final int resultCodefromCapture = 1;
    private static final int resultCodefromEditText = 2;

    /**
     * Message codes for updateHandler; each value is distinct so handleMessage's switch can tell
     * them apart, and they are unrelated to the request and result codes above.
     */
    private static final int request476Success = 1;
    private static final int animationFirstStep = 2;
    private static final int animationSecondStep = 3;
    private static final int codeAlreadyCheckin = 4;
    private static final int codeNosuchPerson = 5;
    private static final int codeCheckinErrorPlace = 6;
    private static final int codeNoActiveNetWork = 7;
    private static final int request476Failed = 8;
    private static final int codeCheckinSuccess = 9;

    private Button mButton;
    private Context mContext;
    private Activity mActivity;
    private Handler updateHandler;
    private WinProtocol476 mWinProtocol476;
    /**
     * Screen size in pixels, read once in onCreate; the panel margins and slide distances are
     * multiples of the width.
     */
    private float mHeight;
    private float mWidth;
    private ImageView mImageView;
    private RelativeLayout mRelative3Brand;
    private RelativeLayout mRelativeCar;
    private RelativeLayout mRelativeA3;
    /**
     * User id from getUserID; it is the key for the local query and update and is sent with each
     * request.
     */
    private String mUserid;
    private ImageView mCar;
    private Bitmap mBitimg = null;
    /**
     * Text from the last scan. onActivityResult sets it and updateDatabase later reads it as the
     * station id, so the row updated is the one for the most recent scan.
     */
    private String mTextfromSao;
    private static final String TAG = FC_Scan_CheckinActivity.class.getSimpleName();

    /**
     * Scanner activity looked up by name when the button is clicked.
     */
    private static final String packageClass = "net.zenvotro.winscanner.core.WinScannerActivityForAudiA3";

    private static final String CONTENT = "content";



    /**
     * Reply handler for the check-in request. With no error the reply is parsed and stored before
     * request476Success is posted, so the recount the handler then does already sees the new
     * status. Any other error posts request476Failed, which shows the network toast.
     */
    WinProtocolBase.onResultCallback callback_476 = new WinProtocolBase.onResultCallback() {
        
        @Override
        public void onProtocolResult(int query, Response response,
                String errInfo) {
            if (response.mError == 0) {
                saveSignInfo(response.mContent);
                updateHandler.sendEmptyMessage(request476Success);
            } else {
                updateHandler.sendEmptyMessage(request476Failed);
            }
        }
    };
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_audia3_listview_layout);
        mContext = this;
        mActivity = this;
        mWidth = getScreenWidth();
        mHeight = getScreenHeight();
        // Created before ChangeImage below, which may post animation messages to it.
        updateHandler = new updateHandler(FC_Scan_CheckinActivity.this);
        setPageInfo("FC_SCAN_CHECKIN_Enter", null, null, getString(R.string.FC_SCAN_CHECKIN_Enter));
        mRelativeA3 = (RelativeLayout) findViewById(R.id.relativea3content);
        mRelativeCar = (RelativeLayout) findViewById(R.id.relativecar);
        LayoutParams paramscar = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Car and brand panels start one screen width to the left, off screen, and the award
        // animation slides them in; on a 1080-pixel-wide screen the left margin is -1080.
        paramscar.setMargins(-(int) (mWidth), 0, 0, 0);
        mRelativeCar.setLayoutParams(paramscar);
        mCar = (ImageView) findViewById(R.id.car);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Places the car image three fifths down the screen, for example 1152 pixels on a
        // 1920-pixel-tall screen.
        params.setMargins(0, (int) (mHeight / 5 * 3), 0, 0);
        mCar.setLayoutParams(params);
        mRelative3Brand = (RelativeLayout) findViewById(R.id.relativebrand);
        LayoutParams paramsbrand = new LayoutParams((int) mWidth,
                LayoutParams.MATCH_PARENT);
        paramsbrand.setMargins(-(int) (mWidth), 0, 0, 0);
        mRelative3Brand.setLayoutParams(paramsbrand);
        // Needs mContext set above, and must run before querySignInfoFromData, which filters on
        // this id.
        mUserid = getUserID();
        mButton = (Button) findViewById(R.id.search_button);
        mButton.setOnClickListener(listener);
        mImageView = (ImageView) findViewById(R.id.img_sign);
        mButton.setEnabled(true);
        // Runs after mButton and mImageView are found and the handler exists, since ChangeImage
        // uses all three.
        ChangeImage(querySignInfoFromData());
        initTitleBar();
    }
    /**
     * Shows the stamp image for a check-in count: 0 to 3 each have their own drawable, and 4 and
     * above share one. A count of 2 shows the second stamp and leaves the button on. A count of 5
     * shows the shared image, disables the button and starts the award animation.
     */
    private void ChangeImage(int checkinCount) {
        switch (checkinCount) {
            case 0:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures0);
                break;
            case 1:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures1);
                break;
            case 2:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures2);
                break;
            case 3:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures3);
                break;
            case 4:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures6);
                break;
            case 5:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures6);
                break;
            case 6:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures6);
                break;
            default:
                mBitimg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_mmbr_signatures6);
                break;
        }
        mImageView.setImageBitmap(mBitimg);
        if (checkinCount >=4) {
            mButton.setEnabled(false);
            giveAwardStep1();
        }
    }


    /**
     * First award step: slides the main content panel one width right over 2000 ms, held there by
     * fill-after. It posts animationFirstStep at 1500 ms, so step 2 begins before this slide ends.
     */
    public void giveAwardStep1() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.1F,
                mWidth, 0.1F, 0.1F);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        mRelativeA3.startAnimation(translateAnimation);
        updateHandler.sendEmptyMessageDelayed(animationFirstStep, 1500);
    }

    /**
     * Hides the main panel, then slides the car panel from its -width margin by two widths over
     * 1700 ms; on a 1080-pixel screen it moves from -1080 to 1080. Step 3 is posted 200 ms later.
     */
    public void giveAwardStep2() {
        mRelativeA3.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.1F,
                mWidth * 2, 0.1F, 0.1F);
        translateAnimation.setDuration(1700);
        translateAnimation.setFillAfter(true);
        mRelativeCar.startAnimation(translateAnimation);
        updateHandler.sendEmptyMessageDelayed(animationSecondStep, 200);
    }



    /**
     * Hides the car panel and slides the brand panel one width right, from its -width margin to x
     * = 0, where fill-after leaves it visible.
     */
    public void giveAwardStep3() {
        mRelativeCar.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.1F,
                mWidth, 0.1F, 0.1F);
        translateAnimation.setDuration(1800);
        translateAnimation.setFillAfter(true);
        mRelative3Brand.startAnimation(translateAnimation);
        mRelative3Brand.setVisibility(View.VISIBLE);
    }

    /**
     * Full display width in pixels from the default display's metrics; getScreenHeight reads the
     * height the same way.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // Counts the stations at which the user has already checked in (status "2").
    private int querySignInfoFromData() {
        String selectionCondition = "user_id=?";
        String[] selectionArgs = new String[] {mUserid};
        Cursor cursor = MmbrInfoDbOperation.getInstance().query("AudiA3_signin", null,
                selectionCondition, selectionArgs, null, null);
        int count = 0;
        // On an empty cursor isAfterLast is true at once, so the loop runs zero times and the
        // count is 0.
        cursor.moveToFirst();
        while (!(cursor.isAfterLast())) {
            if (cursor.getString(cursor
                    .getColumnIndex("signin_status")).equals("2"))
                count++;
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        // Empty back title; the back button just closes this screen.
        bar.setBackTitle("");
        bar.setTitle(getString(R.string.mmbr_audimmbrinfo_nature));
        Button back = (Button) bar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The network check comes before the request-code check. With no connection, every
        // returned result, including a cancelled scan, ends in the no-network toast.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            // RESULT_CANCELED means the scanner returned nothing. Both the capture code and the
            // typed-text code continue. Only typed text is logged as a separate stat event.
            if (requestCode == requestCodeSao && resultCode != RESULT_CANCELED) {
                if (resultCode == resultCodefromEditText) {
                    WinStatUtils.AddClickEvent(mContext, "FC_SCAN_INPUT_NAME", getString(R.string.FC_SCAN_INPUT_NAME));
                }
                // The scanned or typed text arrives in the CONTENT extra.
                mTextfromSao = (String) data
                        .getExtras()
                        .get(CONTENT);
                // The scanned text is passed in two places, and the same value is used later as
                // the station id when the row is updated.
                mWinProtocol476 = new WinProtocol476(mContext, mUserid,
                        mTextfromSao, mTextfromSao);
                mWinProtocol476.setCallback(callback_476);
                mWinProtocol476.sendRequest(true);
            }
        } else {
            updateHandler.sendEmptyMessage(codeNoActiveNetWork);
        }

    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                WinStatUtils.AddClickEvent(mContext, "FC_SCAN_SCAN_TWO_2D",getString(R.string.FC_SCAN_SCAN_TWO_2D));
                // Resolved by reflection at click time; if the class is not in the app, the
                // exception is printed and no screen opens.
                Class<?> cls = Class.forName(packageClass);
                final Intent intent = new Intent(mActivity, cls);
                // Started for a result with requestCodeSao, so onActivityResult picks up the
                // returned text.
                NaviEngine.doJumpForwardWithResult(mActivity, intent,
                        requestCodeSao);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses the reply body. Malformed JSON is printed and ignored: the table is unchanged and no
     * result message is posted.
     */
    public void saveSignInfo(String jsonObject) {

        try {
            JSONObject jsonobj = new JSONObject(jsonObject);
            updateDatabase(jsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the reply's code to a message: "2" already checked in, "0" no such person, "-1" wrong
     * place, "1" success. The code is compared as text through toString, so numeric 1 and string
     * "1" both match. A missing or other code posts nothing.
     */
    public void updateDatabase(JSONObject jsonobject) throws JSONException {
        String code = null;
        if (jsonobject.has("code"))
            code = jsonobject.get("code").toString();
        if ("2".equals(code)) {
            updateHandler.sendEmptyMessage(codeAlreadyCheckin);
        } else if ("0".equals(code)) {
            updateHandler.sendEmptyMessage(codeNosuchPerson);
        } else if ("-1".equals(code)) {
            updateHandler.sendEmptyMessage(codeCheckinErrorPlace);
        } else if ("1".equals(code)) {
            // On success the toast is delayed 200 ms. The row for this station and user gets
            // status "2", which querySignInfoFromData counts. If no row matches, lineNum is 0 and
            // the count stays the same.
            updateHandler.sendEmptyMessageDelayed(codeCheckinSuccess, 200);
          String stationId = mTextfromSao;
            MmbrInfoDbOperation audi = MmbrInfoDbOperation.getInstance();
            String where = "signin_station_id=?" +
                    " and "
                    + "user_id=?";
            ContentValues values = new ContentValues();
            values.put("signin_status", "2");
            int lineNum = audi.update("AudiA3_signin", values, where,
                    stationId, mUserid);
            Log.e(TAG, "update" + lineNum);
        }
    }

    private String getUserID() {
        String number = SharedPreferenceUtils.getStringValue(mContext,
                "usernumber");
        // no number kept (a member signed in by password): as MmbrInfoDbTools, a number no user has
        if (TextUtils.isEmpty(number)) number = "001";
        String selection = "mobile_number=?";
        String[] selectionArgs = new String[] {number};
        Cursor cursor = MmbrInfoDbOperation.getInstance().query("AudiA3_User", null, selection, selectionArgs,
                null, null);
        String userid;
        // A null or empty result falls back to the fixed id below.
        if (cursor == null || cursor.getCount() == 0) {
            userid = "20001";
        } else {
            cursor.moveToFirst();
            userid = cursor.getString(cursor
                    .getColumnIndex("user_id"));
        }
        if (cursor != null)
            cursor.close();
        return userid;
    }

    /**
     * Runs each UI update on the main thread. It reaches the activity only through a weak
     * reference, so pending delayed messages do not keep it alive, and once it is collected any
     * remaining messages are dropped.
     */
    private static class updateHandler extends Handler {
        private final WeakReference<FC_Scan_CheckinActivity> mRefAcvt;

        public updateHandler(FC_Scan_CheckinActivity acvt) {
            mRefAcvt = new WeakReference<FC_Scan_CheckinActivity>(acvt);
        }

        @Override
        public void handleMessage(Message msg) {
            FC_Scan_CheckinActivity acvt = mRefAcvt.get();
            if (acvt == null)
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case request476Success:
                    // Recounts from the table instead of adding one, so the image follows the
                    // stored statuses.
                    acvt.ChangeImage(acvt.querySignInfoFromData());
                    break;
                case request476Failed:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.network_failure_promote), Toast.LENGTH_SHORT).show();
                    break;
                case animationFirstStep:
                    acvt.giveAwardStep2();
                    break;
                case animationSecondStep:
                    acvt.giveAwardStep3();
                    break;
                case codeAlreadyCheckin:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.winscanner_checkinalreardy), Toast.LENGTH_SHORT).show();
                    break;
                case codeCheckinSuccess:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.winscanner_checkinsuccess), Toast.LENGTH_SHORT).show();
                    break;
                case codeNosuchPerson:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.winscanner_checkinnoexist), Toast.LENGTH_SHORT).show();
                    break;
                case codeCheckinErrorPlace:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.winscanner_checkinplacenoexist), Toast.LENGTH_SHORT).show();
                    break;
                case codeNoActiveNetWork:
                    Toast.makeText(acvt.mContext,
                            acvt.getString(R.string.network_failure_promote), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the last stamp bitmap decoded by ChangeImage; the check stops it being recycled
        // twice.
        if (mBitimg != null && !mBitimg.isRecycled())
            mBitimg.recycle();
        setPageInfo("FC_SCAN_CHECKIN_EXIT", null, null, getString(R.string.FC_SCAN_CHECKIN_EXIT));
    }

}
