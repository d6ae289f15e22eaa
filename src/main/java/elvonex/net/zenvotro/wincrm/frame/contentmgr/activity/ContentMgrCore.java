/*
 * Builds the base screen that lists downloaded content files whose download tags match a filter.
 * It keeps the entries in mFileList, which the background tasks share and change only while
 * holding its lock. After the screen's resource data arrives, initFilter must run before
 * setContentAdapter: LoadDBTask then rebuilds the list from the download database, and OrderTask
 * sorts it by item id and then by vote count. Download broadcasts add or update single entries
 * through NewDataTask. Opening an entry decrypts the file, and zipped content is sent through
 * mHandler to the courseware or web content screens. ParseIconTask and the image loader listener
 * fill in icons and covers by list position.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.TagHandler;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity.CourseWareContentActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity.CourseWareDirectoryActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.FileUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentFileManager;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.ams.ImageVoteActivity;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.MessageControl;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public abstract class ContentMgrCore extends ResourceDownloaderBaseActivity {
    
    /**
     * Case-insensitive fragment that getCoverFilePath looks for in file names inside an unzipped
     * content folder, so "Cover.JPG" and "my_cover.png" both match.
     */
    protected static final String COVER = "cover";

    private static final int DELETE_ITEM = 1;

    private static final int INFO_ITEM = 2;

    private static final int PLAY_ITEM = 0;

    /**
     * Request code passed when an opened document is handed to another activity, so its result
     * returns through onActivityResult.
     */
    private static final int READ_END = 1010;

    protected LinearLayout mTopLayout;

    protected Context mContext;

    protected DownloadManager mDownloadManager;

    protected DownloadDBOperator mDownloadDBOperator;

    /**
     * List or grid view chosen from the XML configuration in init, with FV_1000_ListView as the
     * fallback; lifecycle and refresh calls are forwarded to it.
     */
    protected FVBaseView mFvView;
	
    /**
     * Download tags this screen shows. initFilter fills it from the resource data without
     * duplicates. LoadDBTask does nothing while it is empty, and NewDataTask accepts a download
     * only when one of its tags is in this list.
     */
    protected List<String> mFilter = new ArrayList<String>();
    
    /**
     * Entries shown on screen, shared by the UI thread and the AsyncTasks. Structural changes are
     * made inside synchronized (mFileList), and positions in this list are the indexes used by
     * mImages and mCurrentSelection.
     */
    protected List<IconTextBrand> mFileList = null;
    
    /**
     * Read only by LoadDBTask: while true, rows are appended in cursor order, and otherwise each
     * row would be inserted at the front.
     */
    private boolean mFirstListItems = true;
    
    protected String mOrderBy = null;
    
    /**
     * Vote type label taken from the "name" column of the first vote row OrderTask reads; it is
     * set once and then kept while non-null.
     */
    protected String mOrderName = null;
    
    protected ImageLoader mImageLoader;
    
    /**
     * Maps an image URI to the list index that requested it, so onLoadingComplete can find the
     * entry that gets the decoded bitmap.
     */
    protected Map<String, Integer> mImages = new HashMap<String, Integer>();
    
    private Dialog mOptionDialog;
   
    /**
     * Set after a LoadDBTask finishes with a result, so setContentAdapter(false) skips reloading
     * the database once the list has been built.
     */
    private boolean mLoadedFromDB = false;
    
    /**
     * Passed to the image loader's PauseOnScrollListener: loading keeps going during a normal
     * scroll and pauses during a fling.
     */
    private static boolean sPauseOnScroll = false;
    private static boolean sPauseOnFling = true;
    
    /**
     * Registered in init and unregistered in onDestroy. For a finished or newly queued download,
     * the file path from the "path" extra goes to NewDataTask, which decides whether the list
     * needs that entry.
     */
    private BroadcastReceiver mDownloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadConstants.getDownloadFinishedAction().equals(action)
                    || DownloadConstants.getNewDownloadAction().equals(action)) {
                String path = intent.getStringExtra("path");
                new NewDataTask().execute(path);
            }
        };
    };

    /**
     * Created on the thread that builds the activity, so messages posted from file manager
     * callbacks run the screen launches there. It holds the activity only weakly.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Selection state written by the click and long-click listeners and read later by
     * mOptionListener and the openFile callbacks, which run after the listener has returned.
     */
    private String mCurrentFile = null;
    
    private String mCurrentContentId = null;
    
    private String mCurrentContentName = null;
    
    private int mCurrentSelection = 0;

    /**
     * A tap on an entry that is still downloading only shows a toast. A finished entry is opened,
     * marked read locally and in the download tags, and the list is refreshed. Any exception is
     * printed and the tap is ignored.
     */
    protected AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            IconTextBrand item = (IconTextBrand) parent.getItemAtPosition(position);
            if (!item.isDownloaded()) {
                toast(R.string.downloading);
                return;
            }
            
            try {
                mCurrentFile = item.getPath();
                mCurrentContentId = item.getRequest().getModel().mItemId;
                mCurrentContentName = item.getName();
                mCurrentSelection = position;
                Log.e(TAG, "onItemClick mCurrentFile=" + mCurrentFile);
                
                WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickFile", item.getName());
                
                // A non-empty jump value in the resource data sends the tap to ImageVoteActivity
                // with the tapped position and the background color, instead of opening the file
                // itself.
                String jump = null;
                if(mResObj != null && mResObj.getResData() != null) {
                    jump = mResObj.getResData().getJump();
                }
                if (Utils.notEmpty(jump)) {
                    Intent intent = new Intent(ContentMgrCore.this, ImageVoteActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("bg", getBackgroundColor());
                    // The adapter view is passed through TempData instead of the intent, so the
                    // vote screen can read entries by the index it is given.
                    TempData.put("ams.model.view", parent);
                    NaviEngine.doJumpForward(ContentMgrCore.this, intent);
                } else {
                    // Puts the entry's checksum in TempData before decryption starts; openFile
                    // itself does not read it.
                    TempData.put("dihonet.file.md5", item.getRequest().getModel().mMd5);
                    openFile(mCurrentFile, mCurrentContentId, mCurrentContentName);
                }
                
                // The read mark is applied even when the jump branch was taken, and before the
                // open finishes.
                item.setIsRead("read");
                
                datasChanged();
                
                TagHandler.getInstance(mContext).recordStatusTag(mCurrentContentId, "read");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
    };
    
    /**
     * The long-click listener returns true in every branch, so the long press is consumed and no
     * tap follows it. In the two project flavors tested here, nothing else happens.
     */
    protected AdapterView.OnItemLongClickListener onListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            IconTextBrand item = (IconTextBrand) parent.getItemAtPosition(position);
            if (!item.isDownloaded()) {
                toast(R.string.downloading);
                return true;
            }
            if (!Project.isPfizerVaccin() && !Project.isPfizerVaccinChangSha()) {
                mCurrentFile = item.getPath();
                // An entry with no stored path gets no options dialog, since every option builds a
                // File from mCurrentFile.
                if (StringUtils.isBlank(mCurrentFile)) {
                    return true;
                }
                
                mCurrentContentId = item.getRequest().getModel().mItemId;
                mCurrentContentName = item.getName();
                mCurrentSelection = position;
                Log.e(TAG, "onItemLongClick mCurrentFile=" + mCurrentFile);
                
                WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickFile", item.getName());
                
                AlertDialog.Builder alb = new AlertDialog.Builder(mContext);
                // Option indexes follow the string array: 0 opens, 1 deletes and 2 shows file
                // info, as mOptionListener handles them.
                alb.setItems(R.array.file_sharing_options, mOptionListener);
                mOptionDialog = alb.create();
                mOptionDialog.show();
                
            }
            
            return true;
        }
        
    };
    
    /**
     * Handles the option picked in the long-press dialog. It uses the mCurrentFile,
     * mCurrentContentId, mCurrentContentName and mCurrentSelection values saved by the long-click
     * listener.
     */
    private DialogInterface.OnClickListener mOptionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "the " + which + " has been clicked");
            // Built once, before the switch, so the delete confirmation callback below captures
            // this File even if mCurrentFile changes before the user confirms.
            final File file = new File(mCurrentFile);
            switch(which)
            {
                case 0:
                    //Open
                    openFile(mCurrentFile, mCurrentContentId, mCurrentContentName);
                    break;
                case 1:
                    //Delete
                    AlertDialog.Builder alb = new AlertDialog.Builder(mContext);
                    alb.setTitle(R.string.app_full_name);
                    alb.setMessage(R.string.fs_delete_msg);
                    alb.setNegativeButton(R.string.cancel_promote,
                            new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            
                        }});
                    
                    alb.setPositiveButton(R.string.confirm_promote,
                            new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickDelete", file.getName());
                            
                            // Under the list lock, the file on disk, the list entry at
                            // mCurrentSelection - 1 and that entry's download record are removed,
                            // and then the view is refreshed.
                            file.delete();
                            synchronized (mFileList) {
                                IconTextBrand it = mFileList.get(mCurrentSelection - 1);
                                mFileList.remove(it);
                                mDownloadDBOperator.deleteTaskRecord(it.getRowId());
                            }
                            datasChanged();
                        }});
                    
                    Dialog di = alb.create();
                    di.show();
                    break;
                case 2:
                    //Info
                    AlertDialog.Builder alb2 = new AlertDialog.Builder(mContext);
                    alb2.setTitle(R.string.fs_file_info);
                    
                    // The info dialog shows the file name, a readable size from FileHelper and the
                    // last-modified time, each formatted into its string resource.
                    View v = LayoutInflater.from(mContext).inflate(R.layout.acvt_cont_detail_layout, null);
                    
                    TextView tn = (TextView) v.findViewById(R.id.fs_file_name);
                    TextView ts = (TextView) v.findViewById(R.id.fs_file_size);
                    TextView tt = (TextView) v.findViewById(R.id.fs_file_ts);
                    
                    tn.setText(String.format(getString(R.string.fs_file_name), file.getName()));
                    ts.setText(String.format(getString(R.string.fs_file_size), FileHelper.getSizeString(file.length())));
                    tt.setText(String.format(getString(R.string.fs_file_ts), DateUtils.getyyyyMMddHHmmss(file.lastModified())));
                    
                    alb2.setView(v);
                    
                    // A null listener on the neutral button means it only closes the dialog.
                    alb2.setNeutralButton(R.string.confirm_promote, null);
                    WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickInfo", file.getName());
                    
                    alb2.show();
                    
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Entry point for subclasses: runs the Activity onCreate and then init with the layout the
     * subclass supplies.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutRsId) {
        super.onCreate(savedInstanceState);
        init(layoutRsId);
    }
    
    /**
     * Sets up the screen before any data arrives. mContext comes from the subclass's getContext
     * and is used by every later step, so it is assigned right after the layout is set.
     */
    protected void init(int layoutId) {
        setContentView(layoutId);
        mContext = getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadConstants.getDownloadFinishedAction());
        intentFilter.addAction(DownloadConstants.getNewDownloadAction());
        // From here on download broadcasts can start NewDataTask; onDestroy unregisters this
        // receiver.
        registerReceiver(mDownloadFinishReceiver, intentFilter);
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
        // A null or empty function code falls back to "FC_4210", and that value goes both to the
        // XML lookup and to the view's arguments.
        if (mFcCode == null || mFcCode.equals("")) {
            mFcCode = "FC_4210";
        }

        mFvView = (FVBaseView) fcfvManager.getFC_FV(mFcCode, mFvCode);
        Bundle args = new Bundle();
        args.putString("fccode", mFcCode);
        args.putString("fvcode", mFvCode);
        // When the configuration has no view for these codes, a plain list view is used, so
        // mFvView is never null after init.
        if (mFvView == null) {
            mFvView = new FV_1000_ListView();
        }
        mFvView.onCreate(this, args);
        // The download manager is fetched with the application context, while the database
        // operator gets the activity context.
        mDownloadManager = DownloadManager.getDownLoadManager(mContext.getApplicationContext());
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
        mImageLoader = ImageLoader.getInstance();
        mFileList = new ArrayList<IconTextBrand>();
    }

    /**
     * Runs once the screen's resource data is available. The image type is set first and child
     * images load, then initFilter fills the tag list and setContentAdapter(true) forces a
     * database reload with those tags.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        ViewCreator vc = new ViewCreator(mResObj, mContext, null, getScreenWidth());
        setLoadImageType(vc.getLoadImageType());
        loadAllChildsImage();
        initFilter();
        setContentAdapter(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadFinishReceiver);
        mFvView.onDestroy();
    }

    @Override
    public void updateCurrentView() {
        mFvView.updateView();
    }
    
    /**
     * to refresh title, filter, adapter, etc.
     * reLoad forces the list to be loaded from the database again.
     */
    protected void setContentAdapter(boolean reLoad) {
        refineTitle();
        
        refineFilter();
        
        if (reLoad || !mLoadedFromDB) {
            new LoadDBTask().execute();
        }
    }
    
    /**
     * Placeholder drawable each new entry starts with until a real icon or cover arrives: a
     * content loading picture in two project flavors and the launcher icon otherwise.
     */
    private int getDefaultLoadingRes() {
        int loading = R.drawable.ic_launcher;
        if (Project.isAmsAwards() || Project.isVguide()) {
            loading = R.drawable.bg_cont_loadingpic;
        }
        
        return loading;
    }
    
    protected abstract void refineTitle();
    
    protected abstract void refineFilter();
    
    protected abstract void notifyIconChanged();
    
    /**
     * Called on the UI thread after entries are added, removed, reordered or marked read, so the
     * subclass can refresh its adapter.
     */
    protected abstract void datasChanged();
    
    protected abstract Context getContext();
    
    /**
     * Sort direction for item ids: "asc" or an empty value sorts ascending, and any other value
     * sorts descending.
     */
    protected abstract String getDefaultOrder();
    
    protected abstract int getIconWidth();
    
    /**
     * Vote ordering in the form "type [direction]", for example "like desc"; an empty value skips
     * vote ordering.
     */
    protected abstract String getVoteOrder();
    
    /**
     * Passed straight to the download database queries that select rows by tag or by path.
     */
    protected abstract boolean needListAllFiles();
    
    /**
     * Returns the folder a zipped download unpacks to, using the manager that matches the file
     * type: 11 uses the courseware manager and 12 the web content manager. Any other type gives
     * null.
     */
    private String getUnzipFolderPath(DownloadRequest request) {
        String path = null;
        
        switch (request.getFileType()) {
            case 11:
                path = CourseWareFileManager.getInstance(mContext)
                        .getFileDstPath(request.getStoredFilePath());
                break;
            case 12:
                path = WebContentFileManager.getInstance(mContext)
                        .getFileDstPath(request.getStoredFilePath());
                break;
            default:
                break;
        }
        
        return path;
    }
    
    /**
     * Finds a cover image inside the unpacked folder. It returns the first file listed whose
     * lowercase name contains COVER, and null when there is no folder, the folder cannot be listed
     * or nothing matches.
     */
    private String getCoverFilePath(DownloadRequest request) {
        String result = null;

        String unzipDir = getUnzipFolderPath(request);
        if (TextUtils.isEmpty(unzipDir)) {
            result = null;
        } else {
            File file = new File(unzipDir);
            File[] covers = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase(Locale.US).contains(COVER);
                }
            });
            // listFiles returns null for a missing folder or one that is not a directory, so both
            // the null check and the length check are needed before taking element 0.
            if (covers != null && covers.length > 0) {
                result = covers[0].getAbsolutePath();
            }
        }

        return result;
    }
    
    /**
     * Reorders mFileList in place in two steps: first by numeric item id, then by moving entries
     * that have votes of the configured type to the front in vote order. It returns true only when
     * the list was non-empty, so onPostExecute refreshes the view only then.
     */
    class OrderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            if (mFileList == null || mFileList.isEmpty()) {
                return false;
            }

            // The whole reorder runs under the list lock, so the id snapshot and the index lookups
            // below match the list being changed.
            synchronized (mFileList) {
                List<Long> preOrderIds = new ArrayList<Long>();

                List<Long> orderIds = new ArrayList<Long>();
                Map<Long, Integer> votesMap = new HashMap<Long, Integer>();
                
                if (mFileList != null && mFileList.size() > 0) {
                    String order = getDefaultOrder();
                    if (TextUtils.isEmpty(order)) {
                        order = "asc";
                    }
                    // Only the exact value "asc" sorts ascending. For example, ids 3, 10 and 7
                    // become 3, 7, 10 with "asc" and 10, 7, 3 with "desc".
                    final boolean ascending = "asc".equals(order)
                            ? true : false;
                    Collections.sort(mFileList, new Comparator<IconTextBrand>() {
                        @Override
                        public int compare(IconTextBrand lhs, IconTextBrand rhs) {
                            // Item ids are parsed as integers, so "10" sorts after "9" instead of
                            // before it as text comparison would do.
                            int lid = Integer.valueOf(lhs.getRequest().getModel().mItemId);
                            int rid = Integer.valueOf(rhs.getRequest().getModel().mItemId);
                            
                            // The difference is reduced to its sign, and the sign is flipped for
                            // descending order; for example, lid 10 and rid 3 give 1 when
                            // ascending and -1 when descending.
                            int ret = lid - rid;
                            if (ret == 0) {
                                ret = 0;
                            } else if (ascending) {
                                ret = (ret > 0) ? 1 : -1;
                            } else {
                                ret = (ret > 0) ? -1 : 1;
                            }
                            
                            return ret;
                        } 
                        
                    });
                    
                    mOrderBy = getVoteOrder();
                    if (!TextUtils.isEmpty(mOrderBy)) {
                        // A vote order such as "like desc" splits into type "like" and direction
                        // "desc"; a single word such as "like" keeps the default direction "asc".
                        String[] values = mOrderBy.split(" ");
                        if (values != null && values.length >= 1) {
                            String type = values[0];
                            String orderby = "asc";
                            if (values.length != 1) {
                                orderby = values[1];
                            }
                            
                            // Builds a selection like "download_id IN (5,8,9) AND type =?" from
                            // the sorted list. setLength drops the trailing comma, and preOrderIds
                            // records the same ids in list order for the index lookups that
                            // follow.
                            StringBuilder sb = new StringBuilder();
                            sb.append("download_id IN (");
                            for (IconTextBrand f : mFileList) {
                                sb.append(f.getRowId() + ",");
                                preOrderIds.add(f.getRowId());
                            }
                            sb.setLength(sb.length() - 1);
                            sb.append(") AND type =?");
                            String[] args = {type};
                            // Vote rows come back sorted by their num column in the chosen
                            // direction, so orderIds ends up listing download ids from the fewest
                            // or the most votes first.
                            Cursor cursor = mDownloadDBOperator.getDownloadVotes(
                                    null, sb.toString(), args, null, null, "num " + orderby);
                            
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        long id = cursor.getLong(cursor
                                                .getColumnIndex("download_id"));
                                        orderIds.add(id);
                                        if (mOrderName == null) {
                                            mOrderName = cursor.getString(cursor.getColumnIndex("name"));
                                        }
                                        votesMap.put(id, cursor.getInt(cursor
                                                .getColumnIndex("num")));
                                        cursor.moveToNext();
                                    }
                                }
                                cursor.close();
                            }
                            
                            
                        }
                        
                        // Entries with votes move to the front in vote order, and the rest keep
                        // their id order behind them. For example, sorted ids [3, 7, 10] with vote
                        // rows for 10 and then 3 give [10, 3, 7].
                        if (orderIds.size() > 0) {
                            List<IconTextBrand> tmpList = new ArrayList<IconTextBrand>();
                            IconTextBrand item;
                            int index;
                            for (long id : orderIds) {
                                index = preOrderIds.indexOf(id);
                                item = mFileList.get(index);
                                tmpList.add(item);
                            }
                            
                            for (IconTextBrand itemTmp : tmpList) {
                                mFileList.remove(itemTmp);
                            }
                            mFileList.addAll(0, tmpList);
                        }
                    }
                } else {
                    return false;
                }
            }
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                datasChanged();
            }
        }

    }
    
    /**
     * Rebuilds mFileList from the download database with a progress dialog showing. It returns
     * false without touching the list when there is no filter. A true result marks the data as
     * loaded, refreshes the view and starts OrderTask.
     */
    class LoadDBTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // With an empty filter, onPostExecute only hides the dialog: mLoadedFromDB stays
            // false, and the list is neither refreshed nor ordered.
            if (mFilter == null || mFilter.size() == 0) {
                return false;
            }

            // The list is cleared and rebuilt under its lock, so a NewDataTask or OrderTask
            // running at the same time waits until the rebuild is done.
            synchronized (mFileList) {
                mFileList.clear();
                Cursor c = null;
                
                String[] columns = new String[] {
                        "_id",
                        "res_replace",
                        "res_unzip_dir",
                        "res_dst",
                        "res_status_tag",
                };
                // In the first pass, rows are read newest first ("desc"). The first row seen for
                // each res_replace value is kept; every later row with the same value is dropped
                // with its record, unzip folder, preference entry and res_dst file. Rows with no
                // res_replace are never treated as duplicates.
                c = mDownloadDBOperator.getDownloadByTags(columns, mFilter,
                        needListAllFiles(), null, null, "desc");
                if (c != null) {
                    Set<String> tmpRepalces = new HashSet<String>();
                    while(c.moveToNext()) {
                        String repalce = c.getString(c.getColumnIndex("res_replace"));
                        if (!TextUtils.isEmpty(repalce) && tmpRepalces.contains(repalce)) {
                            long rowId = c.getLong(c.getColumnIndex("_id"));
                            IconTextBrand tmp = new IconTextBrand(rowId);
                            if (mFileList.contains(tmp)) {
                                mFileList.remove(tmp);
                            }
                            mDownloadDBOperator.deleteTaskRecord(rowId);
                            
                            String filePath = c.getString(c.getColumnIndex("res_unzip_dir"));
                            if (filePath != null) {
                                FileUtils.deleteFile(filePath); 
                                SharedPreferenceUtils.setStringValue(mContext, filePath, null);
                            }
                            
                            FileUtils.deleteFile(c.getString(c.getColumnIndex("res_dst")));
                        } else {
                            tmpRepalces.add(repalce);
                        }
                    }
                    c.close();
                }
               
                // The second query sorts by the sap code from the resource data, or passes a null
                // order when there is none.
                String order = null;
                if (mResObj != null && mResObj.getResData() != null) {
                    order = mResObj.getResData().getSapCode();
                }
                c = mDownloadDBOperator.getDownloadByTags(mFilter,
                        needListAllFiles(), null, null, order);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String url = c.getString(c.getColumnIndex("res_url"));
                        String status = c.getString(c.getColumnIndex("res_status_tag"));
                        // A request the download manager still holds in memory is preferred, since
                        // its byte counts may be newer; otherwise the request is rebuilt from the
                        // cursor row.
                        DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);
                        if (request == null) {
                            request = mDownloadDBOperator.mappingToRequest(c);
                        }
                        boolean downloaded;
                        // An item counts as downloaded when the completed bytes equal a known
                        // total size; a queued request still at 0 of 0 does not.
                        if (request.getSizeTotal() > 0 && request.getByteCompleted() == request.getSizeTotal()) {
                            downloaded = true;
                        } else {
                            downloaded = false;
                        }

                        String path = request.getStoredFilePath();
                        // 文件是否存在，文件不存在，表示需要给与处理
                        boolean isExists;
                        File file = new File(path);
                        File dstFile = null;
                        String dstPath = c.getString(c.getColumnIndex("res_dst"));
                        if (!StringUtils.isBlank(dstPath)) {
                            dstFile = new File(dstPath);
                        }
                        // The entry counts as present if either the stored download file or the
                        // res_dst file exists.
                        if (file.exists() || (dstFile != null && dstFile.exists())) {
                            isExists = true;
                        } else {
                            isExists = false;
                        }

                        // A finished download whose files are both gone is removed from the
                        // database and left out of the list. An unfinished one is kept so its
                        // progress can still be shown.
                        if (!isExists && downloaded) {
                            mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId);
                            IconTextBrand tmp = new IconTextBrand(request.getModel().mDbId);
                            if (mFileList.contains(tmp)) {
                                mFileList.remove(tmp);
                            }
                            
                        } else {
                            // An entry that is not yet listed is built here and starts with the
                            // placeholder drawable.
                            int loading = getDefaultLoadingRes();
                            IconTextBrand model = new IconTextBrand(request.getModel().mDbId,
                                    request.getModel().mInfo, getResources().getDrawable(loading));
                            // The name is the request's info text, or the stored file's name when
                            // that text is empty.
                            if (!mFileList.contains(model)) {

                                if (TextUtils.isEmpty(request.getModel().mInfo)) {
                                    model.setName(new File(request.getStoredFilePath()).getName());
                                } else {
                                    model.setName(request.getModel().mInfo);
                                }
                                // When a replacement name is set and the path does not already
                                // contain it, the last path segment is swapped for it; for
                                // example, "/sdcard/res/a1.zip" with replacement "b.zip" becomes
                                // "/sdcard/res/b.zip".
                                String replace = request.getModel().mReplace;
                                if (!TextUtils.isEmpty(replace)) {
                                    if (!path.contains(replace)) {
                                        int idx = path.lastIndexOf("/");
                                        path = path.substring(0, idx + 1)
                                                + request.getModel().mReplace;
                                    }
                                }
                                model.setPath(path);
                                model.setRowId(request.getModel().mDbId);
                                // A finished download whose final path does not exist is skipped.
                                // The cursor is moved forward before continue, since the loop
                                // advances it only at the bottom.
                                if (downloaded) {
                                    if (!new File(path).exists()) {
                                        c.moveToNext();
                                        continue;
                                    }
                                }
                                model.setDownloaded(downloaded);
                                model.setUrl(url);
                                model.setRequest(request);
                                model.setCoverPath(getCoverFilePath(request));
                                model.setExtraInfo(request.getModel().mDesc);
                                model.setIsRead(status);
                                if (mFirstListItems) {
                                    mFileList.add(model);
                                } else {
                                    mFileList.add(0, model);
                                }
                            }
                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressDialog();
            // OrderTask starts only after this refresh, so the list first shows in database order
            // and then again in sorted order.
            if (result) {
                mLoadedFromDB = true;
                datasChanged();
                new OrderTask().execute();
            }
        }

    }
    
    /**
     * Only passes the result to the superclass; documents opened with READ_END get no extra
     * handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds every string of the resource data's JSON array filter to mFilter, skipping values
     * already present; for example, '["news","video"]' adds both tags. On malformed JSON the stack
     * trace is printed and any tags added before the error stay.
     */
    private void initFilter() {
        if (mResObj != null) {
            String filters = mResObj.getResData().getFilter();

            if (filters != null) {
                JSONArray jsArray;
                try {
                    jsArray = new JSONArray(filters);
                    for (int i = 0; i < jsArray.length(); i++) {
                        String filter = jsArray.getString(i);
                        if (!mFilter.contains(filter)) {
                            mFilter.add(filter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens an entry in three steps: the file is decrypted, the decrypted copy is checked for
     * readability, and then it is passed on by type. The progress dialog shown here is hidden on
     * failure, in the default case, or by mHandler after zipped content has been prepared.
     */
    private void openFile(final String file, final String contentId, final String contentName) {
        showProgressDialog();
        
        CryptoFileManager.getInstance(mContext).decryptFile(file,
                new CryptoFileManager.IOpsListener() {

                    @Override
                    public void onSuccess(String path, String dst) {
                        // The stream is opened only to test that the decrypted file can be read.
                        // If it cannot, the entry at mCurrentSelection is removed from the
                        // database and from the list.
                        InputStream is = FileHelper.getFileInputStream(mContext, dst);
                        if (is == null) {
                            mDownloadDBOperator.deleteTaskRecord(
                                    mFileList.get(mCurrentSelection).getRowId());
                            synchronized (mFileList) {
                                mFileList.remove(mCurrentSelection);
                                datasChanged();
                            }
                        } else {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Types 11 and 12 are zipped courseware and web content and need
                            // unpacking first. Every other type is handed straight to an external
                            // or in-app viewer with the READ_END request code.
                            final int ftype = FileHelper.getFileType(mContext, dst);
                                WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickOpen",
                                        FileHelper.getNameFromUri(file));
                                switch (ftype) {
                                    case 11:
                                    case 12:
                                        openZipFile(ftype, dst, contentId, contentName);
                                        break;
                                    default:
                                        hideProgressDialog();
                                        // In one project flavor the file goes through
                                        // MessageControl with its content id and type; otherwise
                                        // FileHelper opens it with the content name.
                                        if (Project.isDihonet()) {
                                            int fileType = FileHelper.getFileType(mContext, dst);
                                            MessageControl.getInstance(mContext).intentForDirect(
                                                    ContentMgrCore.this, READ_END, dst,
                                                    contentId, fileType,
                                                    contentName);
                                        } else {
                                            FileHelper.openFile(ContentMgrCore.this,
                                                    READ_END, dst, contentName);
                                        }
                                        break;
                                }
                            
                        }
                    }

                    @Override
                    public void onFail(String path) {
                        // On a decryption failure the dialog is closed and nothing else happens.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Unpacks zipped content with the manager for its type. On success it posts a message whose
     * what value is the file type, along with a bundle of the content folder, id and title.
     * Courseware also carries the cache key its model is stored under.
     */
    private void openZipFile(final int ftype, final String path, final String contentId,
            final String contentName) {
        if (11 == ftype) {
            CourseWareFileManager.getInstance(mContext).openFile(path,
                    new CourseWareFileManager.IOpsListener() {

                        @Override
                        public void onSuccess(String courseWareCacheKey, String dst,
                                CourseWareModel courseWareModel) {
                            // Posting through mHandler moves the screen launch onto the activity's
                            // thread and lets the handler drop the message if the activity is
                            // already gone.
                            Message msg = mHandler.obtainMessage(ftype);
                            Bundle data = new Bundle();
                            data.putString("cachekey", courseWareCacheKey);
                            data.putString("contentdir", dst);
                            data.putString("contentid", contentId);
                            data.putString("contenttitle", contentName);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFail(String path) {
                            hideProgressDialog();
                        }
                    });
        }
        if (12 == ftype) {
            WebContentFileManager.getInstance(mContext).openFile(path,
                    new WebContentFileManager.IOpsListener() {
                        @Override
                        public void onSuccess(String path, String dst) {
                            Message msg = mHandler.obtainMessage(ftype);
                            Bundle data = new Bundle();
                            data.putString("contentdir", dst);
                            data.putString("contentid", contentId);
                            data.putString("contenttitle", contentName);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFail(String path) {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Launches the screen for unpacked content. It hides the progress dialog first, then ignores
     * messages that have an empty bundle.
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a pending message arrive after the activity has been collected
         * without keeping it alive.
         */
        private final WeakReference<ContentMgrCore> mRefcmCore;

        public MyHandler(ContentMgrCore cmCore) {
            mRefcmCore = new WeakReference<ContentMgrCore>(cmCore);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentMgrCore cmCore = mRefcmCore.get();

            if (cmCore != null) {

                cmCore.hideProgressDialog();

                Bundle data = msg.getData();
                if (data.size() == 0) {
                    return;
                }
                switch (msg.what) {
                    case 11: {
                        String cacheKey = data.getString("cachekey");
                        CourseWareModel courseWareModel = CourseWareFileManager
                                .getInstance(cmCore.mContext).getCourseWare(cacheKey);
                        Intent intent;
                        Bundle argBunlde = new Bundle();
                        // Courseware model type 0 opens the directory screen and type 1 opens a
                        // single content page; any other type opens nothing.
                        switch (courseWareModel.getType()) {
                            case 0:
                                intent = new Intent(cmCore.mContext,
                                        CourseWareDirectoryActivity.class);
                                argBunlde.putString("contentdir",
                                        data.getString("contentdir"));
                                argBunlde.putString("cachekey", cacheKey);
                                intent.putExtras(argBunlde);
                                NaviEngine.doJumpForward(cmCore, intent);
                                break;

                            case 1:
                                intent = new Intent(cmCore.mContext,
                                        CourseWareContentActivity.class);
                                argBunlde.putString("contentdir",
                                        data.getString("contentdir"));
                                argBunlde.putString("cachekey", cacheKey);
                                // The bundle built in openZipFile has no "contentposition" key, so
                                // getInt returns its default of 0 here.
                                argBunlde.putInt("contentposition",
                                        data.getInt("contentposition"));
                                intent.putExtras(argBunlde);
                                NaviEngine.doJumpForward(cmCore, intent);
                                break;

                            default:
                                break;
                        }
                        break;
                    }

                    // Web content receives the whole message bundle as extras: the content folder,
                    // id and title.
                    case 12: {
                        Intent webContentIntent = new Intent(cmCore.mContext,
                                WebContentActivity.class);
                        webContentIntent.putExtras(data);
                        Activity activity = cmCore;
                        // When mDectorView is set, the parent activity performs the launch.
                        if (cmCore.mDectorView) {
                            activity = activity.getParent();
                        }
                        NaviEngine.doJumpForward(activity, webContentIntent);
                        break;
                    }
                }

            }
        }
    }
    
    /**
     * Parses the resource data's background color, such as "#FF0000", and uses white when the data
     * or the value is missing or blank. Color.parseColor throws on a string it cannot parse.
     */
    protected int getBackgroundColor() {
        return (mResObj != null && mResObj.getResData() != null && !StringUtils.isBlank(mResObj.getResData().getBgColor())) ? Color.parseColor(mResObj.getResData().getBgColor())
                : android.graphics.Color.WHITE; 
    }
    
    /**
     * Brings one download, named by its file path, into the list after a download broadcast. The
     * result tells onPostExecute what to do: NONE means no change, UPD means an existing entry's
     * downloaded flag was updated, and NEW means an entry was added.
     */
    class NewDataTask extends AsyncTask<String, Void, Integer> {
        
        private static final int NEW = 1;
        
        private static final int NONE = 0;
        
        private static final int UPD = 2;

        @Override
        protected Integer doInBackground(String... params) {
            int result = NONE;
            // Exactly one non-blank path is required; anything else returns NONE without a
            // database query.
            if (params == null || params.length != 1) {
                return NONE;
            }
            String path = params[0];
            if (StringUtils.isBlank(path)) {
                return NONE;
            }
            
            if (mFilter.size() > 0) {
                Cursor cursor = mDownloadDBOperator.getDownloadByPath(path, needListAllFiles());
                if (cursor != null) {
                    // Get the first one.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String tags = cursor.getString(cursor
                                .getColumnIndex("res_tag"));
                        if (tags != null) {
                            boolean hasIn = false;
                            // res_tag holds tags separated by "|". For example, "news|video" is
                            // accepted when mFilter contains "news" or "video".
                            String[] filters = tags.split("\\|");
                            if (filters != null && filters.length > 0) {
                                for (String filter : filters) {
                                    if (mFilter.contains(filter)) {
                                        hasIn = true;
                                        break;
                                    }
                                }
                            }
                            if (hasIn) {
                                String url = cursor.getString(cursor
                                        .getColumnIndex("res_url"));
                                DownloadRequest request = mDownloadManager
                                        .getDownloadRequestByUrl(url);
                                if (request == null) {
                                    request = mDownloadDBOperator.mappingToRequest(cursor);
                                }
                                int loading = getDefaultLoadingRes();
                                IconTextBrand model = new IconTextBrand(request.getModel()
                                        .mDbId, request.getModel().mInfo, getResources()
                                        .getDrawable(loading));
                                synchronized (mFileList) {
                                    boolean downloaded;
                                    // As in LoadDBTask, the download counts as finished only when
                                    // a known total size has been fully received.
                                    if (request.getSizeTotal() > 0 && request.getByteCompleted() == request.getSizeTotal()) {
                                        downloaded = true;
                                    } else {
                                        downloaded = false;
                                    }
                                    // An entry already in the list only has its downloaded flag
                                    // updated; its name, path and icon stay as they are.
                                    if (mFileList.contains(model)) {
                                        result = UPD;
                                        mFileList.get(mFileList.indexOf(model)).setDownloaded(
                                                downloaded);
                                    } else {
                                        String replace = cursor.getString(cursor
                                                .getColumnIndex("res_replace"));
                                        // A new download that carries a replacement name first
                                        // removes the first listed entry whose request has the
                                        // same replacement name, so the old and new versions are
                                        // not shown together.
                                        if (!StringUtils.isBlank(replace)) {
                                            IconTextBrand tmp = null;
                                            for (IconTextBrand itb : mFileList) {
                                                if (replace.equals(itb.getRequest().getModel().mReplace)) {
                                                    tmp = itb;
                                                    break;
                                                }
                                            }
                                            if (tmp != null) {
                                                mFileList.remove(tmp);
                                            }
                                            
                                        }
                                        
                                        if (!TextUtils.isEmpty(replace)) {
                                            if (!path.contains(replace)) {
                                                int idx = path.lastIndexOf("/");
                                                path = path.substring(0, idx + 1)
                                                        + replace;
                                            }
                                        }
                                        model.setPath(path);
                                        if (TextUtils.isEmpty(request.getModel().mInfo)) {
                                            model.setName(new File(request.getStoredFilePath())
                                                    .getName());
                                        } else {
                                            model.setName(request.getModel().mInfo);
                                        }
                                        model.setDownloaded(downloaded);
                                        model.setUrl(url);
                                        model.setRequest(request);
                                        model.setCoverPath(getCoverFilePath(request));
                                        model.setExtraInfo(request.getModel().mDesc);
                                        // New entries go to the end of the list; the OrderTask
                                        // started in onPostExecute moves them to their sorted
                                        // place.
                                        mFileList.add(model);
                                        result = NEW;
                                    }
                                }
                            }
                        }
                    }

                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // NEW starts OrderTask and refreshes the view, UPD refreshes the view, and NONE leaves
            // the screen unchanged.
            switch(result){
                case NEW: {
                    new OrderTask().execute();
                    datasChanged();
                }
                case UPD: {
                    datasChanged();
                }
                default:
                    
            }
        }
        
    }
    
    /**
     * Shares the image loader singleton with the static pause flags, so loading is paused while
     * the list is flung.
     */
    protected PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(
        ImageLoader.getInstance(), sPauseOnScroll, sPauseOnFling);
    
    /**
     * Fills in icons for entries that have none. Work that reads files runs in the background, and
     * image loader requests are made per position in onProgressUpdate on the UI thread.
     */
    protected class ParseIconTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The size is read once, so entries added during the run are not visited. The loop
            // also stops early when the task is cancelled.
            int size = mFileList.size();
            if (size > 0) {
                for (int i = 0; i < size && !isCancelled(); i++) {
                    IconTextBrand it = mFileList.get(i);
                    if (!it.hasIcon()) {
                        String fpath = it.getPath();
                        Drawable icon = null;
                        // Entries with stored thumbnails are left to onProgressUpdate. For the
                        // others, an apk gets its app icon, and types 11 and 12 get the large
                        // presentation icon. For type 1 the video thumbnail helper is called and
                        // no icon is set here.
                        if (!mDownloadDBOperator.hasThumbnails(it.getRowId())) {
                                int type = FileHelper.getFileType(mContext, fpath);
                                switch (type) {
                                    case 0:
                                        try {
                                            AppInfo info = FileHelper.getAppInfo(
                                                    mContext, new File(fpath),
                                                    it.getName());
                                            icon = info.getAppIcon();
                                        } catch (Exception e) {
                                            Log.e(TAG, "failed to get the apk icon", e);
                                        }
                                        break;
                                    case 1:
                                        FileHelper.getVedioThumbnail(new File(fpath), i);
                                        break;
                                    case 11:
                                    case 12:
                                        icon = getResources().getDrawable(
                                                R.drawable.ic_cont_ppt_icon_large);
                                        break;
                                }
                        }
                        if (icon != null) {
                            it.setIcon(icon);
                        }
                        // Only entries that had no icon are reported, with their index, to
                        // onProgressUpdate.
                        publishProgress(i);
                    }
                }
            }
            Log.d(TAG, "List doInBackground end:" + System.currentTimeMillis());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The index is checked against the current size because the list may have shrunk since
            // the background loop read it.
            int i = values[0];
            if (i < mFileList.size()) {
                IconTextBrand it = mFileList.get(i);

                String fpath = it.getPath();
                // A stored thumbnail wins over the file itself. The first thumbnail path is loaded
                // at the subclass's icon width, and the URI is mapped to this index for the load
                // listener.
                if (mDownloadDBOperator.hasThumbnails(it.getRowId())) {
                    String uri = null;
                    List<String> paths = mDownloadDBOperator.getDownloadItemThumbnails(it.getRowId(), null);
                    if (paths != null && paths.size() > 0) {
                        uri = WinUtils.getFileUri(paths.get(0));
                    }
                    if (uri != null) {
                        ImageSize size =
                                WinUtils.getImageSize(getResources(), getIconWidth(),
                                        paths.get(0));
                        mImages.put(uri, i);
                        mImageLoader.loadImage(uri, size, mImageLoadingListener);
                    }
                } else {
                    int type = FileHelper.getFileType(mContext, fpath);
                    String uri = null;
                    File f;
                    switch (type) {
                        case 0:
                            // For an apk the icon was already set in doInBackground, so the view
                            // is only told to redraw.
                            notifyIconChanged();
                            break;
                        case 1:
                            // Video entries point at a JPEG named after the file in the default
                            // thumbnail folder, for example "clip.mp4" becomes "clip.mp4.jpg".
                            // With no break, the type 3 code then loads that JPEG the same way it
                            // loads an image file.
                            fpath = DirConstants.DEFAULT_TMB_DIR + new File(fpath).getName() + ".jpg";
                        case 3:
                            f = new File(fpath);
                            uri = WinUtils.getFileUri(fpath);
                            if (uri != null && f.exists()) {
                                ImageSize size =
                                        WinUtils.getImageSize(getResources(), getIconWidth(), fpath);
                                mImages.put(uri, i);
                                mImageLoader.loadImage(uri, size, mImageLoadingListener);
                            }
                            break;
                        // Zipped content shows its cover image when getCoverFilePath found one;
                        // otherwise it keeps the icon set in doInBackground.
                        case 11:
                        case 12:
                            String coverPath = it.getCovnerPath();
                            if (coverPath != null) {
                                uri = WinUtils.getFileUri(coverPath);
                            }
                            if (uri != null) {
                                ImageSize size =
                                        WinUtils.getImageSize(getResources(), getIconWidth(),
                                                coverPath);
                                mImages.put(uri, i);
                                mImageLoader.loadImage(uri, size, mImageLoadingListener);
                            }
                            break;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    
    /**
     * Receives bitmaps requested by ParseIconTask and attaches each one to the entry whose index
     * was saved in mImages for that URI.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.d(TAG, "the imageUri " + imageUri + " failed loaded, reason:" + failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            hideProgressDialog();
            // The saved index is checked against the current size, since entries may have been
            // removed while the image was loading.
            int position = mImages.get(imageUri);
            if (position < mFileList.size()) {
                IconTextBrand it = mFileList.get(position);
                it.setIcon(new BitmapDrawable(getResources(), loadedImage));
            }
            // The view is told about icon changes even when the index was out of range and no icon
            // was set.
            notifyIconChanged();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    
}
