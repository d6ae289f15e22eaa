/*
 * Turns resource nodes or an argument bundle into an IFVView. A tab-page view from
 * TabPageXMLManager is tried first. When none exists but the FC code maps to a class name, a
 * DectorActivityView embeds that Activity instead. Whichever view is chosen gets onCreate with the
 * same bundle.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.TabPageXMLManager;

public class ViewCreator {

    private Context getContext() {
        return WinCRMApp.getApplication();
    }

    /**
     * Builds the argument bundle from the resource nodes and creates the view.
     */
    public IFVView create(Activity activity, ResourceObject res, ResourceObject resParent) {
        Bundle curBundle = new Bundle();
        buildBundle(resParent, res, curBundle);
        return create(activity, curBundle);
    }

    public IFVView create(Activity activity, Bundle data) {
        String FC = data.getString("fccode");
        String FV = data.getString("fvcode");
        if (Utils.empty(FV)) {
            LOG.e("fc is empty !");
        }
        IFVView ifvview = null;
        ifvview = TabPageXMLManager.getInstance(activity).initViewAndData(FC, FV);
        if (ifvview != null) {
            ifvview.onCreate(activity, data);
        } else {
            // Reached only when no tab-page view exists. DectorActivityView repeats this lookup,
            // so an empty mapping skips it, but a mapped class that cannot be loaded still throws
            // IllegalArgumentException out of create.
            String FCcfgStr = FcFvXMLManager.getInstance(getContext()).getOneFC(FC);
            if (Utils.notEmpty(FCcfgStr)) {
                ifvview = new DectorActivityView();
                ifvview.onCreate(activity, data);
            }
            if (ifvview == null) {
                LOG.e("instance IFVView failed!", FC, FV);
            }
        }
        // Null when neither path produced a view.
        return ifvview;
    }

    public static void buildBundle(ResourceObject resParent, ResourceObject res, Bundle bundle) {
        bundle.putString("treecode", res.getTreeCode());
        bundle.putString("title", res.getTitle().getCenterTitle());
        bundle.putString("fccode", res.getFCCode());
        bundle.putString("fvcode", res.getFVCode());
        // The flag is inverted: a cache-first node stores 0 and any other node stores 1.
        bundle.putString("cache", res.isLocalCacheFirst() ? "0" : "1");
        bundle.putInt("action", res.getAction().getType());
        // The parent keys ptreecode and pfc are added only for a non-null parent, so readers must
        // allow them to be absent.
        if (resParent != null) {
            bundle.putString("ptreecode", resParent.getTreeCode());
            bundle.putString("pfc", resParent.getFCCode());
        }
    }
}
