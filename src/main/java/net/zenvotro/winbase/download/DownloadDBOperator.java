/*
 * Stores and queries download records in a SQLite database, keeping one open writable connection
 * behind a lazily created singleton. Each download is a row in download_items, and its thumbnail
 * rows in download_thumbnails point back to it through download_id, which holds the row id that
 * createTaskRecord returns. Vote counts per resource sit in download_votes and are upserted in one
 * transaction. Readers either hand back raw cursors, which the caller must close, or turn rows
 * into models through mappingToDownloadModel, which then feeds mappingToTask and mappingToRequest.
 * Progress is tracked as res_size and res_completed, and many queries treat a row as finished when
 * those two values are equal.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;

/**
 * One instance per process, shared by every caller through getDownloadDBOperator; all methods run
 * on the connection opened in the constructor.
 */
public class DownloadDBOperator {
    
    
    /**
     * File name handed to DownloadDBOpenHelper; it is fixed, so every caller opens the same
     * database.
     */
    private final static String mDbName = "download.db";
    /**
     * Opened once in the constructor and never closed here, so it stays open for as long as the
     * singleton lives.
     */
    private SQLiteDatabase db = null;
    private DownloadDBOpenHelper openHelper = null;
    /**
     * Set on the first call to getDownloadDBOperator; later calls return it and ignore their
     * context argument.
     */
    private static DownloadDBOperator sDbOperator = null;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    private Context mContext;
    
    /**
     * getWritableDatabase may create or upgrade the schema through the helper, so the first call
     * can do disk work on the calling thread.
     */
    private DownloadDBOperator(Context context,String name) {
         
        openHelper = new DownloadDBOpenHelper(context,name);
        db = this.openHelper.getWritableDatabase();
        mContext = context.getApplicationContext();
    }
    
    /**
     * synchronized so two threads racing on the first call cannot build two helpers and two
     * connections.
     */
    public static synchronized DownloadDBOperator getDownloadDBOperator(Context context){
        if(sDbOperator == null){
            sDbOperator = new DownloadDBOperator(context, mDbName);
        }
        return sDbOperator;
    }
    
    /**
     * Writes the item row first so its SQLite row id can be copied into each thumbnail row;
     * res_thumbnails stores only the thumbnail count, which mappingToDownloadModel checks before
     * it looks the thumbnail rows up.
     */
    public long createTaskRecord(DownloadItemModel model, String dst,int length) {  


        ContentValues cv = mapptingToContentValues(model);
        
        // The length passed in overrides anything the model carries; completed and progress start
        // at 0, so the new row counts as unfinished for queries that compare res_completed with
        // res_size.
        cv.put("res_size", length);
        cv.put("res_completed", 0);
        cv.put("res_progress", 0);
        cv.put("res_dst", dst);
        cv.put("res_thumbnails", model.mThumbnails.size());
        long id = this.db.insert("download_items", null,
                cv);
        
        // Each thumbnail starts with res_completed 0; updateThumbnails(url, path) later sets it to
        // 100, and that value is what marks a thumbnail as ready.
        if (model.mThumbnails.size()>0) {
            for (String thumb : model.mThumbnails) {
                ContentValues thumbCVs = new ContentValues();
                thumbCVs.put("download_id", id);
                thumbCVs.put("thumb_url", thumb);
                thumbCVs.put("res_completed", 0);
                db.insert("download_thumbnails", null, thumbCVs);
            }
        }
        
        return id;
    }
    
    /**
     * Only the first matching row is deleted, even when the selection matches several; returns
     * false when nothing matched or the cursor was null.
     */
    public boolean deleteTaskRecord(String selection, String[] selectionArgs) {
        long rowId = -1;
        Cursor c = getDownloadBySelection(selection, selectionArgs);
        if (c!=null) {
            if (c.getCount()>0) {
                c.moveToFirst();
                rowId = c.getLong(c.getColumnIndex(BaseColumns._ID));
            }
            c.close();
        }
        return -1 == rowId ? false : deleteTaskRecord(rowId);
    }
    
