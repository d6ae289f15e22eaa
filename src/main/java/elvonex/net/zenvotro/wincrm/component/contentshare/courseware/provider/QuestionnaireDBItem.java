/*
 * Plain holder for one row read back from the questionnaire table, filled by the operator's query
 * method.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider;

import java.io.Serializable;

/**
 * 数据库内存在的每一条record
 *
 */
public class QuestionnaireDBItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String filepath;
	public int pageindex;
	/**
	 * Filled from an integer column, where only the value 1 counts as true.
	 */
	public boolean finished;
	public String answer;
	/**
	 * Text of the add_time column, which the database fills with the local time when the row is
	 * inserted.
	 */
	public String answerTime;
}
