/*
 * Serializable description of one place: id, name, coordinates, address, telephone, and type code
 * and name, all strings marked with JsonColumn. Longitude and latitude stay text, so callers must
 * convert them before doing any distance calculation.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M385PoiItem implements Serializable {

    private static final long serialVersionUID = 2408043943596964240L;

    @JsonColumn
    public String poiId;

    @JsonColumn
    public String name;

    @JsonColumn
    public String longitude;

    @JsonColumn
    public String latitude;

    @JsonColumn
    public String address;

    @JsonColumn
    public String telephone;

    @JsonColumn
    public String poiType;

    @JsonColumn
    public String poiTypeName;


}
