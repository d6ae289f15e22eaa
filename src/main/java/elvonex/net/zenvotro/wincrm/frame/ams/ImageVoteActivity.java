/*
 * Shows one image from a list that another screen hands over through TempData, lets the user swipe
 * between entries, and offers liking, saving to the gallery, sharing and file details. onCreate
 * reads the list view plus the "index" and "bg" extras, then updateData loads the entry at index
 * into the image view and title bar and starts a vote-count query whose result is written through
 * dbop. The title bar's right button either sends a like vote (WinProtocol436) or saves to the
 * gallery, depending on the Project checks. A long press opens an option dialog, and this
 * activity's onClick dispatches the chosen position to save, share, info or cancel. brandItem is
 * the shared current entry that every action reads, so it must be set before initTitleBar or any
 * action runs.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocal387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.ThreadUtil;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.HorFling;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.TouchImageView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;

public class ImageVoteActivity extends WinStatBaseActivity implements TouchImageView.LongPress,
        DialogInterface.OnClickListener {

    /**
     * onClick compares the dialog's selected position with these values, so they must follow the
     * order of the entries in R.array.photo_press_options.
     */
    private static final int PHOTO_SAVE = 0;
    private static final int PHOTO_SEND = 1;
    private static final int PHOTO_INFOR = 2;
    private static final int PHOTO_CANCLE = 3;

    private TouchImageView imageView;
    private TitleBarView titleBar;
    private AdapterView<?> adapterView;
    /**
     * Position of the shown entry in the adapter view; stays -1 when the intent has no "index"
     * extra, which updateData treats as out of range.
     */
    private int index = -1;
    /**
     * Color int applied to the image and its container; the -1 default is 0xFFFFFFFF, opaque
     * white.
     */
    private int bg = -1;
    private IconTextBrand brandItem;
    private LayoutInflater inflater;
    private DownloadDBOperator dbop = null;
    int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.acvt_ams_image_vote_layout);

        this.imageView = (TouchImageView) this.findViewById(R.id.image);

        this.imageView.setLongPressListener(this);
        this.titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        screenWidth = AppUtils.getScreenWidth(this);

        this.dbop = DownloadDBOperator.getDownloadDBOperator(this);
        // Without the list view, no entry can be resolved, so the screen closes right away.
        this.adapterView = (AdapterView<?>)TempData.getAndRemove("ams.model.view");
        if (this.adapterView == null) {
            LOG.e("empty adapter!", this.getClass().getSimpleName());
            this.finish();
            return;
        }

        this.index = this.getIntent().getIntExtra("index", -1);
        this.bg = this.getIntent().getIntExtra("bg", -1);

        // updateData sets brandItem only for an in-range index; if it stays null the screen closes
        // before initTitleBar, which reads brandItem's name.
        this.updateData();
        if (this.brandItem == null) {
            this.finish();
            return;
        }
        this.initTitleBar();
        this.onUpdateLikeCountUI();
        this.imageView.setHorFlingListener(this.flingListener);
        this.imageView.setBackgroundColor(this.bg);
        this.findViewById(R.id.ams_image_vote_ll).setBackgroundColor(this.bg);

    }

    /**
     * Reloads the current entry after a configuration change, which resets image and title and
     * sends the vote-count query again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.updateData();
    }

    /**
     * A positive velocityX steps back one entry, any other value steps forward, bounded by 0 and
     * getAdapterCount() - 1; at index 0 a rightward fling changes nothing and reloads nothing.
     * Returns true in every case, so the fling is always consumed.
     */
    private HorFling.HorFlingListener flingListener = new HorFling.HorFlingListener() {

        @Override
        public boolean onHorFling(MotionEvent e1, MotionEvent e2, float velocityX) {

            boolean changed = false;
            if (velocityX > 0) {
                if (ImageVoteActivity.this.index > 0) {
                    index--;
                    changed = true;
                }
            } else {
                if (ImageVoteActivity.this.index < (ImageVoteActivity.this.getAdapterCount() - 1)) {
                    index++;
                    changed = true;
                }
            }

            if (changed) {

        		imageView.setImageDrawable(brandItem.getIcon());

                // updateData is posted rather than called, so it runs after this fling callback
                // has returned.
                ThreadUtil.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        updateData();
                    }
                });
            }

            return true;
        }

    };

    /**
     * Counts only entries whose getRequest() is non-null; this count bounds index here and in the
     * fling listener. With five entries of which two have no request, the count is 3 and valid
     * indices are 0 to 2.
     */
    private int getAdapterCount() {

        int count = this.adapterView.getAdapter().getCount();
        int realCount = 0;
        for (int i = 0; i < count; i++) {
            // Every entry must be an IconTextBrand, or this cast throws.
            IconTextBrand tmp = (IconTextBrand)this.adapterView.getItemAtPosition(i);
            if (tmp.getRequest() != null) realCount++;
        }

        return realCount;
    }

    /**
     * For an in-range index, this makes the entry current, shows its image only when it has a
     * path, sets the title and queries its vote count. Otherwise it leaves brandItem unchanged and
     * shows the "no more" toast.
     */
    private void updateData() {

        if (this.index >= 0 && this.index < this.getAdapterCount()) {

            this.brandItem = (IconTextBrand)this.adapterView.getItemAtPosition(this.index);
            if (Utils.notEmpty(this.brandItem.getPath())) {
        		imageView.setImageDrawable(brandItem.getIcon());
                imageView.setImagePath(this.brandItem.getIcon(), this.brandItem.getPath());
            }
            this.titleBar.setTitle(this.brandItem.getName());

            updateFavCount(this.brandItem);

        } else {

            this.toastShort(R.string.fs_nomore);
        }

    }

    /**
     * Runs only when the entry has a request with a non-empty item id, and sends protocol 387 with
     * "1". On success, the count becomes the num of the first "like" vote item. On
     * ERROR_CODE_38701 the count is reset to 0. In both cases the response's vote items are stored
     * with the content id and the entry's db id, and a like-count refresh is posted to the UI
     * thread.
     */
    private void updateFavCount(IconTextBrand adapterItem) {


        DownloadRequest request = adapterItem.getRequest();
        if (request != null) {
            String id = request.getModel().mItemId;
            if (!Utils.isEmpty(id)) {
                WinProtocal387 p = new WinProtocal387(this, id, "1");
                p.setCallback(new WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int protocolId, Response response, String callbackData) {

                        boolean updateDb = false;

                        if (response.mError == 0) {
                            // The break keeps only the first "like" entry when the response holds
                            // several.
                            for (VoteItem item : p.getVoteItems()) {
                                if (Utils.equal("like", item.getType())) {
                                    adapterItem.setVoteCount(item.getNum());
                                    updateDb = true;
                                    break;
                                }
                            }
                        } else if (response.mError == ErrorInfoConstants.ERROR_CODE_38701) {
                            adapterItem.setVoteCount(0);
                            updateDb = true;
                        }

                        if (updateDb) {
                            ImageVoteActivity.this.dbop.addDownloadVotes(
                                p.getmContentId(),
                                adapterItem.getRequest().getModel().mDbId,
                                p.getVoteItems(),
                                0);

                        }

                        ThreadUtil.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                ImageVoteActivity.this.onUpdateLikeCountUI();
                            }

                        });

                    }
                });

                p.sendRequest(true);

            }
        }
    }

    private void onUpdateLikeCountUI() {
    }

    /**
     * Must run after brandItem is set. The back button leaves through NaviEngine; the right button
     * becomes a heart that votes in the flavors checked by Project.isAms() or Project.isVguide(),
     * and a save-to-gallery button in all others.
     */
    private void initTitleBar() {

        this.titleBar.setBackBtnVisiable(View.VISIBLE);
        if (Project.isAudiA3())
        	this.titleBar.setBackTitle("");
        this.titleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NaviEngine.doJumpBack(ImageVoteActivity.this);
            }
        });
        this.titleBar.setTitle(this.brandItem.getName());

        if (Project.isAms() || Project.isVguide()) {
            this.titleBar.setRightBtnVisiable(View.VISIBLE);
            Drawable img1 = this.getResources().getDrawable(R.drawable.ic_ams_vote_heart_nor);
            Drawable img2 = this.getResources().getDrawable(R.drawable.ic_ams_vote_heart_prs);
            this.titleBar.setRightBtnResource("", img1, img2);
            this.titleBar.setRightBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ImageVoteActivity.this.iLikeIt(ImageVoteActivity.this.brandItem);
                }
            });
        } else {
            this.titleBar.setRightBtnVisiable(View.VISIBLE);
            Drawable img1 = this.getResources().getDrawable(R.drawable.btn_ams_save_to_gallery_nor);
            Drawable img2 = this.getResources().getDrawable(R.drawable.btn_ams_save_to_gallery_prs);
            this.titleBar.setRightBtnResource("", img1, img2);
            this.titleBar.setRightBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ImageVoteActivity.this.saveToGallery();
                }
            });
        }
    }

    /**
     * Copies the entry's file into the public DCIM directory under the same file name and
     * registers it with MediaStore. When the copied byte count equals the source length, the DCIM
     * copy is inserted; otherwise the source path is inserted. Both branches show the same toast,
     * and a FileNotFoundException is only printed.
     */
    private void saveToGallery() {

        String path = this.brandItem.getPath();
        String imagedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String name = FileHelper.getNameFromUri(path);
        String dst = new File(imagedir, name).getAbsolutePath();

        int size = FileHelper.copyFile(this.getApplication(), this.brandItem.getPath(), dst);
        ContentResolver resolver = this.getContentResolver();
        if (size == FileHelper.getFileLength(this.getApplicationContext(), path)) {
            try {
                MediaStore.Images.Media.insertImage(resolver, dst, this.brandItem.getName(), this.brandItem.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            toastShort(R.string.fs_save_gallery);
        } else {
            try {
                MediaStore.Images.Media.insertImage(resolver, path, this.brandItem.getName(), this.brandItem.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            toastShort(R.string.fs_save_gallery);
        }
    }

    /**
     * Builds a one-element JSON array holding a "like" vote with num "1" and sends it with the
     * entry's item id. item.getRequest() must be non-null here.
     */
    private void iLikeIt(final IconTextBrand item) {

        JSONArray arr = new JSONArray();
        final JSONObject obj = new JSONObject();
        arr.put(obj);
        try {
            obj.put("type", "like");
            obj.put("name", "我喜欢");
            obj.put("num", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WinProtocol436 p = new WinProtocol436(this, item.getRequest().getModel().mItemId, null, null, arr);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int protocolId, Response response, String callbackData) {

                // On success, the local count goes up by one and the same vote is stored. The
                // adapter is then refreshed so the list shows the new count.
                if (response.mError != 0) {
                    return;
                }
                item.setVoteCount(item.getVoteCount() + 1);
                // The stored VoteItem is built from the same JSON object that was sent, so the
                // local record matches the request.
                VoteItem vitem = new VoteItem(obj);
                List<VoteItem> ls = new ArrayList<VoteItem>();
                ls.add(vitem);
                ImageVoteActivity.this.dbop.addDownloadVotes(p.getMContentId(), item.getRequest().getModel().mDbId, ls, 0);
                ThreadUtil.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter must be a BaseAdapter for this cast; notifying it lets the
                        // list behind this screen redraw the raised count.
                        BaseAdapter adapter = (BaseAdapter) ImageVoteActivity.this.adapterView.getAdapter();
                        adapter.notifyDataSetChanged();

                        ImageVoteActivity.this.onUpdateLikeCountUI();
                        ImageVoteActivity.this.toast(R.string.operate_succ);
                        LOG.d("投票成功: ", item.getName(), item.getRequest().getModel().mItemId, item.getVoteCount());
                    }
                });
            }
        });
        p.sendRequest(true);
    }

    /**
     * Item clicks in this dialog go to this activity's onClick(DialogInterface, int).
     */
    private void showInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.photo_press_options, this);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        this.imageView.destroy();
    }

    @Override
    public void longPress() {

        showInfoDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
        case PHOTO_INFOR:
            showPhotoInfomation();
            break;
        case PHOTO_SAVE:
            saveToGallery();
            break;
        case PHOTO_SEND:
            // Share passes the current file path to ShareListActivity with "isRequest392" set to
            // false.
            Intent intent = new Intent(this, ShareListActivity.class);
            intent.putExtra("isRequest392", false);
            intent.putExtra("imgPath", brandItem.getPath());
            NaviEngine.doJumpForward(this, intent);
            break;
        case PHOTO_CANCLE:
            break;
        default:
            break;
        }
    }

    /**
     * The inflater is assigned here because getAndSetView uses it and has no other source.
     */
    private void showPhotoInfomation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        this.inflater = this.getLayoutInflater();
        View view = this.getAndSetView();
        builder.setView(view);
        builder.setTitle(getString(R.string.fs_file_info));
        builder.setNegativeButton(getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * Fills name, size and modification time by replacing "%1$s" in each string resource. The size
     * is divided by 1024 while it exceeds 1024, up to MB, and rounded at every step: 3,500,000
     * bytes becomes 3417.97 KB, then 3.34 MB. A missing file gives length 0 and shows "0.0Byte".
     */
    private View getAndSetView() {

        File file = new File(this.brandItem.getPath());
        View view = this.inflater.inflate(R.layout.acvt_cont_detail_layout, null);
        TextView file_name = (TextView)view.findViewById(R.id.fs_file_name);
        TextView file_size = (TextView)view.findViewById(R.id.fs_file_size);
        TextView file_time = (TextView)view.findViewById(R.id.fs_file_ts);
        String fileName = getString(R.string.fs_file_name);
        String fs_name = fileName.replace("%1$s", file.getName());
        file_name.setText(fs_name);
        String fileSize = getString(R.string.fs_file_size);
        float size = file.length();
        size = getTwoDecimalFromFloat(size);
        String sizeText = size + "Byte";
        // The comparison is strict, so exactly 1024 bytes still shows as "1024.0Byte".
        if (size > 1024) {
            size = size / 1024;
            size = getTwoDecimalFromFloat(size);
            sizeText = size + "KB";
        }
        if (size > 1024) {
            size = size / 1024;
            size = getTwoDecimalFromFloat(size);
            sizeText = size + "MB";
        }
        String fs_size = fileSize.replace("%1$s", sizeText);
        file_size.setText(fs_size);
        String fileTime = getString(R.string.fs_file_ts);
        String timeText = DateUtils.getyyyyMMddHHmmss(file.lastModified());
        String fs_time = fileTime.replace("%1$s", timeText);
        file_time.setText(fs_time);
        return view;
    }

    // 保留两位数的浮点数
    private float getTwoDecimalFromFloat(float fl) {
        // BigDecimal takes the float's exact binary value and rounds half up at two places, so
        // 3417.96875 becomes 3417.97 before being narrowed back to float.
        BigDecimal b = new BigDecimal(fl);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

}
