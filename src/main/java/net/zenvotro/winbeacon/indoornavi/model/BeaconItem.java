package net.zenvotro.winbeacon.indoornavi.model;

/**
 * Node of a position or product tree: its code, its name and a single child.
 */
public class BeaconItem {
    private String itemCode;
    private String itemName;
    private BeaconItem item;

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItem(BeaconItem item) {
        this.item = item;
    }
}
