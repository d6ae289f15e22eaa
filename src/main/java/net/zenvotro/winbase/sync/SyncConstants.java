package net.zenvotro.winbase.sync;

import net.zenvotro.winbase.WinBase;

public class SyncConstants
{

	private final static String ACTION_SYNC = ".ACTION_SYNC";
	private static String PACKAGE_NAME = null ;

	public static String getSyncAction()
	{
		if( PACKAGE_NAME == null ){
			// The package name is read once and cached, so the action is "<package>.ACTION_SYNC".
			PACKAGE_NAME = WinBase.getApplication().getPackageName() ;
		}
		
		return PACKAGE_NAME+ACTION_SYNC ;
	}

}
