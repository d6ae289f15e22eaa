/*
 * Receives the index and item of a POI tapped in list or map.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;

public interface PoiListener {

    void onPoiClick(int index, M385PoiItem poi);

}
