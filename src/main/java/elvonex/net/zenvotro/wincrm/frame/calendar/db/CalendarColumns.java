/*
 * Holds the table and column name constants for the calendar database, with one nested class per
 * table. CalendarDbHelper builds its CREATE TABLE, index and migration statements from these
 * names. A new database gets the growth log and the calendar item, alert and detail tables. The
 * three deprecated classes name the older vaccination, vaccine and vaccine alert tables, which the
 * version 2 to 3 upgrade copies into the calendar tables and then drops. Changing a value renames
 * the SQL column, so existing databases would need a new upgrade step.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.db;

import android.provider.BaseColumns;

import net.zenvotro.winbase.db.BaseDBColumns;

public class CalendarColumns {

    /**
     * 成长记录列
     */
    public static class TbGrowthLog implements BaseColumns {

        /**
         * A TEXT column with no NOT NULL constraint, unlike the time, day, child and status
         * columns of this table.
         */
        public static final String S_ID = "s_id";
        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "growth_log";
        /**
         * 记录时间
         */
        public static final String RECORD_TIME = "record_time";
        /**
         * 创建时间
         */
        public static final String ADD_TIME = "add_time";
        /**
         * 内容
         */
        public static final String CONTENT = "content";
        /**
         * 距离出生日多少天
         */
        public static final String DAY_OF = "day_of";
        /**
         * 身高（CM 厘米）
         */
        public static final String HEIGHT = "height";
        /**
         * 体重（ KG 公斤）
         */
        public static final String WEIGHT = "weight";
        /**
         * 图片地址
         */
        public static final String IMG_URL = "img_url";
        /**
         * 小孩信息
         */
        public static final String CHILD = "child";
        /**
         * 状态
         */
        public static final String STATUS = "status";

        /**
         * Declared INTEGER NOT NULL, so every insert into the growth log must supply a value for
         * it.
         */
        public static final String SYNC_STATUS = "sync_status";

    }

    /**
     * 日历基本事件
     */
    public static class TbCalendarItem implements BaseDBColumns {

        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "calendar_item";

        /**
         * 日历主键
         */
        public static final String S_ID = "s_id";
        /**
         * 标题
         */
        public static final String TITLE = "_title";
        /**
         * 简介
         */
        public static final String INFO = "_info";
        /**
         * 类型
         */
        public static final String TYPE = "_type";
        /**
         * 状态
         */
        public static final String STATUS = "_status";
        /**
         * 关联ID（用于关联是否是同一件事业）
         */
        public static final String ACTION_ID = "action_id";
        /**
         * 关联类型
         */
        public static final String ACTION_TYPE = "action_type";
        /**
         * 提醒开始时间
         */
        public static final String S_DATE = "s_date";
        /**
         * 提醒过期时间 （该记录提醒的有效时间）
         */
        public static final String E_DATE = "e_date";

        /**
         * 完成时间
         */
        public static final String COMPLETED_TIME = "completed_time";
        /**
         * 自定义类型
         */
        public static final String CUSTOM_TYPE = "custom_type";
        /**
         * 日历所属的人
         */
        public static final String OWNER = "owner";

    }

    /**
     * 提醒记录
     */
    public static class TbCalendarAlert implements BaseColumns {

        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "calendar_alert";

        /**
         * For migrated rows this is copied unchanged from the remind_id column of the old
         * vacc_alert table during the version 3 upgrade.
         */
        public static final String REMIND_ID = "remind_id";
        /**
         * 标题
         */
        public static final String TITLE = "_title";

        /**
         * For migrated rows this holds the old vacc_id, which is a vaccination _id. That _id is
         * copied into calendar_item._id, so the value points at the matching calendar item.
         */
        public static final String CALENDAR_ID = "calendar_id";

        /**
         * 提醒日期
         */
        public static final String ALERT_DATE = "alert_date";

        /**
         * 提醒内容（如果体检的时候使用该  提醒时间点）
         */
        public static final String ALERT_DES = "alert_des";

        /**
         * 执行次数
         */
        public static final String EXE_TIMES = "exe_times";

        /**
         * 事件唯一值
         */
        public static final String EVENT_ID = "event_id";

    }

    /**
     * 日历事件详情
     */
    public static class TbCalendarDetail implements BaseColumns {
        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "calendar_detail";

        /**
         * Filled from the old vaccine.vaccine_id during migration, while calendar_item.s_id is
         * filled from vaccination.vaccine_id. Both therefore carry values from an old column of
         * the same name.
         */
        public static final String CALENDAR_S_ID = "calendar_S_id";

        /**
         * 描述
         */
        public static final String DESCRIPTION = "description";

    }


    /**
     * Names a table that a new database no longer creates; upgrade2To3 copies its rows into
     * calendar_item and then drops it.
     */
    @Deprecated
    public static class TbVaccination implements BaseColumns {
        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "vaccination";
        /**
         * The constant is named S_ID but the column is vaccine_id; upgrade2To3 copies it into
         * calendar_item.s_id.
         */
        public static final String S_ID = "vaccine_id";
        public static final String TITLE = "title";
        public static final String INFO = "info";
        public static final String S_DATE = "s_date";
        public static final String E_DATE = "e_date";
        public static final String ACTION_ID = "action_id";
        public static final String ACTION_TYPE = "action_type";
        public static final String VACC_TYPE = "vacc_type";

        /**
         * Its integer value moves into the TEXT _status column of calendar_item when the tables
         * are migrated.
         */
        public static final String VACCINATED = "vaccinated";

        public static final String VACCINATE_DATE = "vaccinate_date";

        public static final String CHILD = "child";
    }

    @Deprecated
    public static class TbVaccine implements BaseColumns {
        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "vaccine";
        /**
         * Same column name as TbVaccination.S_ID; it is migrated into
         * calendar_detail.calendar_S_id.
         */
        public static final String VACCINE_ID = "vaccine_id";
        public static final String DESCRIPTION = "description";
    }

    /**
     * Created by upgrade1To2 and dropped by upgrade2To3, so this table exists only in files at
     * version 2.
     */
    @Deprecated
    public static class TbVaccAlerts implements BaseColumns {
        /**
         * 数据表格名称
         */
        public static final String TB_NAME = "vacc_alert";

        public static final String REMIND_ID = "remind_id";
        public static final String ALERT_DATE = "alert_date";
        public static final String ALERT_DES = "alert_des";

        public static final String EXE_TIMES = "exe_times";

        /**
         * Holds the _id of the vaccination row whose title matched the alert when the version 2
         * rows were built.
         */
        public static final String VACC_ID = "vacc_id";

        public static final String VACC_NAME = "vacc_name";

        /**
         * Declared with type LONG here; it is copied into the TEXT event_id column of
         * calendar_alert.
         */
        public static final String EVENT_ID = "event_id";

    }
}
