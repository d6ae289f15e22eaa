// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.ItemizedOverlay, a layer of markers; a tap
// on marker i calls onTap(i).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable marker, MapView mapView) {
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public boolean removeAll() {
        mItems.clear();
        return true;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
