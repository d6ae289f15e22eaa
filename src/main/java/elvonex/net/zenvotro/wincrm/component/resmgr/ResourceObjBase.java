package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;

/**
 * the resource object base
 */
public class ResourceObjBase {

    /*
    * The context for the behavour
    * */
    protected Context mContext;

    /*
    * The resource database operator
    * */
    protected ResourceDBOperator mResourceDBOperator;

    /*
    * The resource id in the database
    * */
    protected long mId;
    /*
    * The root node tree code
    * */
    protected String ROOT_NODE;

    /**
     * The constructor of resource objection
     * @param context the resource object
     */
    public ResourceObjBase(Context context) {
        // The application context is kept so a resource object does not hold an activity.
        mContext = context.getApplicationContext();
        mResourceDBOperator = ResourceDBOperator.getInstance(context);
        // 0 until a subclass assigns the database id.
        mId = 0;

        ROOT_NODE = WinCRMApp.getRootTreeCode();
    }
}
