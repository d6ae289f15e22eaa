/*
 * Shows downloaded files as an expandable list, one always-expanded group per child of the loaded
 * resource object, and opens a file when its row is tapped. After the resource loads,
 * onResourceDownloadSuccess builds a FileGroup for each child, attaches the adapter and calls
 * refreshFileList. Each FileGroup then queries the download database by its tag filter, drops
 * duplicate and vanished entries, and fills its item list for the adapter to draw. A
 * download-finished broadcast schedules a delayed refresh through mHandler. A tap decrypts the
 * file, and two package types are unpacked and then opened by posting a message back to mHandler.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;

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
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinTipsWindow;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.VaccineActivity;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

/**
 * The group whose index getSelectedPosition(mInitPosition) returns is drawn with the highlighted
 * label and tag images; every other group uses the grey ones.
 */
public class FC_4280_ContentMgrActivity extends ResourceDownloaderBaseActivity {

    /**
     * Built with no Looper argument in onCreate, so messages are handled on the main thread. The
     * codes 11 and 12 are the file types that openZipFile passes as Message.what, so the same
     * numbers select the branch here.
     */
    public class updateHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            // getData never returns null, so an empty bundle means no extras were attached; the
            // size checks skip those messages.
            Bundle data = message.getData();
            switch (message.what) {
            case REFRESH_FILE_LIST:
                refreshFileList();
                break;
            case 11:
                if (data.size() != 0) {
                    String cacheKey = data.getString("cachekey");
                    // The cache key comes from the CourseWareFileManager callback in openZipFile,
                    // so the model is looked up from that manager's cache.
                    CourseWareModel courseWareModel = CourseWareFileManager.getInstance(mContext).getCourseWare(cacheKey);
                    Intent intent = null;
                    Bundle argBunlde = new Bundle();

                    // Type 0 opens the directory screen and type 1 opens the content screen; any
                    // other type does not navigate. openZipFile puts no "contentposition" in the
                    // bundle, so getInt returns 0 for it here.
                    switch (courseWareModel.getType()) {
                        case (0):
                            intent = new Intent(mContext, CourseWareDirectoryActivity.class);
                            argBunlde.putString("contentdir", data.getString("contentdir"));
                            argBunlde.putString("cachekey", cacheKey);
                            intent.putExtras(argBunlde);
                            NaviEngine.doJumpForward((Activity) mContext, intent);
                            break;
                        case (1):
                            intent = new Intent(mContext, CourseWareContentActivity.class);
                            argBunlde.putString("contentdir", data.getString("contentdir"));
                            argBunlde.putString("cachekey", cacheKey);
                            argBunlde.putInt("contentposition", data.getInt("contentposition"));
                            intent.putExtras(argBunlde);
                            NaviEngine.doJumpForward((Activity) mContext, intent);
                            break;
                    }
                }
                break;

            case 12:
                if (data.size() != 0) {
                    Intent webContentIntent = new Intent(mContext, WebContentActivity.class);

                    // The whole bundle from openZipFile ("contentdir", "contentid",
                    // "contenttitle") is passed on unchanged as the intent extras.
                    webContentIntent.putExtras(data);
                    NaviEngine.doJumpForward((Activity) mContext, webContentIntent);
                }
                break;
            }
        }
    }

    ExpandableListView mExpandableListView;
    public ExpandableAdapter mExpandableAdapter;
    /**
     * Indexed directly by group position in the adapter and in refreshFileList. It stays empty
     * until onResourceDownloadSuccess fills it.
     */
    ArrayList<FileGroup> mFileGroups;

    /**
     * Used by every FileGroup both to read download rows and to delete stale ones.
     */
    protected DownloadDBOperator mDownloadDBOperator;
    /**
     * Looked up first in listDBDataByFilter for an in-memory request matching a row's URL.
     */
    protected DownloadManager mDownloadManager;
    private LayoutInflater mInflater;

    public updateHandler mHandler;
    /**
     * Kept apart from the 11 and 12 codes that openZipFile posts on the same handler.
     */
    static public final int REFRESH_FILE_LIST = 10;

    /**
     * Assigned in onCreate, and cast to Activity wherever navigation is started.
     */
    public Context mContext;
    /**
     * Parsed from the launch intent. It feeds getSelectedPosition for highlighting and scrolling,
     * and is also used by babyIsCurrentMonth.
     */
    private int mInitPosition;
    /**
     * Only ever set to true here, so once any group has changed, every later refresh calls
     * notifyDataSetChanged.
     */
    public boolean mFileListChanged = false;

    /**
     * Does not refresh straight away. It calls notifyUpdateFilelist, which debounces bursts of
     * finished downloads.
     */
    private BroadcastReceiver mDownloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadConstants.getDownloadFinishedAction().equals(intent.getAction())) {
                notifyUpdateFilelist();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_cont_fc_4280_expandlist_layout);
        mExpandableListView = (ExpandableListView) findViewById(R.id.listview);
        mFileGroups = new ArrayList<FC_4280_ContentMgrActivity.FileGroup>();
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(this);
        mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());
        mExpandableAdapter = new ExpandableAdapter();
        mInflater = LayoutInflater.from(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadConstants.getDownloadFinishedAction());
        // Registered here and unregistered in onDestroy, which keeps the receiver tied to this
        // activity's lifetime.
        registerReceiver(mDownloadFinishReceiver, intentFilter);
        mContext = this;
        mHandler = new updateHandler();

        // Must run before any refresh, because getSelectedPosition reads mInitPosition to choose
        // the group to select.
        initPositonByIntent();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDownloadFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean visiable) {
        // Runs each time the window gains focus. It builds a new tip window anchored to the title
        // bar, and any exception is only printed so that the screen keeps working.
        if (visiable) {
            View view = findViewById(R.id.title_bar);

            try {
                WinTipsWindow tips = new WinTipsWindow(this, "VaccineActivity");
                tips.setTipImage(R.drawable.img_cont_vaccin_tips);
                tips.showTipWindow(view);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateCurrentView() {
    }

    /**
     * One FileGroup is built for each child of mResObj, in child order, so group position i
     * matches child i.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        FileGroup fileGroup = null;

        int childCount = mResObj.getAllChilds().size();

        for (int i = 0; i < childCount; i++) {
            fileGroup = new FileGroup(mResObj.getChild(i));
            mFileGroups.add(fileGroup);
        }

        // The adapter is attached before the refresh so that expandGroup and setSelectedGroup act
        // on groups the list already knows about.
        initExpandableListView();
        refreshFileList();
    }

    /**
     * The index comes from the "extra_params" string inside the "bundledata" bundle; for example,
     * "9" gives 9. A missing or non-numeric string makes Integer.valueOf throw
     * NumberFormatException. With no bundle the index is 0, and with no intent it keeps its
     * default of 0.
     */
    private void initPositonByIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");

            if (bundle != null) {
                mInitPosition = Integer.valueOf(bundle.getString("extra_params"));
            } else {
                mInitPosition = 0;
            }
        }
    }

    private void initExpandableListView() {
        mExpandableListView.setAdapter(mExpandableAdapter);
        mExpandableListView.setOnChildClickListener(mChildClickListener);
        // Returning true consumes every group click, so a group can never be collapsed by tapping
        // it.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Removes the expand arrow and the dividers; the row backgrounds in getChildView draw the
        // separation instead.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDividerHeight(0);
    }

    @Override
    public void initTitleBar(ResourceObjTitle title) {
        super.initTitleBar(title);
        // The same bell drawable is passed for both button states, and a tap opens
        // VaccineActivity.
        mTitleBarView.setRightBtnResource(null,
                getResources().getDrawable(R.drawable.ic_cont_fc_4280_right_bell),
                getResources().getDrawable(R.drawable.ic_cont_fc_4280_right_bell));
        mTitleBarView.setRightBtnEnabled(true);
        mTitleBarView.setRightBtnVisiable(View.VISIBLE);
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NaviEngine.doJumpForward((Activity)mContext, new Intent(mContext, VaccineActivity.class));
            }
        });
    }

    /**
     * Reloads every group from the database, expands all groups, notifies the adapter when
     * something changed, and scrolls to the group chosen from mInitPosition.
     */
    public void refreshFileList() {
        FileGroup fileGroup = null;

        int count = mFileGroups.size();
        for (int i = 0; i < count; i++) {
            fileGroup = mFileGroups.get(i);
            fileGroup.listDBDataByFilter();

            if (fileGroup.mGroupisChanged) {
                mFileListChanged = true;
            }
        }

        // Every group is expanded on every refresh. A group added since the last pass would
        // otherwise appear collapsed, and group clicks cannot expand it.
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }

        if (mFileListChanged) {
            mExpandableAdapter.notifyDataSetChanged();
        }

        mExpandableListView.setSelectedGroup(getSelectedPosition(mInitPosition));
    }

    public void notifyUpdateFilelist() {
        // Removing any pending message first makes this a debounce. Three broadcasts 1 s apart
        // give a single refresh, 3 s after the last one.
        mHandler.removeMessages(REFRESH_FILE_LIST);
        mHandler.sendEmptyMessageDelayed(REFRESH_FILE_LIST, 3000);
    }

    /**
     * Maps the launch index to a group position through fixed ranges. 1 to 7 stay the same, 8
     * becomes 7, 9 becomes 8, 10 and 11 become 9, 12 and 13 become 10, and 14 becomes 11. Zero,
     * negative values and anything above 14 give 0. The ranges do not overlap, so at most one
     * branch applies.
     */
    public int getSelectedPosition(int clickPos) {
        int selectedPos = 0;

        if (clickPos > 0 && clickPos <= 7) {
            selectedPos = clickPos;
        }

        if (clickPos >= 8 && clickPos <= 9) {
            selectedPos = clickPos - 1;
        }

        if (clickPos == 10 || clickPos == 11) {
            selectedPos = 9;
        }

        if (clickPos == 12 || clickPos == 13) {
            selectedPos = 10;
        }

        if (clickPos == 14) {
            selectedPos = 11;
        }

        return selectedPos;
    }

    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // getChild returns null for an out-of-range position. Here the positions come from the
            // list itself, so a real item is expected.
            IconTextBrand child = (IconTextBrand) mExpandableAdapter.getChild(groupPosition, childPosition);

            String currentFile = child.getPath();
            // Each listed item had its request set in listDBDataByFilter before it was added,
            // which is why getRequest is read without a null check.
            String currentContentId =  child.getRequest().getModel().mItemId;
            String currentContentName = child.getName();

            openFile(currentFile, currentContentId, currentContentName);

            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }
    };

    /**
     * Only true when one of the two Project flags is set and the text equals mInitPosition
     * followed by the month-age label resource. For example, with mInitPosition 3 the expected
     * text is "3" followed by that label. A null argument throws when a flag is set.
     */
    public boolean babyIsCurrentMonth(String monthstring) {
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            String monthresult = mInitPosition + getString(R.string.calendar_month_age_name);
            if (monthstring.equals(monthresult)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decrypts first, and all further work happens in the success callback with the decrypted path
     * dst. A failed decryption does nothing.
     */
    private void openFile(final String file, final String contentId, final String contentName) {
        CryptoFileManager.getInstance(mContext).decryptFile(file, new CryptoFileManager.IOpsListener() {
            @Override
            public void onSuccess(String path, String dst) {
                // The stream is opened only to check that dst can be read and is then closed. When
                // it cannot be opened, nothing is shown.
                InputStream is = FileHelper.getFileInputStream(mContext, dst);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 读取文件类型
                    final int ftype = FileHelper.getFileType(mContext, dst);
                    // The click statistic records the name of the encrypted source file, not of
                    // the decrypted copy.
                    WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickOpen", FileHelper.getNameFromUri(file));
                    // Types 11 and 12 are packages that need unpacking first; every other type is
                    // handed straight to FileHelper.openFile.
                    switch (ftype) {
                        case 11:
                        case 12:
                            openZipFile(ftype, dst, contentId, contentName);
                            break;
                        default:
                            FileHelper.openFile(mContext, dst);
                            break;
                    }
                }
            }

            @Override
            public void onFail(String path) {
            }
        });
    }

    /**
     * Each manager unpacks the file and reports back through a callback. Posting to mHandler with
     * what equal to ftype moves the navigation onto the main thread, where handleMessage chooses
     * the screen.
     */
    private void openZipFile(final int ftype, String path, final String contentId, final String contentName) {
        if (11 == ftype) {
            CourseWareFileManager.getInstance(mContext).openFile(path, new CourseWareFileManager.IOpsListener() {
                @Override
                public void onSuccess(String courseWareCacheKey, String dst, CourseWareModel wareModel) {
                    Message msg = mHandler.obtainMessage(ftype);

                    Bundle data = new Bundle();
                    // Only the 11 branch sends "cachekey"; handleMessage case 11 needs it to fetch
                    // the CourseWareModel.
                    data.putString("cachekey", courseWareCacheKey);
                    data.putString("contentdir", dst);
                    data.putString("contentid", contentId);
                    data.putString("contenttitle", contentName);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFail(String path) {
                }
            });
        }

        if (12 == ftype) {
            WebContentFileManager.getInstance(mContext).openFile(path, new WebContentFileManager.IOpsListener() {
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
                }
            });
        }
    }

    /**
     * Holds one child resource's tag filter and the list of download items shown under it.
     * mGroupisChanged is recomputed on every listDBDataByFilter call.
     */
    public class FileGroup {
        public List<String> mFilter;
        public ArrayList<IconTextBrand> mFileLists;
        public ResourceObject mFileGroupResObj;
        public boolean mGroupisChanged;

        public FileGroup(ResourceObject resobj) {
            mFileGroupResObj = resobj;
            mGroupisChanged = false;
            mFilter = new ArrayList<String>();
            mFileLists = new ArrayList<IconTextBrand>();
            initFilter();
        }

        /**
         * Reads the filter as a JSON array of strings and skips repeats, so ["a","b","a"] gives
         * [a, b]. A null filter leaves the list empty. Malformed JSON is printed and keeps only
         * the entries added before the error.
         */
        public void initFilter() {
            String filters = mFileGroupResObj.getResData().getFilter();
            if (filters != null) {
                try {
                    JSONArray jsArray = new JSONArray(filters);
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

        /**
         * Runs two passes over the rows that match the filter. The first deletes superseded
         * duplicates, and the second builds list items for the rows that remain. mFilter is
         * created in the constructor, so the null check always passes.
         */
        protected void listDBDataByFilter() {
            if (mFilter != null) {
                //同步控制
                synchronized (mFileLists) {
                    // This snapshot is compared with the list at the end to set mGroupisChanged.
                    // Both that comparison and the contains/remove lookups by row id depend on how
                    // IconTextBrand defines equality.
                    ArrayList<IconTextBrand> before = new ArrayList<IconTextBrand>(mFileLists);
                    String where = null;
                    String[] args = null;
                    String order = null;

                    String[] columns = new String[] {
                        "_id",
                        "res_replace",
                        "res_unzip_dir",
                        "res_dst",
                    };

                    // This cursor reads only the columns the duplicate pruning needs, in
                    // descending order.
                    Cursor c = mDownloadDBOperator.getDownloadByTags(columns, mFilter, true, where, args, "desc");
                    if (c != null) {
                        // Records each res_replace value already seen during this pass.
                        Set<String> tmpRepalces = new HashSet<String>();
                        while (c.moveToNext()) {
                            String repalce = c.getString(c.getColumnIndex("res_replace"));
                            // Rows come back in "desc" order and the first row seen for each
                            // res_replace value is kept; every later row with the same value is
                            // dropped from the list and the database, its unzip folder is deleted
                            // and the preference keyed by its res_dst is cleared. With rows A(x),
                            // B(x), C(y), only B is removed. Rows with no res_replace are never
                            // treated as duplicates.
                            if (!TextUtils.isEmpty(repalce) && tmpRepalces.contains(repalce)) {
                                long rowId = c.getLong(c.getColumnIndex("_id"));
                                IconTextBrand tmp = new IconTextBrand(rowId);
                                if (mFileLists.contains(tmp)) {
                                    mFileLists.remove(tmp);
                                }
                                mDownloadDBOperator.deleteTaskRecord(rowId);
                                FileUtils.deleteFile(c.getString(c.getColumnIndex("res_unzip_dir")));
                                String filePath = c.getString(c.getColumnIndex("res_dst"));
                                if (filePath != null) {
                                    SharedPreferenceUtils.setStringValue(mContext, filePath, null);
                                }

                            } else {
                                // Empty values are added too, but they never match, because the
                                // duplicate test requires a non-empty value.
                                tmpRepalces.add(repalce);
                            }
                        }

                        c.close();
                    }

                    // The sort order is the sap code of the activity's mResObj, not of this
                    // group's own resource object, and stays null when that data is missing.
                    if (mResObj != null && mResObj.getResData() != null) {
                        order = mResObj.getResData().getSapCode();
                    }
                    // This second query runs after the pruning pass, so the rows deleted above are
                    // no longer returned.
                    c = mDownloadDBOperator.getDownloadByTags(mFilter,  true, where, args, order);

                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            String url = c.getString(c.getColumnIndex("res_url"));
                            // An in-memory request the manager holds for this URL is preferred;
                            // otherwise one is mapped from the current cursor row.
                            DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);

                            if (request == null) {
                                request = mDownloadDBOperator.mappingToRequest(c);
                            }

                            // Counts as finished when completed bytes equal a known total; a
                            // queued request still at 0 of 0 is not finished.
                            final boolean downloaded = request.getSizeTotal() > 0 && request.getByteCompleted() == request.getSizeTotal();
                            String path = request.getStoredFilePath();
                            File file = new File(path);
                            File dstFile = null;
                            String dstPath = c.getString(c.getColumnIndex("res_dst"));
                            if (!StringUtils.isBlank(dstPath)) {
                                dstFile = new File(dstPath);
                            }

                            // && binds tighter than ||, so the row counts as present if the stored
                            // file exists or if a non-blank res_dst path exists.
                            boolean isExists = file.exists() || dstFile != null && dstFile.exists();
                            //当下载完成，本地文件不存在且数据库下载完成状态由更新时,从UI和数据库删除该条目
                            if (!isExists && downloaded) {
                                mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId);
                                IconTextBrand tmp = new IconTextBrand(request.getModel().mDbId);
                                if (mFileLists.contains(tmp)) {
                                    mFileLists.remove(tmp);
                                }

                            } else {
                                IconTextBrand model = new IconTextBrand(request.getModel().mDbId, request.getModel().mInfo,
                                        getResources().getDrawable(R.drawable.ic_launcher));
                                // Rows already in the list are skipped. An item keeps the name,
                                // path and downloaded flag set when it was first added.
                                if (!mFileLists.contains(model)) {
                                    // The label falls back to the stored file's name when the
                                    // model has no info text.
                                    if (TextUtils.isEmpty(request.getModel().mInfo)) {
                                        model.setName(new File(request.getStoredFilePath()).getName());
                                    } else {
                                        model.setName(request.getModel().mInfo);
                                    }

                                    // When the replacement name is not already in the path, it
                                    // takes the place of the last path segment. For example,
                                    // "/a/b/x.tmp" with "y.zip" becomes "/a/b/y.zip". With no "/",
                                    // idx is -1 and the path becomes just the replacement.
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
                                    //去掉文件没有下载完成，文件被移动后依然显示为完成的item
                                    if (downloaded && !new File(path).exists()) {
                                        c.moveToNext();
                                        continue;
                                    }
                                    // Items are built for rows that are still downloading as well
                                    // as for finished ones; the downloaded flag separates them.
                                    model.setDownloaded(downloaded);
                                    model.setUrl(url);
                                    model.setRequest(request);
                                    model.setExtraInfo(request.getModel().mDesc);
                                    mFileLists.add(model);
                                }
                            }
                            c.moveToNext();
                        }

                        c.close();
                    } else if (c != null) {
                        c.close();
                    }
                    // Compared after both passes, so pruning a duplicate alone is enough to mark
                    // the group as changed.
                    mGroupisChanged = !before.equals(mFileLists);
                }
            }
        }
    }

    /**
     * Reads mFileGroups and their item lists directly; no copy is taken. Every id is 0 and
     * hasStableIds is false, so the list cannot track rows by id across changes.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Returns null for any position outside the current groups or items instead of throwing.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object o = null;

            if (groupPosition < mFileGroups.size()) {
                FileGroup fileGroup = mFileGroups.get(groupPosition);
                if (childPosition < fileGroup.mFileLists.size()) {
                    o = fileGroup.mFileLists.get(childPosition);
                }
            }

            return o;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            View result = convertView;
            if (result == null) {
                // Inflated with no parent, so the list lays the row out using its own default
                // layout parameters.
                result = mInflater.inflate(R.layout.item_cont_4280_layout, null);
            }

            IconTextBrand childItem = (IconTextBrand) getChild(groupPosition, childPosition);

            TextView tv = (TextView) result.findViewById(R.id.name);
            tv.setText(childItem.getName());

            tv = (TextView) result.findViewById(R.id.desc);
            String descInfo = childItem.getExtraInfo();
            // An item with no description shows the no_article_desc string instead.
            if (TextUtils.isEmpty(descInfo)) {
                descInfo = getString(R.string.no_article_desc);
            }
            tv.setText(descInfo);


			ImageView imgview = (ImageView) result.findViewById(R.id.childdivder);
			// The last child hides its divider and takes the bottom background; with 3 children,
			// that is position 2.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				imgview.setVisibility(View.INVISIBLE);
			} else {
				imgview.setVisibility(View.VISIBLE);
			}

			if (childPosition == getChildrenCount(groupPosition) - 1) {
				result.setBackgroundResource(R.drawable.btn_cont_fc_4280_child_bottom_nor);
			} else {
				result.setBackgroundResource(R.drawable.btn_cont_fc_4280_child_middle_nor);
			}

            FileGroup group = (FileGroup) getGroup(groupPosition);
            if (group != null) {
                ImageView iv_tag = (ImageView) result.findViewById(R.id.icon_tag);
				// The tag image is highlighted only for children of the selected group, so it
				// follows the same rule as the group label.
				if (getSelectedPosition(mInitPosition) == groupPosition) {
                    iv_tag.setImageResource(R.drawable.ic_cont_fc_4280_child_tips);
                } else {
					iv_tag.setImageResource(R.drawable.ic_cont_fc_4280_child_tips_grey);
                }
            }

            return result;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            if (groupPosition >= mFileGroups.size()) {
                return 0;
            } else {
                FileGroup group = mFileGroups.get(groupPosition);
                return group.mFileLists.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Positions past the end return null, and getGroupView then returns a null view.
            return groupPosition >= mFileGroups.size() ? null : mFileGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mFileGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            TextView tv = null;

            View result = convertView;
            if (result == null) {
                result = mInflater.inflate(R.layout.item_cont_4280_group_layout, null);
            }

            FileGroup group = (FileGroup) getGroup(groupPosition);
            if (group == null) {
                result = null;
            } else {
                tv = (TextView) result.findViewById(R.id.group_tag);
                // The group label is the name of the child resource this group was built from.
                String name = group.mFileGroupResObj.getResData().getName();

                tv.setText(name);

                if (getSelectedPosition(mInitPosition) == groupPosition) {
                    tv.setBackgroundResource(R.drawable.bg_cont_fc_4280_group_label);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_cont_fc_4280_group_label_grey);
                }
            }

            return result;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child taps reach mChildClickListener.
            return true;
        }

    }

}
