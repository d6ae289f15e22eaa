package net.zenvotro.winbase.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.action.ActionAlarmManager;
import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.parser.model.G302StrategyModel;
import net.zenvotro.winbase.parser.model.NaviModel;
import net.zenvotro.winbase.shared.WinBaseShared;

/**
 * Process-wide handler for sync results: -1 navigation, 301 upgrade, 302 strategy, 388 info and
 * 398 download.
 */
public class SyncHandler implements IParserListener
{

	private int mReqCode;
	private ParserManager mParserManager;
	private NaviHelper mNaviHelper;
	private Context mContext;
	private static SyncHandler sMe;
	private BaseDBOperator mBaseDBOperator;
	private static final String TAG = SyncHandler.class.getSimpleName();
	private static final String SYNCDVER = "dver";
	
	/**
	 * The application context is kept, so the singleton never holds an Activity.
	 */
	public static synchronized SyncHandler getHandler( Context context )
	{
		if( null == sMe )
			sMe = new SyncHandler( context.getApplicationContext() );

		return sMe;
	}

	private SyncHandler( Context context )
	{
		mContext = context;
		mParserManager = ParserManager.getInstance( mContext );
		mReqCode = ParserManager.getReqCode();
		// The constructor runs once, so this request code is registered only once per process.
		mParserManager.addListener( mReqCode, this );
		mNaviHelper = NaviHelper.getInstance( mContext );
		mBaseDBOperator = BaseDBOperator.getInstance( mContext );		
	}

	@Override
	public void onResult( int type, int reqCode, Response response, String message )
	{
	    // Only responses without a message are handled; a non-null message skips every type.
	    if(response != null && message == null) {	        
    		switch( type )
    		{
    		case ParserConstants.GET_TYPE_NAVI:
    		{
    		    // if version is updated, then update WS strategy every time;
    		    int dver = WinBaseShared.getIntShared(mContext, SYNCDVER);
                // The navigation model is saved before the version check, so it is stored even
                // when the strategy fetch is skipped.
                mNaviHelper.saveNaviModel( response.mContent );
    		    NaviModel naviModel = new NaviModel() ;
    			naviModel.instance( response.mContent );
    			// Skip fetching the strategy when the version is known and not newer. For example,
    			// stored 5 and new 5 skips, and new 6 fetches. A version of -1 always fetches.
    			if (-1L != naviModel.mDver && dver >= naviModel.mDver)
    			    break;
    			
                String info = ParserUtils.getStategyInfo(null);
                // Uses this handler's own request code, so the 302 result comes back here.
                mParserManager.getInfo( mReqCode, ParserConstants.GET_TYPE_302_STRATEGY, naviModel.mQuery, info, true );
                break;
    		}
                
    		case ParserConstants.GET_TYPE_301_UPDATE:
    			G301UpdateModel upgrade = new G301UpdateModel() ;
    			upgrade.instance( response.mContent );
    			
                saveInfo( type, String.valueOf( mNaviHelper.getDver() ), null, response );
    			
    			// 这里会用到Download模块, 所以可以包装下
    			new UpgradeThread( upgrade, false).start();
    			break;
    		case ParserConstants.GET_TYPE_302_STRATEGY:
    			if( response.mError == 0 )
    			{
    			    // The version is saved only after a successful 302, so a failed fetch is
    			    // retried on the next navigation result.
    			    WinBaseShared.setShared(mContext, SYNCDVER, (int)mNaviHelper.getDver());
    				G302StrategyModel strategy = new G302StrategyModel() ;
    				strategy.instance( response.mContent );	
    				
    				// 检查WS地址是否变化并且更新
                    String ws = mNaviHelper.getMessageUrl();            
                    // Update only when a URI is given and it differs from the current one.
                    if (null != strategy.mWsUri && !strategy.mWsUri.equals(ws))
                    {
                        mNaviHelper.updateMessageUrl(strategy.mWsUri);
                    }
                       
                    saveInfo( type, String.valueOf( mNaviHelper.getDver() ), null, response );
    				doStrategyActions(strategy);
    			}
    			break;
            case ParserConstants.GET_TYPE_388_APPS_MANAGEMENT:
                saveInfo( type, String.valueOf( mNaviHelper.getDver() ), null, response );
                break;
            case ParserConstants.GET_TYPE_398_DOWNLOAD:
            	if( response.mError == 0 )
            	{
            	    // any download should be handled by DownloadService 
            		Log.d( TAG, "received download action." ) ;
            		Intent intent = new Intent() ;
            		intent.setAction( DownloadConstants.getDownloadServiceAction() );
            		// The raw response content is passed on as the "model" extra for the download
            		// service to parse.
            		intent.putExtra("model", response.mContent);
            		mContext.sendBroadcast(intent) ;
            	}
            	break;
    		default:
    			Log.d( TAG, "this type is not handled by SyncHandler. Please check:" + type ) ;
    		}	        
	    }
	}
	
