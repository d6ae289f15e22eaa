/*
 * Toggles between a list view and a map view with two buttons found in the parent layout. Each
 * switch swaps the buttons' dark and light backgrounds and their text colours, hides the other
 * view and logs a stat event. init must run before showMap, because the buttons are looked up
 * there, and it starts on the list.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

class Switcher {

    private View parentV;
    private View listV;
    private View mapV;
    private Button listButton;
    private Button mapButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any click not coming from listButton shows the map.
            if (v == listButton) {
                showList();
            } else {
                showMap();
            }
        }
    };

    public void init(View parentV, View listV, View mapV) {
        this.parentV = parentV;
        this.listV = listV;
        this.mapV = mapV;

        listButton = (Button) parentV.findViewById(R.id.poi_show_list);
        mapButton = (Button) parentV.findViewById(R.id.poi_show_map);
        listButton.setOnClickListener(clickListener);
        mapButton.setOnClickListener(clickListener);

        showList();
    }

    /**
     * Public so route messages can force the map into view. Every call logs the event again, even
     * when the map is already showing.
     */
    public void showMap() {
        listButton.setBackgroundResource(R.drawable.btn_poi_light);
        listButton.setTextColor(Color.BLACK);
        mapButton.setBackgroundResource(R.drawable.btn_poi_dark);
        mapButton.setTextColor(Color.WHITE);

        mapV.setVisibility(View.VISIBLE);
        listV.setVisibility(View.GONE);
        WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A200", WinCRMApp.getApplication().getString(R.string.poi_showmap));
    }

    /**
     * Also called from init, so opening the screen logs a list-view event.
     */
    private void showList() {
        listButton.setBackgroundResource(R.drawable.btn_poi_dark);
        listButton.setTextColor(Color.WHITE);
        mapButton.setBackgroundResource(R.drawable.btn_poi_light);
        mapButton.setTextColor(Color.BLACK);

        listV.setVisibility(View.VISIBLE);
        mapV.setVisibility(View.GONE);
        WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A100", WinCRMApp.getApplication().getString(R.string.poi_showlist));
    }

}
