/*
 * Builds a province-to-city tree from JSON entries passed one at a time to addItem, which routes
 * each entry to addProvince or addCity. Provinces are matched by exact name with a linear scan, so
 * each lookup walks the list.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class M396CityListResult implements Serializable {

    private static final long serialVersionUID = 7995610957330357658L;

    public boolean success = false;

    public ArrayList<M396CityItem> provinces = new ArrayList<M396CityItem>(64);

    /**
     * Reuses a province with the same name and overwrites its code, so a city seen before its
     * province still gets the real code later. For example, "A-B" first creates province B with
     * code "", and a later "B" entry sets B's code.
     */
    public M396CityItem addProvince(String name, String code) {
        for(M396CityItem p : provinces) {
            if(p.name.equals(name)) {
                p.code = code;
                return p;
            }
        }
        M396CityItem p = new M396CityItem();
        p.name = name;
        p.code = code;
        provinces.add(p);
        return p;
    }

    /**
     * Adds the city to the first province whose name matches exactly.
     */
    private void addCity(String province, String city, String code) {
        for(M396CityItem p : provinces) {
            if(p.name.equals(province)) {
                p.cities.add(new M396CityItem(city, code));
                return;
            }
        }
        // province not listed yet: create it and keep the city
        addProvince(province, "").cities.add(new M396CityItem(city, code));
    }

    /**
     * Splits on the first '-' only, so "A-B-C" gives city "A" and province "B-C". A missing name
     * or id key throws JSONException, which is printed, and the entry is skipped.
     */
    public void addItem(JSONObject item) {
        try {
            String name = item.getString("name");
            String code = item.getString("id");
            // entries look like "city-province"; plain names are provinces
            int pos = name.indexOf('-');
            if(pos >= 0) {
                String city = name.substring(0, pos).trim();
                String province = name.substring(pos+1).trim();
                addCity(province, city, code);
            } else {
                name = name.trim();
                addProvince(name, code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
