/*
 * Declares an empty class with no fields or methods.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

public class JsonTest {
}
