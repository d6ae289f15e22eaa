/*
 * Keeps per-resource tags in the download database and announces changed alert tags. Both methods
 * look up the row whose res_id matches. They do nothing when the tag is empty or no row exists,
 * and they write only when the stored value differs. One shared instance is created from the first
 * context passed to getInstance.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

public class TagHandler
{
	private static TagHandler sTagHandler;
	private Context mContext;
	private DownloadDBOperator mDownloadDBOperator;
	
	public synchronized static TagHandler getInstance(Context context)
	{
		if(sTagHandler == null)
		{
			sTagHandler = new TagHandler(context);
		}
		
		return sTagHandler;
	}
	
	private TagHandler(Context context)
	{
		mContext = context;
		mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
	}
	
	/**
	 * The stored alert key is resId followed by tag, so the broadcast fires once for each new tag
	 * on a resource. The broadcast goes out before the row is updated.
	 */
	public void handleNewTag(String resId, String tag)
	{
		if(!TextUtils.isEmpty(tag))
		{
			String[] columns = {"res_alert_tag"};
			String selection = "res_id=?";
			String[] selectionArgs = {resId};
			String nkey = resId + tag;
			Cursor c = mDownloadDBOperator.getDownloadBySelection(columns, selection, selectionArgs);
			if(c != null)
			{
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					String okey = c.getString(c.getColumnIndex("res_alert_tag"));
					
					if(!nkey.equals(okey))
					{
						castNewTag(resId, tag);
						
						ContentValues cvs = new ContentValues();
						cvs.put("res_alert_tag", nkey);
						mDownloadDBOperator.updateTaskRecord(selection, selectionArgs, cvs);
					}
				}
				
				c.close();
			}
		}
	}
	
	public void recordStatusTag(String resId, String tag)
	{
		if(!TextUtils.isEmpty(tag))
		{
			String[] columns = {"res_status_tag"};
			String selection = "res_id=?";
			String[] selectionArgs = {resId};
			Cursor c = mDownloadDBOperator.getDownloadBySelection(columns, selection, selectionArgs);
			if(c != null)
			{
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					String okey = c.getString(c.getColumnIndex("res_status_tag"));
					
					if(!tag.equals(okey))
					{
						ContentValues cvs = new ContentValues();
						cvs.put("res_status_tag", tag);
						mDownloadDBOperator.updateTaskRecord(selection, selectionArgs, cvs);
					}
				}
				
				c.close();
			}
		}
	}
	
	/**
	 * Only the tag goes into the broadcast, not resId.
	 */
	private void castNewTag(String resId, String tag)
	{
		Intent intent = new Intent();
		intent.setAction(DownloadConstants.getNewsFilterAction());
		intent.putExtra("tags",tag);
		mContext.sendBroadcast(intent);
	}
}
