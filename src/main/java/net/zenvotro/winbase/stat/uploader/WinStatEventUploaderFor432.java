/*
 * Uploads stored error events under protocol 432 in repeated batches. uploadEvent queries a batch
 * sized by the strategy, turns each row into a WinStatErrorEvent and sends it. A successful
 * response deletes that batch and calls uploadEvent again. The chain ends when a query finds no
 * rows, the strategy roll fails, or a send fails.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol432;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;

/**
 * 
 * Uploader for error event
 * 
 *
 */
public class WinStatEventUploaderFor432 extends WinStatEventUploader{

	public static final String TAG = "WinStatEventUploaderFor432";
	
	public WinStatEventUploaderFor432(Context context, int protocolid) {
		super(context, protocolid);
		mWinProtocol = new WinProtocol432(mContext);
	}

	
	public WinStatEventUploaderFor432(Context context, String protocolid) {
		super(context, protocolid);
		mWinProtocol = new WinProtocol432(mContext);
	}
	
	public WinStatEventUploaderFor432(Context context, int protocolid, String uploadstrategy) {
		super(context, protocolid, uploadstrategy);
		mWinProtocol = new WinProtocol432(mContext);
	}
	
	@Override
	public void onProtocolResult(int type, Response response,
			String message) {
		// Responses for other protocol ids are ignored.
		if (type == mWinProtocol.getProtocolID()) {
			if (response.mError == 0) {
				LOG.D(TAG, "upload event success,so delete the event from db");
				WinStatDBOperator.getInstance(mContext).deleteErrorEvents(mEvents);
				// Clearing here keeps the next batch from mixing with rows already deleted.
				mEvents.clear();
				mWinProtocol.removeCallback();
				uploadEvent(); // continue with the remaining events
			}
			else {
				LOG.E(TAG, "uploader failed for reason: " + message + " errcode is: " + response.mError);
			}
		}
	}

	
	@Override
	public void initEvents(Cursor c) {
		// A null or empty cursor leaves mEvents and the protocol untouched.
		if (c != null && c.getCount() != 0){
			c.moveToFirst();
			while(!c.isAfterLast()) {
				WinStatErrorEvent event = new WinStatErrorEvent(c);
				mEvents.add(event);
				c.moveToNext();
			}
			mWinProtocol.initEvent(mEvents);
		}
	}

	
	@Override
	public void uploadEvent() {
		Cursor c = null;
		LOG.D(TAG, "try to uploading the error events");
		mWinProtocol.setCallback(this);
		// The dice and network check is rolled again for every batch, so a chain can stop partway.
		// It relies on the strategy, which only the three-argument constructor creates.
		if (mUploadStrategy.readyToUpdaload()) {
			if (mUploadStrategy.getUploadAmount() == -1) {
				c = WinStatDBOperator.getInstance(mContext).getAllErrorEvents();
			}
			else
			{
				c = WinStatDBOperator.getInstance(mContext).getErrorEvents(mUploadStrategy.getUploadAmount());
			}
			if (c != null) {
				if (c.getCount() > 0) {
					initEvents(c);
					mWinProtocol.sendRequest(true);
				}
				else {
					// No rows are left, so the callback is detached and the chain ends.
					mWinProtocol.removeCallback();
				}
				// initEvents has already copied the rows into events, so the cursor can be closed
				// here.
				c.close();
			}
		}
	}

}
