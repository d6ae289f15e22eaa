package net.zenvotro.winbase.parser.db;

import android.provider.BaseColumns;

/**
 * Defines table and column names of the navi database
 * <p/>
 * <p>navi.db {
 * <p/>
 * TABLE navi_table (
 * <p/>
 * _id (Int)
 * url (Text)
 * platform (Text)
 * ver (Text)
 * login (Text)
 * message (Text)
 * query (Text)
 * upload (Text)
 * longtimeout (Text)
 * shorttimeout (Text)
 * encode (Text)
 * salt (Text)
 * sync (Int)
 * smsr (Text)
 * logintype (Text)
 * suburls (Text)
 * distfac (Int)
 * dver (Int)
 * nsmsr (Text)
 * } </p>
 */
public interface NaviDBColumns extends BaseColumns {

    /**
     * The table for navi infomations are stored
     * <P>Type: Text (String)</P>
     */
    String TABLE_NAME_NAVI = "navi_table";

    String URL = "url";

    String VERSION = "ver";

    String PLATFORM = "platform";

    String LOGIN = "login";

    String MESSAGE = "message";

    String QUERY = "query";

    String UPLOAD = "upload";

    String LONG_TIME_OUT = "longtimeout";

    String SHORT_TIME_OUT = "shorttimeout";

    String ENCODE = "encode";

    String SALT = "salt";

    String SYNC = "sync";

    String SMSR = "smsr";

    String LOGINTYPE = "logintype";

    String SUBURLS = "suburls";

    String DISTFAC = "distfac";

    String DVER = "dver";

    String NSMSR = "nsmsr";

    /* All columns of the navi table */
    String[] NAVI_TABLE_ALL_COLUMNS = {_ID, // let _id as 0
            URL,
            PLATFORM,
            VERSION,
            LOGIN,
            MESSAGE,
            QUERY,
            UPLOAD,
            LONG_TIME_OUT,
            SHORT_TIME_OUT,
            ENCODE,
            SALT,
            SYNC,
            SMSR,
            LOGINTYPE,
            SUBURLS,
            DISTFAC,
            DVER,
            NSMSR
    };
}