    /**
     * Thumbnail rows are removed whether or not the item row existed, and the result reflects only
     * the item delete, so orphaned thumbnails are cleared silently.
     */
    public boolean deleteTaskRecord(long id) {  

        boolean ret1 =  this.db.delete
        (
                "download_items", 
                BaseColumns._ID + "=?", 
                new String[]{String.valueOf(id)}
        )> 0;
        
        db.delete("download_thumbnails", "download_id=?", new String[]{String.valueOf(id)});
        return ret1;
    }
    
    
    /**
     * Progress is a whole percentage from integer division, e.g. total 2048 and completed 1023
     * give 102300 / 2048 = 49, not 50; a total of 0 stores 0 instead of dividing by zero.
     */
    public boolean updateTaskRecord(long id, long total,long completed) {  

         
        ContentValues contentValues = new ContentValues(); 
        contentValues.put("res_size", total);
        contentValues.put("res_completed", completed);
        contentValues.put("res_progress", total == 0 ? 0 : completed  *100 / total);
        return   this.db.update("download_items", contentValues, 
                BaseColumns._ID + "=?" , new String[] {String.valueOf(id)})>0;
    }
    
    /**
     * Unlike the other overloads, this one returns the affected row count rather than a boolean,
     * so 0 means no row had that id.
     */
    public long updateTaskRecord(long id, String salt, int encLength) {
        ContentValues contentValues = new ContentValues(); 
        contentValues.put("res_salt", salt);
        contentValues.put("res_enc_len", encLength);
        
        return   this.db.update("download_items", contentValues, 
                BaseColumns._ID + "=?" , new String[] {String.valueOf(id)});
    }
    
    
    /**
     * The where clause and its arguments go straight to SQLiteDatabase.update; a null whereClause
     * updates every row in download_items.
     */
    public long updateTaskRecord(String whereClause, String[] selectionArgs, ContentValues cvs) {
        
        return   this.db.update("download_items", cvs, 
                whereClause, selectionArgs);
    }
    
    /**
     * Writes only res_task_state; size and progress columns are left as they are.
     */
    public boolean updateTaskRecordState(long id, int state) {  
        ContentValues contentValues = new ContentValues(); 
        contentValues.put("res_task_state", state);
        
        return   this.db.update("download_items", contentValues, 
                BaseColumns._ID + "=?" , new String[] {String.valueOf(id)})>0;
    }
    /**
     * Upserts one download_votes row per vote type, keyed by res_id and type and not by
     * downloadId, then a summary row whose type is the literal totalRecord.
     */
    public void addDownloadVotes(String resId, long downloadId, List<VoteItem> votes, int totalRecord){
        // One ContentValues is reused for every row; res_id and download_id stay fixed while type,
        // name and num are overwritten on each pass.
        ContentValues cv = new ContentValues();
        cv.put("res_id", resId);
        cv.put("download_id", downloadId);
        // A null or empty vote list returns before the transaction, so in that case the
        // totalRecord row is not written either.
        if((votes == null) || (votes.size() == 0)){
            return;
        }
        this.db.beginTransaction();
        try
        {
            // For each vote, a query decides between update and insert; a null cursor is treated
            // as no match and leads to an insert.
            for(VoteItem item:votes){
                cv.put("type", item.getType());
                cv.put("name", item.getName());
                cv.put("num", item.getNum());
                String selection = "res_id=? AND type=?";
                String[] selectionArgs = new String[]{resId, item.getType()};
                Cursor c = getDownloadVotes(null,selection,selectionArgs,null,null,null);
                if(c != null){
                    if(c.getCount() > 0){
                        this.db.update("download_votes", cv, selection, selectionArgs);
                    }
                    else        
                        this.db.insert("download_votes", null, cv);
                    c.close();
                }
                else        
                    this.db.insert("download_votes", null, cv);
            }
            // The summary row reuses the same upsert check, with an empty name and the total count
            // in num.
            cv.put("type", "totalRecord");
            cv.put("name", "");
            cv.put("num", totalRecord);
            String selection = "res_id=? AND type=?";
            String[] selectionArgs = new String[]{resId, "totalRecord"};
            Cursor c = getDownloadVotes(null,selection,selectionArgs,null,null,null);
            if(c != null){
                if(c.getCount() > 0){
                    this.db.update("download_votes", cv, selection, selectionArgs);
                }
                else        
                    this.db.insert("download_votes", null, cv);
                c.close();
            }
            else        
                this.db.insert("download_votes", null, cv);
            
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // vote written in this call.
            this.db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The exception is printed and swallowed, so callers cannot tell that the votes were
            // not saved.
            e.printStackTrace();
        }
        finally
        {
            this.db.endTransaction();
        }
    }
    