	/**
	 * Saves every item of the three strategy groups and schedules an alarm for each. The alarm
	 * kind is 2 for action items, 1 for post items and 0 for get items.
	 */
	private void doStrategyActions(G302StrategyModel strategy)
	{
        ActionItemModel actionItem = null;        
        int m = 0, k = 0;
        if(strategy.mActionItems.size() > 0)
        {
            m = strategy.mActionItems.size(); 
            k = 0;
            for(int i=0; i<m; i++)
            {
                k = strategy.mActionItems.keyAt(i);
                List<ActionItemModel> items = strategy.mActionItems.valueAt(i);
                // Null or empty lists inside a group are skipped.
                if(null != items && items.size() > 0)
                {
                    int n = items.size();
                    for(int j=0; j<n; j++)
                    {
                        actionItem = items.get(j);
                        // Saved before the alarm starts, so actionItem.mRowId is already set when
                        // it is scheduled.
                        saveAction(k, 0, actionItem);
                        ActionAlarmManager.startActionAlarm(mContext, 2, actionItem);
                    }
                }
            }            
        }
        
        if(strategy.mPostItems.size() > 0)
        {
            m = strategy.mPostItems.size(); 
            k = 0;
            for(int i=0; i<m; i++)
            {
                k = strategy.mPostItems.keyAt(i);
                List<ActionItemModel> items = strategy.mPostItems.valueAt(i);
                if(null != items && items.size() > 0)
                {
                    int n = items.size();
                    for(int j=0; j<n; j++)
                    {
                        actionItem = items.get(j);
                        saveAction(k, 0, actionItem);
                        ActionAlarmManager.startActionAlarm(mContext, 1, actionItem);
                    }
                }
            }            
        }
        
        if(strategy.mGetItems.size() > 0)
        {
            m = strategy.mGetItems.size(); 
            k = 0;
            for(int i=0; i<m; i++)
            {
                k = strategy.mGetItems.keyAt(i);
                List<ActionItemModel> items = strategy.mGetItems.valueAt(i);
                if(null != items && items.size() > 0)
                {
                    int n = items.size();
                    for(int j=0; j<n; j++)
                    {
                        actionItem = items.get(j);
                        saveAction(k, 0, actionItem);
                        ActionAlarmManager.startActionAlarm(mContext, 0, actionItem);
                    }
                }
            }            
        }
	}
    
    private void saveInfo(int type, String version, String query, Response response)
    {
    	mBaseDBOperator.addInfoRecord(mBaseDBOperator.mapInfoToValues(version, response));
    }
    
    /**
     * Inserts the action or updates the existing row, and sets action.mRowId to that row's id
     * either way.
     */
    private void saveAction(int type, int exe, ActionItemModel action)
    {
    	boolean isUpdate = false;
    	long rid = 0;
    	String whereClause;
    	String[] whereArgs;
    	
    	// actions without an id are looked up by their hash code
    	if(action.mActionId.equals("0"))
    	{
    		// An id of "0" means the action has no id, so it is matched by hashcode instead.
    		whereClause = "hashcode=?";
    		whereArgs = new String[]{action.mHashCode};
    	}
    	else
    	{
    		whereClause = "actionId=?";
    		whereArgs = new String[]{action.mActionId};
    	}
    	
    	Cursor cursor = mBaseDBOperator.getActionRecord(BaseDBColumns.ACTION_TABLE_ALL_COLUMNS,
    			whereClause, whereArgs, null, null, null);
    	if(null != cursor)
    	{
    		if(cursor.getCount() > 0)
    		{
    			cursor.moveToFirst();
    			isUpdate = true;
    			rid = cursor.getLong(cursor.getColumnIndex("_id"));
    			// exe is added to the stored count; callers pass 0, so the stored count is kept.
    			exe += cursor.getInt(cursor.getColumnIndex("exe"));
    		}
    		cursor.close();
    	}
    	if(isUpdate)
    	{
    		mBaseDBOperator.updateActionRecord(mBaseDBOperator.mapActionItemToValues(
    				exe, action), whereClause, whereArgs);
    	}
    	else
    	{
    		rid = mBaseDBOperator.addActionRecord(action);
    	}
    	
    	action.mRowId = rid;
    }
}
