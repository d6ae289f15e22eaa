/*
 * Table and column names for the questionnaire store, shared by the helper that creates the table
 * and the operator that reads and writes it.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider;

import android.provider.BaseColumns;

public interface QuestionnaireDBColumns extends BaseColumns {

	// Tables Names
	public static final String QUESTIONNAIRE_TABLE = "questionnaire_table";
	
	public static final String FILEPATH = "filepath";
	public static final String PAGEINDEX = "pageindex";
	public static final String FINISHED = "finished";
	public static final String ANSWERS = "answers";
	public static final String ADDTIME="add_time";
	
	/**
	 * Projection used by queries; it includes the inherited _ID plus every column the create
	 * statement defines.
	 */
	public static final String[] ALL_COLUMNS = new String[]{_ID,FILEPATH,PAGEINDEX,FINISHED,ANSWERS,ADDTIME};
}