    /**
     * A null or empty projection falls back to DownloadDBColumns.VOTE_COLUMNS; the caller owns and
     * must close the cursor.
     */
    public Cursor getDownloadVotes(String[] columns, String selection,String[] selectionArgs, String groupBy,String having,String orderBy){
        if (columns==null || columns.length==0) {
            columns = DownloadDBColumns.VOTE_COLUMNS;
        }
        return db.query("download_votes", columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    
    
    /**
     * Returns the oldest row, by ascending _ID, whose res_url equals uri, or null when there is
     * none.
     */
    public DownloadTask recoverTask(String uri) {
    
        DownloadTask dt = null;
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                "res_url=?", 
                new String[]{uri}, null, null, 
                BaseColumns._ID+" ASC"); 
        
        int count = cursor.getCount();
        if (0==count) {
            cursor.close();
        }
        else {
            cursor.moveToFirst();
            dt = mappingToTask(cursor);
            cursor.close();
        }
        return dt;
        
    }
    /**
     * Maps every row in ascending _ID order; with no rows it returns Collections.emptyList(),
     * which is immutable, so callers must not add to it.
     */
    public List<DownloadTask> recoverAllTask() {
        List<DownloadTask> list;
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                null, 
                null, null, null, 
                BaseColumns._ID+" ASC"); 
        
        int count = cursor.getCount();
        if (0==count) {
            cursor.close();
            list = Collections.emptyList();
        }
        else if(1==count){
            cursor.moveToFirst();
            list = new ArrayList<DownloadTask>(count);
            while (!cursor.isAfterLast()) {
                list.add(mappingToTask(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        else{
            cursor.moveToFirst();
            list = new ArrayList<DownloadTask>(count);
            while (!cursor.isAfterLast()) {
                list.add(mappingToTask(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
        
    }
    
    /**
     * Same filter as recoverTask but returns the raw cursor; the caller must close it.
     */
    public Cursor getDownloadItem(String url){

        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS, 
                "res_url=?", new String[]{url}, null, null, BaseColumns._ID+" ASC");
    }
    
    /**
     * Differs from getDownloadItem only in its projection, ALL_COLUMNS_WITHOUT_POLICY;
     * mappingToDownloadModel skips any column that is not in the projection.
     */
    public Cursor getDownloadItemWithoutPolicy(String url){

        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY, 
                "res_url=?", new String[]{url}, null, null, BaseColumns._ID+" ASC");
    }
    
    public Cursor getAllDownloadItems() {
        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS,
                null, null, null, null, BaseColumns._ID+" ASC");
    }

    public Cursor getAllDownloadItemsWithoutPolicy() {
        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY,
                null, null, null, null, BaseColumns._ID+" ASC");
    }
    
    /**
     * Unfinished means res_completed differs from res_size, so a row whose size and completed are
     * both 0 counts as finished here.
     */
    public Cursor getAllUncompleteDownloadItemsWithoutPolicy() {
        return db.query("download_items", DownloadDBColumns.ALL_COLUMNS_WITHOUT_POLICY,
                "res_completed!=res_size",
                null, null, null, BaseColumns._ID + " ASC");
    }
    
    /**
     * Finds the first row whose res_replace equals the argument, then returns the local path of
     * its first completed thumbnail, or null when there is no row or no ready thumbnail.
     */
    public String getFileStringThumbnailPath(String replace){
        Cursor cursor =  db.query("download_items", 
                new String[]{
                        "res_url"
                    }, 
                "res_replace=?", 
                new String[]{replace}, 
                null, 
                null, 
                BaseColumns._ID+" ASC"); 
        String path = null;
        if (cursor!=null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                String uri = cursor.getString(cursor.getColumnIndex("res_url"));
                // Passing id 0 makes getDownloadItemThumbnails resolve the id from the url, which
                // picks the lowest _ID with that url, possibly a different row from the one found
                // above.
                List<String> list = getDownloadItemThumbnails(0, uri);
                if (list!=null) {
                    if (list.size()>0) {
                        path = list.get(0);
                    }
                }
            }
            cursor.close();
        }
        
        
        return path;
    }
    
    /**
     * No ORDER BY is given, so when several rows share an md5 the row chosen is whatever SQLite
     * returns first; -1 means no match or a null md5.
     */
    public long getRecordIdByMD5(String md5){
        long id = -1;
        if (md5!=null) {
            Cursor cursor =  db.query("download_items", 
                    DownloadDBColumns.ALL_COLUMNS, 
                    "res_md5=?", 
                    new String[]{md5}, 
                    null, 
                    null, 
                    null); 
            if (cursor!=null) {
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                }
                cursor.close();
            }
        }
        return id;
    }
    
    /**
     * Returns 0 both when nothing matches and when the stored size is 0, so the two cases cannot
     * be told apart.
     */
    public int getRecordSizeByMD5(String md5){
        int size = 0;
        if (md5!=null) {
            Cursor cursor =  db.query("download_items", 
                    DownloadDBColumns.ALL_COLUMNS, 
                    "res_md5=?", 
                    new String[]{md5}, 
                    null, 
                    null, 
                    null); 
            if (cursor!=null) {
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    size = cursor.getInt(cursor.getColumnIndex("res_size"));
                }
                cursor.close();
            }
        }
        return size;
    }
    
    /**
     * Returns null for a null md5 or no match; with duplicates the same ordering caveat as
     * getRecordIdByMD5 applies.
     */
    public String getRecordUrlByMD5(String md5){
        String url = null;
        if (md5!=null) {
            Cursor cursor =  db.query("download_items", 
                    DownloadDBColumns.ALL_COLUMNS, 
                    "res_md5=?", 
                    new String[]{md5}, 
                    null, 
                    null, 
                    null); 
            if (cursor!=null) {
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    url = cursor.getString(cursor.getColumnIndex("res_url"));
                }
                cursor.close();
            }
        }
        return url;
    }
    
