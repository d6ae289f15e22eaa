package net.zenvotro.winbase.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time.
 */
public class SyncService extends IntentService
{

	private static final String TAG = SyncService.class.getSimpleName();
	private static final String NEXT_SYNC = "next_sync";
	public static final int SYNC_TYPE = 0;
	public static final int NW_TYPE = 1;
	public static final int OTHER_TYPE = 2;
	private int mReqCode;
	private ParserManager mParserManager;
	private SyncHandler mSyncHandler;
	private AccountHelper mAccountHelper;
	private NaviHelper mNaviHelper;

	public SyncService()
	{
		super( TAG );
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mParserManager = ParserManager.getInstance(getApplicationContext() );
		mReqCode = ParserManager.getReqCode();
		mSyncHandler = SyncHandler.getHandler( getApplicationContext() );
		// Registers the shared handler under this service's own request code as well, so the -1
		// navigation result sent below reaches it.
		mParserManager.addListener( mReqCode, mSyncHandler );
		mAccountHelper = AccountHelper.getInstance( getApplicationContext() );
		mNaviHelper = NaviHelper.getInstance( getApplicationContext() );	
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{

		// A sync needs an account and some navigation address; if either is missing, no sync runs,
		// but the network branch still may reschedule.
		boolean isDoSync = true;
		
		//1. account exist
		if (!mAccountHelper.hasAccountExist(null))
		    isDoSync = false;
        
		//2. navigate exist
		if (null == mNaviHelper.getQueryUrl() && Utils.isEmpty(mNaviHelper.getAllNaviAddrs()))
            isDoSync = false;
		
		// The type extra is keyed by the sync action string, and a missing extra counts as
		// OTHER_TYPE.
		int type = intent.getIntExtra( SyncConstants.getSyncAction(), OTHER_TYPE );
		switch( type )
		{
		case SYNC_TYPE:
			break;
		case NW_TYPE:
			String next_sync = WinBaseShared.getShared( getApplicationContext(), NEXT_SYNC);
			if( null != next_sync )
			{
				try
				{
					long next = Long.valueOf( next_sync );
					// Sync now only if the stored next-sync time passed more than 500 ms ago. For
					// example, next = now + 60000 gives a negative difference, so the alarm is
					// re-armed for next instead.
					if( ( System.currentTimeMillis() - next ) > 500 )
					{
						Utils.writeToSDCardAsc( DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis() ) +
								": network change and trigger a sync\r\n", getFilesDir().getPath(), 
								"log.txt", true );
					} else {
						SyncAlarm.setNextSyncAlarm( getApplicationContext(), next );
						Utils.writeToSDCardAsc( DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis() ) +
								": network change and re-schedual a sync at " + 
								DateUtils.getyyyyMMddHHmmss( next ) + "\r\n", getFilesDir().getPath(), 
								"log.txt", true );
						isDoSync = false;
					}
				} catch ( NumberFormatException e )
				{
					// An unparsable stored time leaves isDoSync unchanged.
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		
		if( isDoSync )
		{
			mParserManager.getInfo( mReqCode, ParserConstants.GET_TYPE_NAVI, 
					WinProperty.getInstance().getParameter("NAVI_ADDRESS"), null , false );
			// The period is in seconds and 1000L keeps the product in long. For example, 3600
			// gives now + 3,600,000 ms.
			long time = System.currentTimeMillis()	+ mNaviHelper.getDisPeriod() * 1000L;
			Log.d(TAG, "next sync time is:" + DateUtils.getyyyyMMddHHmmss(time));
			SyncAlarm.setNextSyncAlarm(getApplicationContext(), time);
			// Persisted so that a later network change can compare against it.
			WinBaseShared.setShared( getApplicationContext(), NEXT_SYNC, String.valueOf( time ) );
		}
	}
}
