/*
 * Base for uploaders that read stored stat events in batches, send them through a protocol object
 * and delete them once a batch is accepted. doUpLoader picks the subclass from the protocol id and
 * starts an upload. Each subclass fills mEvents from a cursor in initEvents and drives the send in
 * uploadEvent. UploadStrategy, parsed from a JSON string, sets the batch size and decides whether
 * each attempt goes ahead.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;

import org.json.JSONObject;

abstract public class WinStatEventUploader implements net.zenvotro.winbase.protocol.WinProtocolBase.onResultCallback{

	public final static String TAG = "WinStatEventUploader";
	public int mProtocolId;
	protected Context mContext;
	protected ArrayList<WinStatBaseEvent> mEvents;
	protected WinProtocolBase mWinProtocol;
	protected UploadStrategy mUploadStrategy;
	
	
	
	/**
	 * It is inner rather than static so that readyToUpdaload can use the outer mContext for
	 * network checks.
	 */
	public class UploadStrategy {
		
		private static final int WIFI_UPLOAD = 1;
		private static final int G3_G4_UPLOAD = 2;
		private static final int ALWAYS_UPLOAD = 0;
		
		private static final String DICE = "dice";
		private static final String AMOUNT = "amount";
		private static final String NETENV = "netenv";
		
		int mDice;
		int mAmount;
		int mNetEnv;
		
		/**
		 * A null strategy means always send, up to 500 events per batch. A JSON string starts from
		 * mAmount -1 (no limit) with dice and netenv at zero, so JSON without dice sends only on a
		 * roll of 0, about 1 time in 100. A parse failure keeps whatever was read before it.
		 */
		public UploadStrategy(String strategy) {
			if (strategy == null) {
				mDice = 100;
				mAmount = 500;
				mNetEnv = ALWAYS_UPLOAD;
			} else{
				mAmount = -1;
				try {
					JSONObject obj = new JSONObject(strategy);
					if (obj.has(DICE)) {
						mDice  = obj.getInt(DICE);
					}					
					if (obj.has(AMOUNT)) {
						mAmount  = obj.getInt(AMOUNT);
					}					
					if (obj.has(NETENV)) {
						mNetEnv  = obj.getInt(NETENV);
					}	
				} catch (Exception e) {
					
				}
			}
		}
		
		public int getUploadAmount() {
			return mAmount;
		}
		
		public boolean readyToUpdaload() {
			Random random = new Random(System.currentTimeMillis());
			// nextInt(100) already gives 0 to 99, so the modulo changes nothing; dice 30 passes
			// rolls 0 to 30, which is 31 in 100, and dice 100 always passes.
			int s = (random.nextInt(100)%(100+1)) + 0;
			
			// Netenv 1 also needs Wi-Fi, 2 needs mobile data, and any other value adds no network
			// condition.
			return ((s <= mDice) 
					&& ((mNetEnv != WIFI_UPLOAD) || NetworkUtils.isWIFIConnected(mContext)) 
					&& ((mNetEnv != G3_G4_UPLOAD) || NetworkUtils.isMOBILEConnected(mContext)));			
		}
	}


	public WinStatEventUploader(Context context, int protocolid) {
		mProtocolId = protocolid;
		mContext = context;
		mEvents = new ArrayList<WinStatBaseEvent>();
	}
	
	public WinStatEventUploader(Context context, String protocolid) {
		LOG.D(TAG, "create uploader for protocol id: " + protocolid);
		// Integer.valueOf throws NumberFormatException for a non-numeric id.
		mProtocolId = Integer.valueOf(protocolid);
		mContext = context;
		mEvents = new ArrayList<WinStatBaseEvent>();
	}
	
	
	public WinStatEventUploader(Context context, int protocolid, String uploadstrategy) {
		LOG.D(TAG, "create uploader for protocol id: " + protocolid );
		mProtocolId = protocolid;
		mContext = context;
		mEvents = new ArrayList<WinStatBaseEvent>();
		mUploadStrategy = new UploadStrategy(uploadstrategy);
	}
	
	
	public static void doUpLoader(Context context, int protocolid, String uploadstrategy) {
		WinStatEventUploader uploader = null;
		// An id with no matching case creates no uploader and uploads nothing.
		switch(protocolid)
		{
		case ParserConstants.POST_TYPE_432_ERRRO_LOG:
			uploader =  new WinStatEventUploaderFor432(context, protocolid, uploadstrategy);
			break;
		case ParserConstants.POST_TYPE_433_USER_EVENT:
			uploader =  new WinStatEventUploaderFor433(context, protocolid, uploadstrategy);
			break;
		case ParserConstants.POST_TYPE_444_CRASH_LOG:
			uploader =  new WinStatEventUploaderFor444(context, protocolid, uploadstrategy);
			break;
		
		}
		if (uploader != null ) {
			uploader.uploadEvent();
		}
	}
	
	/**
	 * init the events to upload
	 * @param c, cursor handle of the events
	 */
	abstract public void initEvents(Cursor c);
	
	/**
	 * 
	 *  upload the events, and will delete the event after upload success
	 */
	abstract public void uploadEvent();
}
