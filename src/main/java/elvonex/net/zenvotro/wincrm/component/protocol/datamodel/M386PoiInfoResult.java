/*
 * Serializable details of one place: contact data, coordinates, and a list of M386PoiInfoItem
 * entries that addItem extends.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M386PoiInfoResult implements Serializable {

    private static final long serialVersionUID = -7681658566859347185L;


    /**
     * Not a column, so only direct assignment sets it.
     */
    public String id;

    public boolean success = false;

    @JsonColumn
    public String name;

    @JsonColumn
    public String address;

    @JsonColumn
    public String city;

    @JsonColumn
    public String longitude;

    @JsonColumn
    public String latitude;

    @JsonColumn
    public String telephone;

    @JsonColumn
    public String postCode;

    @JsonColumn("description")
    public String desc;

    @JsonColumn("managerTelephone")
    public String managerPhone;

    @JsonColumn
    public String poiType;

    @JsonColumn("shoppingmallName")
    public String mallName;

    @JsonColumn
    public String poiTypeName;

    @JsonColumn
    public String type;

    /**
     * Starts as an empty list, not null.
     */
    @JsonColumn
    public List<M386PoiInfoItem> items = new ArrayList<M386PoiInfoItem>();

    /**
     * Appends a new item built from the two values, and duplicates are kept. If items was set to
     * null, a fresh list sized for 8 is created first, so the call does not fail on a missing
     * list.
     */
    void addItem(String id, String name) {
        if(this.items == null) {
            this.items = new ArrayList<M386PoiInfoItem>(8);
        }
        M386PoiInfoItem item = new M386PoiInfoItem();
        item.id = id;
        item.name = name;
        this.items.add(item);
    }

}
