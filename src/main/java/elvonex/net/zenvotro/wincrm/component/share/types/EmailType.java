/*
 * Declares an empty public class with no fields or methods.
 */
package elvonex.net.zenvotro.wincrm.component.share.types;

public class EmailType{

}
