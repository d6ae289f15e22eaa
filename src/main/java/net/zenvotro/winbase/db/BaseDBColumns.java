/*
 * Holds the names BaseDBOpenHelper builds its two tables from; both tables use the same strings
 * for type, timestamp and hashcode.
 */
package net.zenvotro.winbase.db;

import android.provider.BaseColumns;

/**
 * Table and column names of InfoTable and ActionTable. _ID comes from BaseColumns.
 */
public interface BaseDBColumns extends BaseColumns {

    /**
     * InfoTable: 服务器应答的缓存，每个类型一行
     */
    String INFO_TABLE = "InfoTable";

    /**
     * Declared INTEGER UNIQUE, so a second row with the same type conflicts with the existing one.
     */
    String INFO_TYPE = "type";

    String INFO_VERSION = "version";

    String INFO_ERROR = "error";

    String INFO_CTLEN = "ctlen";

    String INFO_CONTENT = "content";

    String INFO_FLLEN = "fllen";

    String INFO_FILE = "file";

    String INFO_UPLOAD = "upload";

    String INFO_TIMESTAMP = "timestamp";

    String INFO_HASHCODE = "hashcode";

    /**
     * Same order as the InfoTable CREATE TABLE; used as a projection, position in this array is
     * the cursor column index.
     */
    String[] INFO_TABLE_ALL_COLUMNS = {
        _ID,
        INFO_TYPE,
        INFO_VERSION,
        INFO_ERROR,
        INFO_CTLEN,
        INFO_CONTENT,
        INFO_FLLEN,
        INFO_FILE,
        INFO_UPLOAD,
        INFO_TIMESTAMP,
        INFO_HASHCODE
    };

    /**
     * ActionTable: 302下发的动作
     */
    String ACTION_TABLE = "ActionTable";

    String ACTION_TYPE = "type";

    /**
     * Created with DEFAULT 0, so rows inserted without it read 0.
     */
    String ACTION_EXE = "exe";

    String ACTION_ID = "actionId";

    String ACTION_DELAY = "delay";

    String ACTION_EXTRAS = "extras";

    String ACTION_PERIOD = "period";

    String ACTION_MSG = "msg";

    String ACTION_PAGE = "page";

    String ACTION_PAGETYPE = "pagetype";

    String ACTION_PRIORITY = "priority";

    /**
     * The spelling "relpace_txt" is the one BaseDBOperator reads and writes.
     */
    String ACTION_REPLACE_TXT = "relpace_txt";

    String ACTION_DATE = "actionDate";

    String ACTION_EXPIRY_DATE = "expiry_date";

    String ACTION_TIMESTAMP = "timestamp";

    String ACTION_HASHCODE = "hashcode";

    /**
     * Same order as the ActionTable CREATE TABLE; used as a projection, position in this array is
     * the cursor column index.
     */
    String[] ACTION_TABLE_ALL_COLUMNS = {
        _ID,
        ACTION_TYPE,
        ACTION_EXE,
        ACTION_ID,
        ACTION_DELAY,
        ACTION_EXTRAS,
        ACTION_PERIOD,
        ACTION_MSG,
        ACTION_PAGE,
        ACTION_PAGETYPE,
        ACTION_PRIORITY,
        ACTION_REPLACE_TXT,
        ACTION_DATE,
        ACTION_EXPIRY_DATE,
        ACTION_TIMESTAMP,
        ACTION_HASHCODE
    };
}
