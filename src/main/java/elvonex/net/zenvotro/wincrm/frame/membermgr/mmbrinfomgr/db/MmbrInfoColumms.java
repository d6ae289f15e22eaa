/*
 * Holds the table and column names of the local SQLite schema as string constants, so the schema
 * builder and the query code use the same identifiers. Each nested class names one table through
 * TB_NAME and inherits _ID from BaseColumns, which the helper makes the integer primary key of
 * every table. The three arrays at the top are ready-made projections for the user, journey and
 * activity tables. The sign-in, coupon and point tables have none.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.provider.BaseColumns;

public class MmbrInfoColumms {

    /**
     * Projection for the journey table in this column order. It leaves out _ID, the free-service
     * column and the contact column, so those three are absent from a cursor built from it and
     * only 15 columns come back.
     */
    public static final String[] ALLCOLUMMSJOURNETYINFO = {AudiA3JournetyInfo.JOURNEY_ID,AudiA3JournetyInfo.USER_ID,AudiA3JournetyInfo.REACH_TIME,
            AudiA3JournetyInfo.REACH_AIRLINE_NUMBER,AudiA3JournetyInfo.HOTLEID,AudiA3JournetyInfo.HOTEL_NAME,AudiA3JournetyInfo.HOTEL_ADDRESS,AudiA3JournetyInfo.HOTEL_STARTUP_TIME,
            AudiA3JournetyInfo.HOTEL_STARTUP_POINT,AudiA3JournetyInfo.STARTUP_AIRLINE_NUMBER,AudiA3JournetyInfo.ARRIVALADDRESS,AudiA3JournetyInfo.AIRPORTPICKUPINFO,AudiA3JournetyInfo.AIRPORTOFFINFO,
            AudiA3JournetyInfo.LAST_UPDATE_TIME,AudiA3JournetyInfo.HOTEL_DINER_SERVICE};

    /**
     * Projection for the activity table: every data column the nested class defines except _ID,
     * nine in all.
     */
    public static final String[] ALLCOLUMMSACTIVITYINFO = {AudiA3ActivityInfo.ACTIVITY_ID,AudiA3ActivityInfo.USER_ID,AudiA3ActivityInfo.AGGREGATE_TIME,
            AudiA3ActivityInfo.GROUND_GROUP_ID,AudiA3ActivityInfo.GROUND_INFO,AudiA3ActivityInfo.ROAD_GROUP_ID,AudiA3ActivityInfo.ROAD_GROUP_INFO,
            AudiA3ActivityInfo.CAR_NUMBER,AudiA3ActivityInfo.LAST_UPDATE_TIME};

    /**
     * Projection for the user table: every data column defined below except _ID, eight in all.
     */
    public static final String[] ALLCOLUMMSUSERINFO = {AudiA3UserInfo.USER_ID,AudiA3UserInfo.USER_NAME,AudiA3UserInfo.MOBILE_NUMBER,
            AudiA3UserInfo.IS_BIND,AudiA3UserInfo.BIND_TIME,AudiA3UserInfo.APP_REG_CODE,AudiA3UserInfo.TWO2SRC,AudiA3UserInfo.LAST_UPDATE_TIME};


    /**
     * Names for the user table. The helper creates all eight data columns as TEXT NOT NULL, so an
     * insert must supply every one of them.
     */
    public static class AudiA3UserInfo implements BaseColumns {

        public static final String TB_NAME = "AudiA3_User";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String MOBILE_NUMBER = "mobile_number";
        public static final String IS_BIND = "is_bind";
        public static final String BIND_TIME = "bind_time";
        public static final String APP_REG_CODE = "app_reg_code";
        public static final String TWO2SRC = "two2src";
        public static final String LAST_UPDATE_TIME = "last_update_time";

    }

    /**
     * Names for the journey table. All 17 data columns are created NOT NULL, including the two
     * that the journey projection omits.
     */
    public static class AudiA3JournetyInfo implements BaseColumns {
        public static final String TB_NAME = "AudiA3_Journey";
        public static final String USER_ID = "user_id";
        public static final String JOURNEY_ID = "journey_id";
        public static final String REACH_TIME = "reach_time";
        public static final String REACH_AIRLINE_NUMBER = "reach_airline_number";
        public static final String HOTLEID = "hotleid";
        public static final String HOTEL_NAME = "hotel_name";
        public static final String HOTEL_ADDRESS = "hotel_address";
        public static final String HOTEL_STARTUP_TIME = "hotel_startup_time";
        public static final String HOTEL_STARTUP_POINT = "hotel_startup_point";
        public static final String STARTUP_AIRLINE_NUMBER = "startup_airline_number";
        /**
         * These values are camel case while the others are snake case. SQLite resolves column
         * names without regard to case, so the mixed spelling does not change which column a query
         * reaches.
         */
        public static final String ARRIVALADDRESS = "arrivalAddress";
        public static final String AIRPORTPICKUPINFO = "airportPickUpInfo";
        public static final String AIRPORTOFFINFO = "airportOffInfo";
        public static final String LAST_UPDATE_TIME = "last_update_time";
        public static final String HOTEL_FREE_SERVICE = "hotel_free_Service";
        public static final String CONTACT = "contact";
        public static final String HOTEL_DINER_SERVICE = "hotel_diner_service";
    }

    /**
     * Names for the activity table. All nine data columns are created TEXT NOT NULL.
     */
    public static class AudiA3ActivityInfo implements BaseColumns {
        public static final String TB_NAME = "AudiA3_Activity_Info";
        public static final String USER_ID = "user_id";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String AGGREGATE_TIME = "aggregate_time";
        public static final String GROUND_GROUP_ID = "ground_group_id";
        public static final String GROUND_INFO = "ground_info";
        public static final String ROAD_GROUP_ID = "road_group_id";
        public static final String ROAD_GROUP_INFO = "road_group_info";
        public static final String CAR_NUMBER = "car_number";
        public static final String LAST_UPDATE_TIME = "last_update_time";

    }

    /**
     * Names for the sign-in table, which has no projection array. The helper creates its type-id
     * column as INTEGER and every other data column as TEXT, all NOT NULL.
     */
    public static class AudiA3SingninInfo implements BaseColumns {
        public static final String TB_NAME = "AudiA3_signin";
        public static final String SIGNIN_ID = "signin_id";
        public static final String USER_ID = "user_id";
        public static final String SIGNIN_STATUS = "signin_status";
        public static final String SIGNIN_STATION_ID = "signin_station_id";
        public static final String SIGNIN_DATE = "signin_date";
        public static final String SIGNIN_TYPE_ID = "signin_type_id";
        public static final String SIGNIN_TYPE_NAME = "signin_type_name";
    }

    /**
     * Names for the coupon table. Unlike the four tables above, its data columns are created
     * nullable. The operation class filters and deletes these rows by CARD_NO.
     */
    public static class TbCouponInfo implements BaseColumns {
        public static final String TB_NAME = "coupon_info";
        public static final String CARD_NO = "card_no";
        public static final String COUPON_ID = "coupon_id";
        public static final String COUPON_NO = "coupon_no";
        public static final String COUPON_NAME = "coupon_name";
        public static final String EXPIRE_DATE = "expire_date";
        /**
         * The value keeps a leading underscore. It is a separate column from the _ID row key
         * inherited from BaseColumns.
         */
        public static final String STATUS = "_status";

    }

    /**
     * Names for the membership-point table. Its columns are created as nullable TEXT, the point
     * counts included, so those counts are stored and read back as strings.
     */
    public static class TbMmbrShipPoint implements BaseColumns {
        public static final String TB_NAME = "mmbr_ship_point";
        public static final String CARD_NO = "card_no";
        public static final String CURRENT_CAM_POINT = "current_cam_point";
        public static final String CURRENT_POINT = "current_point";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String TOTAL_CAM_POINT = "total_cam_point";
        public static final String TOTAL_POINT = "total_point";

    }
}
