/*
 * Contract for a tab view, on top of IFVView: back-press handling, open and close notifications, a
 * tag id and bundle arguments.
 */
package elvonex.net.zenvotro.wincrm.frame.tabspec;

import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;

public interface TabSpecInterface extends IFVView
{
    public boolean onBackPressed();
    public void tabOpened();
    public void tabClosed();
    public String getTagId();
    public void setTagId(String tagId);
    public Bundle getBundleArgs();
}