    /**
     * Matches on the res_replace column; the caller closes the returned cursor.
     */
    public Cursor getDownloadByName(String name){
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                "res_replace=?", 
                new String[]{name}, 
                null, 
                null, 
                null); 
        
        return cursor;
    }
    
    /**
     * With all set, every row at dst is returned; otherwise only rows whose res_completed equals
     * res_size.
     */
    public Cursor getDownloadByPath(String dst, boolean all){
        String selection;
        if (all) {
            selection = "res_dst =? ";
        }
        else{
            selection = "res_dst = ? AND res_completed=res_size";
        }
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                selection, 
                new String[]{dst}, 
                null, 
                null, 
                null); 
        
        return cursor;
    }
    
    /**
     * The id is placed straight into the selection because it is a long; returns true only when a
     * row exists and its size equals its completed count, so a 0/0 row counts as complete.
     */
    public boolean getDownloadStatus(long itemId){
        String selection = BaseColumns._ID+"="+itemId;
        Cursor cursor = db.query("download_items", new String[]{
                "res_size",
                "res_completed"
                }, 
                selection, 
                null, 
                null, 
                null, 
                null);
        boolean completed = false;
        if (cursor!=null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                long size = cursor.getLong(cursor.getColumnIndex("res_size"));
                long complete = cursor.getLong(cursor.getColumnIndex("res_completed"));
                if (size == complete) {
                    completed = true;
                }
            }
            cursor.close();
        }
        return completed;
    }
    
    /**
     * Accepts only asc or desc, case-insensitive and ignoring surrounding spaces; null or empty is
     * rejected.
     */
    private boolean orderValid(String order){
        boolean valid = false;
        if (!TextUtils.isEmpty(order)) {
            String str = order.trim();
            if (str.equalsIgnoreCase("desc") || str.equalsIgnoreCase("asc") ) {
                valid = true;
            }
        }
        return valid;
    }
    
    /**
     * Wraps the single tag in a list and uses the list form with the full column set.
     */
    public Cursor getDownloadByTag(String tag, boolean all, String where, String[] whereArgs,String order){
        List<String> list = new ArrayList<String>();
        list.add(tag);
        return getDownloadByTags(list, all, where, whereArgs, order);
    }
    
    public Cursor getDownloadByTag(String[] columns,String tag, boolean all, String where, String[] whereArgs,String order){
        List<String> list = new ArrayList<String>();
        list.add(tag);
        return getDownloadByTags(columns, list, all, where, whereArgs, order);
    }
    
    public Cursor getDownloadByTags(List<String> tags, boolean all, String where, String[] whereArgs,String order){
        return getDownloadByTags(DownloadDBColumns.ALL_COLUMNS, tags, all, where, whereArgs, order);
    }
    
    /**
     * Tags are pipe-separated in res_tag, and each tag is tested four ways so it matches in the
     * middle, at the end, at the start or as the whole value; e.g. news matches a|news|b, a|news,
     * news|b and news.
     */
    public Cursor getDownloadByTags(String[] columns, List<String> tags, boolean all, String where, String[] whereArgs,String order){
        String selection = null;
        // Any direction other than asc or desc becomes ASC before it is put into the ORDER BY
        // text.
        if (!orderValid(order)) {
            order = "ASC";
        }
        String orderBy = "res_id " + order;
        if (tags!=null && !tags.isEmpty()) {
            selection = "(";
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                // quotes are doubled so a tag cannot break out of the SQL literal
                String tag = String.valueOf(tags.get(i)).replace("'", "''");
                // Each tag adds a group of four alternatives, and the groups are joined by or
                // inside one pair of parentheses, so a row matching any tag qualifies.
                selection+="res_tag LIKE '%|"+tag+"|%' or "
                        + "res_tag LIKE '%|"+tag+"' or "
                        + "res_tag LIKE '"+tag+"|%' or "
                        + "res_tag='"+tag+"'";
                if (i<size-1) {
                    selection +=" or ";
                }
            }
            selection +=")";
        }
        // With all, unfinished rows are kept and sorted by res_progress first; without it, only
        // rows whose completed equals size are kept and sorted by res_id alone.
        if (all) {
            orderBy = "res_progress DESC,res_id " + order;
        }
        else{
            // When there are no tags, the completion test becomes the whole selection rather than
            // being joined with AND.
            selection = (selection == null ? "" : selection + " AND ") + "res_completed=res_size";
        }
        // The extra where is joined with AND after the tag and completion parts, so its ?
        // placeholders are the only ones and whereArgs must match them in order.
        if (where!=null) {
            selection = (selection == null ? "" : selection + " AND ") + where;
        }

        Cursor cursor = db.query("download_items", columns, 
                selection, 
                whereArgs, 
                null, 
                null, 
                orderBy); 
        
        return cursor;
    }
    
    /**
     * Uses the full column set; the caller closes the cursor.
     */
    public Cursor getDownloadBySelection(String selection, String[] selectionArgs){
        return getDownloadBySelection(DownloadDBColumns.ALL_COLUMNS,selection,selectionArgs);
    }
    
    public Cursor getDownloadBySelection(String[] columns,String selection, String[] selectionArgs){
        Cursor cursor = db.query("download_items", columns, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                null);
        return cursor;
    }
    
    
    /**
     * Only unfinished rows, where res_completed differs from res_size, oldest first; an empty
     * result is the immutable Collections.emptyList().
     */
    public List<DownloadRequest> recoverAllRequest() {
        List<DownloadRequest> list;
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                "res_completed!=res_size",
                null, null, null, 
                BaseColumns._ID+" ASC"); 
        
        int count = cursor.getCount();
        if (0==count) {
            cursor.close();
            list = Collections.emptyList();
        }
        else {
            cursor.moveToFirst();
            list = new ArrayList<DownloadRequest>(count);
            while (!cursor.isAfterLast()) {
                list.add(mappingToRequest(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * Unlike the list above, rows are sorted by descending _ID, newest first, and the caller's
     * selection decides which rows are included.
     */
    public List<DownloadRequest> recoverAllRequest(String selection, String[] selectionArgs) {
        List<DownloadRequest> list;
        Cursor cursor =  db.query("download_items", 
                DownloadDBColumns.ALL_COLUMNS, 
                selection, selectionArgs, null, 
                null, 
                BaseColumns._ID+" DESC"); 
        
        int count = cursor.getCount();
        if (0==count) {
            cursor.close();
            list = Collections.emptyList();
        }
        else {
            cursor.moveToFirst();
            list = new ArrayList<DownloadRequest>(count);
            while (!cursor.isAfterLast()) {
                list.add(mappingToRequest(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * True when at least one row has both this url and this version number.
     */
    public boolean hasSameVersion(String url, int version) {
        boolean has = false;
        String selection = "res_url=? AND res_version=?";
        String[] selectionArgs = {url,String.valueOf(version)};
        Cursor c = db.query("download_items", DownloadDBColumns.ALL_COLUMNS, 
                selection, selectionArgs, null, 
                null, 
                null);
        if (c!=null) {
            if (c.getCount()>0) {
                has = true;
            }
            c.close();
        }
        return has;
    }
    
    /**
     * Returns -1 and writes nothing when tag is null; otherwise returns the number of rows whose
     * res_url matched.
     */
    public int updateTag(String url, String tag) {
        int ret = -1;
        if (tag!=null) {
            String where = "res_url=?";
            String[] args = {url};
            ContentValues cv = new ContentValues();
            cv.put("res_tag", tag);
            ret = db.update("download_items", cv, where, args);
        }
        return ret;
    }
    
    /**
     * Finds this download's thumbnail rows whose stored url contains the file name FileHelper
     * takes from the new url, and replaces their url; the name is quoted because it is placed
     * straight into the SQL.
     */
    public int updateThumbnails(long id, String url) {
        String where = "download_id=" + id;
        String name = FileHelper.getNameFromUri(url);
        where +=" AND thumb_url LIKE '%"+String.valueOf(name).replace("'", "''")+"%'";
        ContentValues cv = new ContentValues();
        cv.put("thumb_url", url);
        return db.update("download_thumbnails", cv, where, null);
    }
     
    /**
     * Setting res_completed to 100 marks the thumbnail as ready; that is the value hasThumbnails
     * and getDownloadItemThumbnails look for and getUnCompletedThumbnails excludes.
     */
    public int updateThumbnails(String url, String path) {
        String where = "thumb_url=?";
        ContentValues cv = new ContentValues();
        cv.put("thumb_path", path);
        cv.put("res_completed", 100);
        
        return db.update("download_thumbnails", cv, where, new String[]{String.valueOf(url)});
    }
    
    /**
     * An unknown url makes getDownloadId return -1, which matches no thumbnail row, so the result
     * is the immutable empty list.
     */
    public List<String> getUnCompletedThumbnails(String url) {
        long id = getDownloadId(url);
        String selection = "download_id=" + id
                + " AND res_completed!=100";
        List<String> list;
        
        Cursor c = db.query("download_thumbnails", 
                DownloadDBColumns.THUMB_COLUMNS,
                selection, 
                null, null, 
                null, 
                null);
        int count = c.getCount();
        if (0==count) {
            c.close();
            list = Collections.emptyList();
        }
        else{
            list = new ArrayList<String>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(c.getString(c.getColumnIndex("thumb_url")));
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }
    
    /**
     * True when this download has at least one thumbnail whose res_completed is 100.
     */
    public boolean hasThumbnails(long id){
        
        boolean has = false;
        String selection = "download_id=" + id
                + " AND res_completed=100";
        
        Cursor c = db.query("download_thumbnails", 
                DownloadDBColumns.THUMB_COLUMNS,
                selection, 
                null, null, 
                null, BaseColumns._ID+ " ASC");
        
        if (c!=null) {
            if (c.getCount()>0) { 
                has = true;
            }
            c.close();
        }
        
        return has;
    }
    
    
    /**
     * The id wins when it is non-zero; with id 0 it is looked up from url, and an unknown url
     * gives -1 and so an empty list.
     */
    public List<String> getDownloadItemThumbnails(long id, String url){
        
        List<String> list;
        
        if (0==id && url==null) {
            list = Collections.emptyList();
        }
        else {
            if (0==id) {
                id = getDownloadId(url);
            }
            list = Collections.emptyList();
            
            String selection = "download_id=" + id
                    + " AND res_completed=100";
            
            Cursor c = db.query("download_thumbnails", 
                    DownloadDBColumns.THUMB_COLUMNS,
                    selection, 
                    null, null, 
                    null, BaseColumns._ID+ " ASC");
            
            if (c!=null) {
                if (c.getCount()>0) {
                    list = new ArrayList<String>();
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Returns the local thumb_path values in ascending _ID order, not the
                        // remote urls.
                        list.add(c.getString(c.getColumnIndex("thumb_path")));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        }
        
        return list;
    }
    
    
    /**
     * -1 when no row has the url; when several do, the lowest _ID is returned. Both count branches
     * below read the first row the same way.
     */
    long getDownloadId(String url){
        long ret;
        Cursor cursor =  db.query("download_items", 
                new String[]{ BaseColumns._ID}, 
                "res_url=?", 
                new String[]{url}, null, null, 
                BaseColumns._ID+" ASC"); 
        
        int count = cursor.getCount();
        if (0==count) {
            cursor.close();
            ret = -1;
        }
        else if(1==count){
            cursor.moveToFirst();
            int i = cursor.getColumnIndex(BaseColumns._ID);
            ret = cursor.getLong(i);
            cursor.close();
        }
        else {
            cursor.moveToFirst();
            int i = cursor.getColumnIndex(BaseColumns._ID);
            ret = cursor.getLong(i);
            cursor.close();
        }
        return ret;
    }
    
    /**
     * Takes the text after the last slash, e.g. /sdcard/dl/a.apk gives a.apk; without a slash
     * lastIndexOf returns -1, so the whole string is kept.
     */
    private String getFileNameByUri(final String uri)
    {
        String ret = "";

        if ((uri == null) || uri.equals("")) 
        {
            ret = UUID.randomUUID() + ".unknown";
        }
        else 
        {

            int pos = uri.lastIndexOf('/');

            ret = uri.substring(pos + 1);

            // A blank name, such as from a path ending in a slash, gets a random UUID with the
            // .unknown suffix, so the name differs on every call.
            if (ret == null || ret.trim().equals("")) 
            {
                ret = UUID.randomUUID() + ".unknown";
            }
        }

        return ret;
    }
    
    /**
     * Copies the scheduling fields from the row into a new DownloadPolicy, then builds the task
     * from the id, url, sizes, destination and md5; the cursor must already be on a row.
     */
    DownloadTask mappingToTask(Cursor cursor) {
        
        DownloadItemModel model = mappingToDownloadModel(cursor);
        
        DownloadPolicy policy = new DownloadPolicy();
        policy.mDownloadType   = model.mDownloadType;
        policy.mActive        = model.mActive;
        policy.mStart         = model.mStart;
        policy.mEnd           = model.mEnd;
        policy.mNetworkType    = model.mNw;
        
        DownloadTask dt = new DownloadTask(model.mDbId,
                model.mUrl,
                model.mTotal, 
                model.mComplete,
                model.mDst,
                model.mMd5,
                policy
                );
        
        return dt;
    }
    
    
    /**
     * The directory comes from File.getParent on res_dst and the file name from getFileNameByUri
     * on the same path, so both refer to the stored destination.
     */
    public DownloadRequest mappingToRequest(Cursor cursor) {
        
        DownloadItemModel model = mappingToDownloadModel(cursor);
        File file = new File(model.mDst);
        String path = file.getParent();
        DownloadRequest dr = new DownloadRequest(
                model,
                path,
                model.mDownloadType,
                model.mFileType,
                getFileNameByUri(model.mDst)
                );
        // Sizes are set after construction from the row's res_size and res_completed, which
        // mappingToDownloadModel may have reset to 0 if the file is missing.
        dr.setSizeTotal(model.mTotal);
        dr.setByteCompleted(model.mComplete);
        return dr;
    }
    
    
    /**
     * Builds the columns shared by every new item; res_size, progress, res_dst and the thumbnail
     * count are added by createTaskRecord.
     */
    ContentValues mapptingToContentValues(DownloadItemModel model)
    {
        ContentValues  cv = new ContentValues();
        cv.put("res_id", model.mItemId);
        cv.put("res_dt", model.mDownloadType);
        cv.put("res_category", model.mCategory);
        cv.put("res_type", model.mFileType);
        // res_info and res_desc are left out when null, so the column default applies on insert;
        // the other fields are put as they are.
        if(model.mInfo != null)
        	cv.put("res_info", model.mInfo);
        if(model.mDesc != null)
        	cv.put("res_desc", model.mDesc);

        cv.put("res_version", model.mVersion);
        cv.put("res_url", model.mUrl);
        cv.put("res_md5", model.mMd5);
        cv.put("res_nw", model.mNw);

        cv.put("res_active",  model.mActive);
        cv.put("res_start",   model.mStart);
        cv.put("res_end",     model.mEnd);
        cv.put("res_replace", model.mReplace);

        cv.put("res_vendor",  model.mVendor);
        
        cv.put("res_encrypt", model.mEncrypted);
        cv.put("res_salt", model.mSalt);
        cv.put("res_enc_len", model.mEncLength);
        cv.put("res_tag", model.mTag);
        return cv;
    }
    

    /**
     * Returns null for a null or empty cursor; otherwise reads the cursor's current row, so the
     * caller must have moved it there first.
     */
    DownloadItemModel mappingToDownloadModel(Cursor c)
    {
    
        DownloadItemModel model = null;
    
        if (c != null && c.getCount()>0) 
        {
            model = new DownloadItemModel();
    
            int index = -1;
    
            // Every column is read only when it is in the projection, so cursors from the
            // WITHOUT_POLICY queries map too and leave the missing fields at the model's defaults.
            index = c.getColumnIndex(BaseColumns._ID);
            if (-1 != index)
            {
                model.mDbId = c.getLong(index);
            }
    
            index = c.getColumnIndex("res_id");
            if (-1 != index)
            {
                model.mItemId = c.getString(index);
            }
    
            index = c.getColumnIndex("res_dt");
            if (-1 != index)
            {
                model.mDownloadType = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_category");
            if (-1 != index)
            {
                model.mCategory = c.getString(index);
            }
    
            index = c.getColumnIndex("res_type");
            if (-1 != index)
            {
                model.mFileType = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_info");
            if (-1 != index)
            {
                model.mInfo = c.getString(index);
            }
             
            index = c.getColumnIndex("res_desc");
            if (-1 != index)
            {
                model.mDesc = c.getString(index);
            }
             
            index = c.getColumnIndex("res_version");
            if (-1 != index)
            {
                model.mVersion= c.getInt(index);
            }
    
            index = c.getColumnIndex("res_url");
            if (-1 != index)
            {
                model.mUrl = c.getString(index);
            }
    
            index = c.getColumnIndex("res_md5");
            if (-1 != index)
            {
                model.mMd5 = c.getString(index);
            }
            
            // The count column is only a hint: when it is positive, the thumbnail urls are loaded
            // with a separate query keyed by mDbId, so _ID must be read before this block.
            index = c.getColumnIndex("res_thumbnails");
            if (-1 != index)
            {
                int num = c.getInt(index);
                if (num>0) {
                    String selection = "download_id=" + model.mDbId;
                    // Thumbnails are added newest first, by descending _ID, the reverse of their
                    // insertion order in createTaskRecord.
                    Cursor cs = db.query("download_thumbnails", 
                            DownloadDBColumns.THUMB_COLUMNS,
                            selection, 
                            null, null, 
                            null, BaseColumns._ID+ " DESC");
                    if (cs!=null) {
                        // On an empty result moveToFirst leaves the cursor past the end, so the
                        // loop does not run.
                        cs.moveToFirst();
                        while (!cs.isAfterLast()) {
                            int idx = cs.getColumnIndex("thumb_url");
                            model.mThumbnails.add(cs.getString(idx));
                            cs.moveToNext();
                        }
                        cs.close();
                    }
                }
            }
    
            index = c.getColumnIndex("res_nw");
            if (-1 != index)
            {
                model.mNw = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_active");
            if (-1 != index)
            {
                model.mActive = c.getLong(index);
            }
            
            index = c.getColumnIndex("res_start");
            if (-1 != index)
            {
                model.mStart = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_end");
            if (-1 != index)
            {
                model.mEnd = c.getInt(index);
            }
    
            index = c.getColumnIndex("res_replace");
            if (-1 != index)
            {
                model.mReplace = c.getString(index);
            }
    
            index = c.getColumnIndex("res_vendor");
            if (-1 != index)
            {
                model.mVendor = c.getString(index);
            }
            
            
    
            index = c.getColumnIndex("res_size");
            if (-1 != index)
            {
                model.mTotal = c.getLong(index);
            }
            
            index = c.getColumnIndex("res_completed");
            if (-1 != index)
            {
                model.mComplete = c.getLong(index);
            }
            
            index = c.getColumnIndex("res_progress");
            if (-1 != index)
            {
                model.mProgress = c.getLong(index);
            }
            
            index = c.getColumnIndex("res_dst");
            if (-1 != index)
            {
                model.mDst = c.getString(index);
            }
            
            index = c.getColumnIndex("res_encrypt");
            if (-1 != index)
            {
                model.mEncrypted = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_salt");
            if (-1 != index)
            {
                model.mSalt = c.getString(index);
            }
            
            index = c.getColumnIndex("res_enc_len");
            if (-1 != index)
            {
                model.mEncLength = c.getInt(index);
            }
            
            index = c.getColumnIndex("res_tag");
            if (-1 != index)
            {
                model.mTag = c.getString(index);
            }
            
            index = c.getColumnIndex("res_unzip_dir");
            if (-1 != index)
            {
                model.mUnzipDir = c.getString(index);
            }
            
            index = c.getColumnIndex("res_task_state");
            if (-1 != index)
            {
                model.mState = c.getInt(index);
            }
            
            // a finished record whose file is gone is reset so it gets downloaded again
            if (model.mTotal !=0 && (model.mTotal<=model.mComplete)) {
                final File file = new File(model.mDst);
                if (!file.exists()) {
                    model.mTotal = 0 ;
                    model.mComplete = 0;
                    model.mProgress = 0;
                }
            }
        }
        
         
        return model;
    }
}
