package elvonex.net.zenvotro.wincrm.frame.fvview;

/**
 * Base for FV views that show a list; the list itself is built by the subclass.
 */
public abstract class ListFVView extends AbstractFVView {
}
