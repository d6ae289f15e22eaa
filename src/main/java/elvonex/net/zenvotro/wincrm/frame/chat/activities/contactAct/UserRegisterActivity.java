/*
 * Registers a user from a nickname and a camera photo. Tapping the avatar starts the camera, and
 * onActivityResult keeps the returned picture, scaled to 200 by 200, in mBitmap. The register
 * button checks both inputs, shows a progress dialog and starts a worker thread that posts the
 * JSON from packInfo plus the photo bytes through ParserManager and waits on its own Looper for
 * the reply. The listener turns the reply into REGISTER_SUC or REGISTER_FAIL on mRegisterHandler,
 * which closes the dialog and, on success, returns the nickname and head URL to the caller and
 * finishes. Back asks for confirmation before leaving.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.Base64Utils;
import net.zenvotro.winbase.utils.ImageTools;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.Constants;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.DialogUtils;

/**
 * Description：用户注册页面
 * 
 */
public class UserRegisterActivity extends WinStatBaseActivity implements View.OnClickListener {

    /**
     * Message codes for mRegisterHandler; REGISTER_SUC carries the head URL as its obj.
     */
    public static final int REGISTER_SUC = 111;
    public static final int REGISTER_FAIL = 112;
    private ImageView mHeadIV;
    private EditText mNickET;
    private Button mRegisterBN;
    /**
     * Camera photo, already resized; null until a picture is taken, and registration is refused
     * while it is null.
     */
    private Bitmap mBitmap;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.chat_register));
        setContentView(R.layout.acvt_chat_user_register_layout);

        mHeadIV = (ImageView) findViewById(R.id.head_show_iv);
        mHeadIV.setOnClickListener(this);

        mRegisterBN = (Button) findViewById(R.id.register_bn);
        mRegisterBN.setOnClickListener(this);

        mNickET = (EditText) findViewById(R.id.nick_et);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the camera request in onClick; a cancelled capture or null data
        // leaves the previous photo in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {// 正常情况
            if (data != null) {
                // Without an output location set, the camera returns its picture as a Bitmap in
                // the "data" extra.
                mBitmap = (Bitmap) data.getExtras().get("data");
                Log.i("bitmap", "result2");
                mBitmap = ImageTools.resizeImage(mBitmap, 200, 200);
                mHeadIV.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_show_iv:
                // 拍照获取头像
                Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                picIntent.putExtra("camerasensortype", 2);
                startActivityForResult(picIntent, 1);
                break;
            case R.id.register_bn:
                if (TextUtils.isEmpty(mNickET.getText().toString())) {
                    Toast.makeText(this, R.string.chat_username_cannot_empty, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Kept in a field because packInfo on the worker thread and mRegisterHandler
                    // on success both read it later.
                    nick = mNickET.getText().toString();
                    if (TextUtils.isEmpty(nick)) {
                        Toast.makeText(this, R.string.chat_nickname_cannot_empty, Toast.LENGTH_SHORT)
                                .show();

                    } else if (mBitmap == null) {
                        Toast.makeText(this, R.string.chat_avator_cannot_empty, Toast.LENGTH_SHORT)
                                .show();
                    } else {

                        // The check keeps a second press from opening another progress dialog
                        // while one is already showing.
                        if (!DialogUtils.isShowingProgressDialog()) {
                            DialogUtils.showProgressDialog(UserRegisterActivity.this,
                                    getString(R.string.chat_registing));
                        }
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Gives this worker thread a Looper. Looper.loop() at the end then
                                // keeps the thread processing its own message queue until the reply
                                // has been handled, which quits the looper and ends the thread.
                                Looper.prepare();
                                // Captured so the listener can quit this thread's looper once the
                                // reply is handled.
                                final Looper looper = Looper.myLooper();
                                if (mBitmap != null) {
                                    // A fresh request code per attempt ties this listener to this
                                    // request only.
                                    final int reqCode = ParserManager.getReqCode();
                                    ParserManager p = ParserManager.getInstance(UserRegisterActivity.this);
                                    p.addListener(reqCode, new IParserListener() {

                                        @Override
                                        public void onResult(int parserType, int reqCode,
                                                Response response, String httpError) {
                                            // Outcomes: an HTTP error, empty content, a missing
                                            // "msg", any msg other than "success" or invalid
                                            // JSON send REGISTER_FAIL. msg "success" sends
                                            // REGISTER_SUC with "url".
                                            if (TextUtils.isEmpty(httpError)) {
                                                if (!TextUtils.isEmpty(response.mContent)) {
                                                    try {
                                                        JSONObject json = new JSONObject(
                                                                response.mContent);
                                                        if (json.has("msg")) {
                                                            if (json.getString("msg").equals(
                                                                    "success")) {
                                                                String headUrl = json
                                                                        .getString("url");
                                                                mRegisterHandler
                                                                        .sendMessage(mRegisterHandler
                                                                                .obtainMessage(
                                                                                        REGISTER_SUC,
                                                                                        headUrl));
                                                            } else {
                                                                mRegisterHandler
                                                                        .sendEmptyMessage(REGISTER_FAIL);
                                                            }
                                                        } else {
                                                            mRegisterHandler
                                                                    .sendEmptyMessage(REGISTER_FAIL);
                                                        }
                                                    } catch (JSONException e) {
                                                        mRegisterHandler
                                                                .sendEmptyMessage(REGISTER_FAIL);
                                                    }

                                                } else {
                                                    Log.e("UserRegister", "no response content.");
                                                    mRegisterHandler.sendEmptyMessage(REGISTER_FAIL);
                                                }
                                            } else {
                                                Log.e("UserRegister", httpError);
                                                mRegisterHandler.sendEmptyMessage(REGISTER_FAIL);
                                            }
                                            // Both steps run after every outcome, so each
                                            // attempt's thread ends after its one reply.
                                            p.removeListener(reqCode);
                                            looper.quit();
                                        }
                                    });
                                    // Sends packInfo's JSON and the photo bytes from bitmap2Bytes
                                    // to Constants.REQUEST_URL under reqCode.
                                    p.postInfoDirect(reqCode, 326,
                                            Constants.REQUEST_URL,
                                            packInfo(nick),
                                            ImageTools.bitmap2Bytes(mBitmap));

                                    // The photo bytes are stored as Base64 text under
                                    // "user_head_view" right after the post is issued, before any
                                    // response arrives.
                                    String headView = Base64Utils.encodeToString(
                                            ImageTools.bitmap2Bytes(mBitmap));
                                    WinBaseShared.setShared(UserRegisterActivity.this,
                                            "user_head_view", headView);
                                }
                                Looper.loop();
                            }
                        }).start();

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created on the main thread, so results posted from the worker thread are handled where
     * dialogs and views may be touched.
     */
    private final Handler mRegisterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REGISTER_SUC:
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(UserRegisterActivity.this, R.string.chat_register_succ,
                            Toast.LENGTH_SHORT).show();

                    // setResult hands this Intent back to the activity that started this one;
                    // naming ContactListActivity in it does not open that screen. "nick" is the
                    // entered name and "userpic" the URL from the reply.
                    Intent itent = new Intent(UserRegisterActivity.this,
                            ContactListActivity.class);
                    itent.putExtra("nick", nick);
                    itent.putExtra("userpic", (String) msg.obj);
                    setResult(RESULT_OK, itent);
                    finish();
                    break;
                case REGISTER_FAIL:
                    // On failure the screen stays open with its inputs, so the user can press
                    // register again.
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(UserRegisterActivity.this, R.string.chat_register_fail,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Back shows a confirmation instead of finishing, and returning true consumes the key so
     * default back handling does not also close the screen. Yes broadcasts the page action with
     * index 0 and finishes; No only closes the dialog. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.noticeuser_hint)
                    .setMessage(R.string.chat_check_quit)
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    Intent itent = new Intent();
                                    itent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE");
                                    itent.putExtra("page_index",0);
                                    sendBroadcast(itent);

                                    finish();
                                }

                            }).show();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Set in onClick just before the worker starts; read by packInfo and by the success handler.
     */
    private String nick;

    /**
     * Builds the JSON text sent with the photo: the nickname under "user", an empty "userpic",
     * usertype "internal" and the file name "image.jpg". If a put fails, the stack trace is
     * printed and whatever was added so far is still returned.
     */
    private String packInfo(String nick) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("user", nick);
            mainObject.put("userpic", "");
            mainObject.put("usertype", "internal");
            mainObject.putOpt("uploadFile", "image.jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();
    }
}
