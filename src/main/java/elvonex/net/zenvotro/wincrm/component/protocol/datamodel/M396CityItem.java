/*
 * Node of a two-level place tree. A province holds cities in its list, and a city is the same type
 * with an empty list.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class M396CityItem implements Serializable {

    private static final long serialVersionUID = -279443407306106970L;

    public String name;
    public String code;
    /**
     * Every instance allocates this list, cities included.
     */
    public ArrayList<M396CityItem> cities = new ArrayList<M396CityItem>(40);

    public M396CityItem() {
    }
    public M396CityItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Appends a child without checking for duplicates.
     */
    public void addItem(String name, String code) {
        M396CityItem item = new M396CityItem(name, code);
        cities.add(item);
    }


}
