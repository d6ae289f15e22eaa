/*
 * Names the three SQLite tables for statistics, error and crash records, their column names, and
 * one projection array per table. The open helper builds its CREATE TABLE and ALTER TABLE
 * statements from these names. The operator uses them for ContentValues keys, selections and
 * projections, so renaming a value changes the stored schema and needs a matching upgrade step.
 * Some constants in different groups share one string, which lets code written with one group's
 * name reach the same column in another table.
 */
package net.zenvotro.winbase.stat.db;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns brings in _ID ("_id"). Every table uses it as its autoincrement primary
 * key, and each projection array lists it first.
 */
public interface WinStatDBColumns extends BaseColumns {
    public static final String TABLE_NAME_STAT_INFO = "stat_info_table";
    public static final String TABLE_NAME_ERR_INFO = "err_info_table";
    public static final String TABLE_NAME_CRASH_INFO = "crash_info_table";

    public static final String STAT_OBJ_STRING_ID = "stat_obj_string_id";
    public static final String STAT_OBJ_TC = "stat_obj_tc";
    public static final String STAT_OBJ_PTC = "stat_obj_ptc";
    public static final String STAT_OBJ_DESP = "stat_obj_desp";
    public static final String STAT_EVENT_TYPE = "stat_event_type";
    public static final String STAT_EVENT_START_TIME = "stat_event_start_time";
    public static final String STAT_EVENT_END_TIME = "stat_event_end_time";
    public static final String STATE_OBJ_EXTRAS = "stat_obj_extra";

    /**
     * Same string as STAT_OBJ_STRING_ID, so values the operator puts under STAT_OBJ_STRING_ID for
     * the error table land in this column.
     */
    public static final String ERR_OBJ_ID = "stat_obj_string_id";
    public static final String ERR_CELL_ID = "err_cell_id";
    public static final String ERR_CLON = "err_clon";
    public static final String ERR_CLAT = "err_clat";
    public static final String ERR_GPS_ENABLED = "err_gps_enabled";
    public static final String ERR_USER_ACCOUNT = "err_user_account";
    public static final String ERR_USER_PWD = "err_user_pwd";
    public static final String ERR_NETWORK_TYPE = "err_network_type";
    public static final String ERR_INET_CONNECTED = "err_inet_connected";
    public static final String ERR_WIFI_ENABLED = "err_wifi_enabled";
    public static final String ERR_SYS_FREE_MEM = "err_sys_free_mem";
    public static final String ERR_SYS_FREE_SPS = "err_sys_free_sps";
    public static final String ERR_SD_ENABLED = "err_sd_enabled";
    public static final String ERR_SD_FREE_SPS = "err_sd_free_sps";
    public static final String ERR_SD_TOTAL_SPS = "err_sd_total_sps";
    /**
     * Same string as STAT_EVENT_START_TIME. The operator's delete and update on the error table
     * select on STAT_EVENT_START_TIME, and they match this column only because the two strings are
     * equal.
     */
    public static final String ERR_EVENT_TIME = "stat_event_start_time";
    public static final String ERR_APP_VER = "err_app_ver";
    public static final String ERR_OS_VER = "err_os_ver";
    public static final String ERR_EVENT_TYPE = "err_event_type";
    public static final String ERR_LOG_PATH = "err_log_path";
    public static final String ERR_DETAIL_INFO = "err_detail_info";

    public static final String CRASH_OBJ_ID = "stat_obj_string_id";
    public static final String CRASH_EVENT_TYPE = "crash_event_type";
    /**
     * Also equals STAT_EVENT_START_TIME, and the crash delete relies on that in the same way. The
     * crash CREATE TABLE names this column through ERR_EVENT_TIME, which is the same string again.
     */
    public static final String CRASH_EVENT_TIME = "stat_event_start_time";
    public static final String CRASH_OS_VER = "crash_os_ver";
    public static final String CRASH_APP_VER = "crash_app_ver";
    public static final String CRASH_LOG_PATH = "crash_log_path";
    public static final String CRASH_USER_NAME = "crash_user_name";
    public static final String CRASH_USER_ID = "crash_user_id";
    public static final String CRASH_PROJECT = "crash_project";

    /**
     * Projection order sets the cursor column indexes, whatever the CREATE TABLE order. With this
     * array, index 0 is _id, index 6 is the start time and index 8 is the extras column.
     */
    public static final String[] STAT_TABLE_ALL_COLUMNS =
            new String[] { _ID,
                           STAT_OBJ_STRING_ID,
                           STAT_OBJ_TC,
                           STAT_OBJ_PTC,
                           STAT_OBJ_DESP,
                           STAT_EVENT_TYPE,
                           STAT_EVENT_START_TIME,
                           STAT_EVENT_END_TIME,
                           STATE_OBJ_EXTRAS,
            };

    public static final String[] ERR_TABLE_ALL_COLUMNS =
            new String[] { _ID,
                           ERR_OBJ_ID,
                           ERR_EVENT_TYPE,
                           ERR_EVENT_TIME,
                           ERR_OS_VER,
                           ERR_APP_VER,
                           ERR_CLON,
                           ERR_CLAT,
                           ERR_GPS_ENABLED,
                           ERR_CELL_ID,
                           ERR_USER_ACCOUNT,
                           ERR_USER_PWD,
                           ERR_NETWORK_TYPE,
                           ERR_INET_CONNECTED,
                           ERR_WIFI_ENABLED,
                           ERR_SYS_FREE_MEM,
                           ERR_SYS_FREE_SPS,
                           ERR_SD_ENABLED,
                           ERR_SD_FREE_SPS,
                           ERR_SD_TOTAL_SPS,
                           ERR_LOG_PATH,
                           ERR_DETAIL_INFO,

            };

    /**
     * Lists the user id before the user name, the reverse of the constant declarations. In the
     * cursor, index 7 is crash_user_id and index 8 is crash_user_name, and code that reads by
     * index must follow this array.
     */
    public static final String[] CRASH_TABLE_ALL_COLUMNS =
            new String[] { _ID,
                           CRASH_OBJ_ID,
                           CRASH_EVENT_TYPE,
                           CRASH_EVENT_TIME,
                           CRASH_OS_VER,
                           CRASH_APP_VER,
                           CRASH_LOG_PATH,
                           CRASH_USER_ID,
                           CRASH_USER_NAME,
                           CRASH_PROJECT,
            };

}
