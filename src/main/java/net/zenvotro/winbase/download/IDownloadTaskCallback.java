/*
 * Reports a download task's progress and life-cycle events to a listener. notifyEvent carries one
 * of the action codes below together with one of the result codes, and notifyProgress gives
 * length, bytes downloaded, speed and state for a request id.
 */
package net.zenvotro.winbase.download;

/**
 * notification event of IDownloadTask
 *
 */
public interface IDownloadTaskCallback 
{
	//result code when notify finish action
	public static final int DOWNLOADTASK_RESULT_OK              = 0;
	public static final int DOWNLOADTASK_RESULT_FAIL_NETWORK   = 1;
	public static final int DOWNLOADTASK_RESULT_FAIL_FILEIO   = 2;
	public static final int DOWNLOADTASK_RESULT_FAIL_STATE = 3;
	public static final int DOWNLOADTASK_RESULT_FAIL_OTHERS    = 4;
	
	//action code notify
	public static final int DOWNLOADTASK_ACTION_INITIALIZED = 1;
	public static final int DOWNLOADTASK_ACTION_START       = 2;
	public static final int DOWNLOADTASK_ACTION_PAUSE   = 3;
	public static final int DOWNLOADTASK_ACTION_RUN    = 4;
	public static final int DOWNLOADTASK_ACTION_RESUME        = 5;
	public static final int DOWNLOADTASK_ACTION_STOP = 6;
	public static final int DOWNLOADTASK_ACTION_FINISH = 7;
	
	public void notifyProgress(long requestId, long length, long downloaded, int speed, int state, boolean startPoint);
    public void notifyEvent(long requestId,int action,int result);
		
}
