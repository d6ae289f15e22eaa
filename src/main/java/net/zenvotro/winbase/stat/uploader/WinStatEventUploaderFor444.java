package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol444;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;

/**
 * note: 
 * this class is used to upload crash event
 */
public class WinStatEventUploaderFor444 extends WinStatEventUploader {

   
    public static final String TAG = "WinStatEventUploaderFor432";
   
    /**
     * Same batch loop as the stat uploader, but it reads and deletes crash events and builds
     * WinStatCrashEvent objects.
     */
    public WinStatEventUploaderFor444(Context ctx, int protocolID) {
        super(ctx, protocolID);

        mWinProtocol = new WinProtocol444(mContext);
    }

    public WinStatEventUploaderFor444(Context ctx, String protocolId) {
        super(ctx, protocolId);

        mWinProtocol = new WinProtocol444(mContext);
    }

    public WinStatEventUploaderFor444(Context ctx, int protocolID,
            String strategy) {
        super(ctx, protocolID, strategy);

        // Every constructor must assign mWinProtocol, because the other methods use it without a
        // null check.
        mWinProtocol = new WinProtocol444(mContext);
    }


    @Override
    public void onProtocolResult(int protocolID, Response response, String message) {

        if (protocolID == mWinProtocol.getProtocolID()) {
            // protocol request successfully!
            if (response.mError == 0) {
                LOG.D(TAG, "upload event success,so delete the event from db");

                // delete these events from db
                WinStatDBOperator.getInstance(mContext).deleteCrashEvents(mEvents);

                // Clear before uploadEvent() so the next batch does not resend crash events
                // already deleted.
                mEvents.clear();

                // remove callback
                mWinProtocol.removeCallback();

                // upload event again
                uploadEvent();
            } else {
                LOG.E(TAG, "uploader failed for reason: " + message + " errcode is: " + response.mError);
            }
        }
    }

    @Override
    public void initEvents(Cursor cursor) {

     // cursor is null or fetch nothing
		if (null == cursor || 0 == cursor.getCount()) {
			return;
		}

		cursor.moveToFirst();

		// WinProtocol444 carries one crash log per request, so only the first row is taken; the
		// rest follow in the next rounds. mEvents is emptied only after a successful upload.
		for (; !cursor.isAfterLast() && mEvents.isEmpty(); cursor.moveToNext()) {
			WinStatCrashEvent e = new WinStatCrashEvent(cursor);
			mEvents.add(e);
		}

		mWinProtocol.initEvent(mEvents);

    }
    
   

    @Override
    public void uploadEvent() {
        LOG.D(TAG, "try to uploading the stat events");

        // Registered before fetching, so the result of sendRequest reaches onProtocolResult.
        mWinProtocol.setCallback(this);

        Cursor c = null;
        if (mUploadStrategy.readyToUpdaload()) {
            // An amount of -1 fetches all crash events; any other value limits the batch.
            if (-1 == mUploadStrategy.getUploadAmount()) {
                c = WinStatDBOperator.getInstance(mContext).getAllCrashEvents();
            } else {
                c = WinStatDBOperator.getInstance(mContext).getCrashEvents(
                        mUploadStrategy.getUploadAmount());
            }

            if (null != c) {
                if (c.getCount() > 0) {

                    // init event send it to mWinProtocol
                    initEvents(c);

                    mWinProtocol.sendRequest(true);

                } else {
                    // No rows left, so the loop stops here and the callback is dropped.
                    mWinProtocol.removeCallback();
                }

                // close cursor
                c.close();
            }
        }
    }

}
