package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol433;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatEvent;

/**
 * Uploads stat events from the db through WinProtocol433 in batches. Each successful batch is
 * deleted and the next one fetched, until the db returns no rows.
 */
public class WinStatEventUploaderFor433 extends WinStatEventUploader {

    public WinStatEventUploaderFor433(Context ctx, int protocolID) {
        super(ctx, protocolID);

        // Every constructor must assign mWinProtocol, because the other methods use it without a
        // null check.
        mWinProtocol = new WinProtocol433(mContext);
    }

    public WinStatEventUploaderFor433(Context ctx, String protocolId) {
        super(ctx, protocolId);

        mWinProtocol = new WinProtocol433(mContext);
    }

    public WinStatEventUploaderFor433(Context ctx, int protocolID,
            String strategy) {
        super(ctx, protocolID, strategy);

        mWinProtocol = new WinProtocol433(mContext);
    }

    @Override
    public void initEvents(Cursor cursor) {

        // cursor is null or fetch nothing
        if (null == cursor || 0 == cursor.getCount()) {
            return;
        }

        cursor.moveToFirst();

        // Rows are appended to mEvents, which is emptied only after a successful upload.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            WinStatEvent e = new WinStatEvent(cursor);
            mEvents.add(e);
        }

        mWinProtocol.initEvent(mEvents);

    }

    @Override
    public void onProtocolResult(int protocolID, Response response, String message) {

        if (protocolID == mWinProtocol.getProtocolID()) {
            // protocol request successfully!
            if (response.mError == 0) {
                LOG.D("WinStatEventUploader", "upload event success,so delete the event from db");

                // delete these events from db
                WinStatDBOperator.getInstance(mContext).deleteStatEvents(mEvents);

                // Clear before uploadEvent() so the next batch does not carry events already
                // deleted from the db.
                mEvents.clear();

                // remove callback
                mWinProtocol.removeCallback();

                // upload event again
                uploadEvent();
            } else {
                LOG.E("WinStatEventUploader", "uploader failed for reason: " + message + " errcode is: " + response.mError);
            }
        }
    }

    @Override
    public void uploadEvent() {
        LOG.D("WinStatEventUploader", "try to uploading the stat events");

        // Registered before fetching, so the result of sendRequest comes back to onProtocolResult.
        // It is removed on success or when nothing is left to send.
        mWinProtocol.setCallback(this);

        Cursor c = null;
        if (mUploadStrategy.readyToUpdaload()) {
            // An amount of -1 means fetch every stored event; any other value limits the batch
            // size.
            if (-1 == mUploadStrategy.getUploadAmount()) {
                c = WinStatDBOperator.getInstance(mContext).getAllStatEvents();
            } else {
                c = WinStatDBOperator.getInstance(mContext).getStatEvents(
                        mUploadStrategy.getUploadAmount());
            }

            if (null != c) {
                if (c.getCount() > 0) {

                    // init event send it to mWinProtocol
                    initEvents(c);

                    mWinProtocol.sendRequest(true);

                } else {
                    // With no rows the upload loop ends, so stop listening for protocol results.
                    mWinProtocol.removeCallback();
                }

                // close cursor
                c.close();
            }
        }
    }

}
