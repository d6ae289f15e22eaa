/*
 * Defines integer message IDs spaced 1000 apart from 21000 to 30000, so each message kind has its
 * own distinct number.
 */
package elvonex.net.zenvotro.wincrm;

public class MsgID {

    public final static int MSG_PROTOCOL_385_RESULT = 21000;
    public final static int MSG_PROTOCOL_386_RESULT = 22000;

    public final static int POI_CITY_SELECTED = 23000;
    public final static int POI_ROUTE = 24000;
    public final static int PRE_ORDER_EDIT_SUCCESS = 25000;
    public final static int PRE_ORDER_LIST_OPEN = 26000;
	public final static int LOCATION_UPDATED = 27000;
	public final static int EXIT_APP = 28000;
	public final static int AMS_INPUT_PHONE_END = 29000;
	
	public final static int DIHONET_NOTICE_MSG = 30000; //消息提醒ID号
}
