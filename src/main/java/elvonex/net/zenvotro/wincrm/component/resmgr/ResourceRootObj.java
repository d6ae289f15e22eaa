/*
 * Lazily creates one shared ResourceObject for the app's root tree code, loading it with its
 * direct children on the first call and returning that same object on every later call.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class ResourceRootObj extends ResourceObject {

    private static ResourceObject sRootObj;

    private ResourceRootObj(String rootcode, Context c) {
        super(rootcode, c);
    }


    public static synchronized ResourceObject getRootObject(Context c) {
        if (null == sRootObj) {
            sRootObj = new ResourceRootObj(WinCRMApp.getRootTreeCode(), c);
        }

        return sRootObj;
    }
}
