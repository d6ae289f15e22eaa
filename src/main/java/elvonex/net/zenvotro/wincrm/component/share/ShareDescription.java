/*
 * Holds a share channel's display name and icon, set once in the constructor and returned by
 * getDescription implementations.
 */
package elvonex.net.zenvotro.wincrm.component.share;

import android.graphics.drawable.Drawable;

public class ShareDescription {
    private String mName;
    private Drawable mIcon;

    public ShareDescription(String name, Drawable icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
