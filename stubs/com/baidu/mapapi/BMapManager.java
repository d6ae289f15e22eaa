// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.BMapManager, the map engine checked against
// the app key. The stand-in only keeps its state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private boolean mStarted;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return key != null;
    }

    public boolean start() {
        mStarted = true;
        return true;
    }

    public boolean stop() {
        mStarted = false;
        return true;
    }

    public void destroy() {
        mStarted = false;
    }
}
