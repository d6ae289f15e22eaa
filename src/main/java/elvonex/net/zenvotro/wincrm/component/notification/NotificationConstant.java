/*
 * Extra key names shared by the notification code.
 */
package elvonex.net.zenvotro.wincrm.component.notification;

public class NotificationConstant {

    public static final String EXTRAS_MSGHASH = "msghash";
    public static final String EXTRAS_TREECODE = "treecode";

}
