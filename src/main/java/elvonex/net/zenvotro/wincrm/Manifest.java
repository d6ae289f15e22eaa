/*
 * Holds the full names of two permissions as string constants.
 */
package elvonex.net.zenvotro.wincrm;

public final class Manifest {
  public static final class permission {
    public static final String ACCESS="net.zenvotro.crm.provider.ACCESS";
    public static final String DEVICE_STATE="com.ut.permission.DEVICE_STATE";
  }
}
