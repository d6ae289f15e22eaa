/*
 * Base for UserManager callbacks that keeps the wrapper UserManager attached, so removeListener
 * can detach a pending request.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

public abstract class UserRequestListener implements UserManager.IRequestListener {

    private ProtocalRequestListener mRequestlistener;

    public void setProtocalListener(ProtocalRequestListener listener) {
        this.mRequestlistener = listener;
    }

    public void removeListener() {
        if (mRequestlistener != null) {
            mRequestlistener.removeListener();
        }
    }
}
