/*
 * Holds one pre-order being viewed or created, with its order record and the place details looked
 * up for it. updatePoiInfo fills the order from a place lookup, creating the order record if none
 * exists yet. The order's date and time are kept as two separate text fields, and setOrderDateTime
 * and getOrderDateTime convert between them and epoch milliseconds. getPoiName, isFinished and
 * isCancel read values back from the order record.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;

public class PreOrder implements Serializable {

	private static final long serialVersionUID = 7004887488155351179L;
	
	public boolean isCreate = false;
	public M380PreOrderItem order;
	public M386PoiInfoResult poiInfo;
	
	/**
	 * Returns null when there is no order. A name ending in a three-character status suffix has
	 * that suffix cut off and is then trimmed. With the space-prefixed suffix, cutting three
	 * characters leaves a trailing space, which trim removes.
	 */
	public String getPoiName() {
		String poiName;
		if (order == null)
			poiName = null;
		else {
			poiName = order.poiName;
			// strip the trailing status text from the name
			if (poiName != null && 
					(poiName.endsWith(" 进行中") || poiName.endsWith("已取消") || poiName.endsWith("已完成"))) {
				
				poiName = poiName.substring(0, poiName.length() - "进行中".length()).trim();
			}
		}
		
		return poiName;
	}
	
	public void updatePoiInfo(M386PoiInfoResult poiInfo) {
		// A failed lookup changes nothing. When no order exists yet, a new one is created and
		// keyed by the place id. Name, address and phone are always overwritten from the lookup.
		if (poiInfo.success) {
			if (order == null) {
				order = new M380PreOrderItem();
				order.poiId = poiInfo.id;
			}
			
			this.poiInfo = poiInfo;
			order.poiAddress = poiInfo.address;
			order.poiName = poiInfo.name;
			order.poiTelephone = poiInfo.telephone;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void setOrderDateTime(long millis) {
		try {
			Date date = new Date(millis);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			order.date = format.format(date);
			
			format = new SimpleDateFormat("HH:mm");
			order.time = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public long getOrderDateTime() {
		// Returns 0 when either field is empty or the joined "date time" text fails to parse, so
		// callers cannot tell a missing value from the epoch.
		if (Utils.isEmpty(order.date) || Utils.isEmpty(order.time)) {
			return 0;
		}
		
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = format.parse(order.date +" " +order.time);
			return d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean isFinished() {
		return order.isStatusFinish();
	}
	
	public boolean isCancel() {
		
		return order.isStatusCancel();
	}
}
