/*
 * A serializable node holding a code, a name, a level code and an optname. Through its item and
 * items fields it can nest other BeaconItem nodes to form a tree.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import java.io.Serializable;
import java.util.List;

public class BeaconItem implements Serializable {
	private static final long serialVersionUID = -2185261927942354724L;
	private String itemCode;
	private String itemName;
	/**
	 * The single child and the list of children are independent fields; either may be null.
	 */
	private BeaconItem item;
	private List<BeaconItem> items;
	private String levelCode;
	private String optname;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BeaconItem getItem() {
		return item;
	}

	public void setItem(BeaconItem item) {
		this.item = item;
	}

	public List<BeaconItem> getItems() {
		return items;
	}

	public void setItems(List<BeaconItem> items) {
		this.items = items;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public void setLevelCode(String levelCode) {
		this.levelCode = levelCode;
	}

	public String getOptname() {
		return optname;
	}

	public void setOptname(String optname) {
		this.optname = optname;
	}

}
