/*
 * Collects string constants shared by the app: dotted identifiers for map location, POI,
 * pre-order, question-answer and AMS values, and one Chinese text value.
 */
package elvonex.net.zenvotro.wincrm;

public class Const {
	//百度地图地址信息
	public static final String BD_LOCATION = "baidu.location";
	
	public final static String POI_ITEM_SHOW = "poi.item.show";

	public final static String PRE_ORDER_MODEL = "preorder.model";

	public final static String QA_SHOW_ANSWER = "qa.answer.show";


	public final static String AMS_VIEW_MODEL = "ams.model.view";
	public final static String AMS_PIC_LEVEL = "ams.pic.level";
	public final static String AMS_PIC_MY = "ams.pic.my";

    /***
     * Dihonet文件的md5值
     */
    public final static String DIHONET_FILE_MD5 = "dihonet.file.md5";


	/**
	 * Chinese text meaning no limit, unlike the dotted identifiers above.
	 */
	public static final String NOT_LIMIT = "不限";

}
