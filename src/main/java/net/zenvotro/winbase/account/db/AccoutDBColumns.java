/*
 * Table and column names shared by the open helper's CREATE TABLE and the operator's queries.
 */
package net.zenvotro.winbase.account.db;

import android.provider.BaseColumns;

public interface AccoutDBColumns extends BaseColumns {
	static final String TABLE_NAME_ACCOUNT = "account_table";
	static final String URL = "url";
	static final String NAME = "name";
	static final String TOKEN = "token";
	static final String EXPIRES = "expires";

	/**
	 * Projection for getAccount; _ID comes from BaseColumns.
	 */
	static final String[] ACCOUNT_TABLE_ALL_COLUMNS = {_ID,URL,NAME,TOKEN,EXPIRES};
}
