/*
 * Supplies per-brand correction values for classic Bluetooth distance estimates, with fixed
 * fallbacks for brands not in the tables. calcAccuracyBT21 uses getDistFact as its exponent.
 */
package net.zenvotro.winbeacon.sdk;

import java.util.HashMap;
import java.util.Map;

public class Bluetooth21CorrectTable {
    private static final int UNKNOWN_STANDRARD_TXPOWER = -65;
    private static final double UNKNOWN_STANDRARD_DISTFACT = 8.3095;

    /**
     * Both maps are filled once when the class loads and are only read afterwards. Keys are
     * lower-case brand strings, so a brand passed in any other case gets the fallback value.
     */
    private static Map<String, Integer> mTxPowerTable = new HashMap<>();
    private static Map<String, Double> mDistFactTable = new HashMap<>();

    static {
        mTxPowerTable.put("samsung", -70);
        mTxPowerTable.put("moto", -68);
        mTxPowerTable.put("huawei", -65);
        mTxPowerTable.put("lenovo", -65);
        mTxPowerTable.put("htc", -63);
        mTxPowerTable.put("google", -65);

        mDistFactTable.put("samsung", 10.2);
        mDistFactTable.put("moto", 7.1);
        mDistFactTable.put("huawei", 6.2);
        mDistFactTable.put("lenovo", 7.8);
        mDistFactTable.put("htc", 8.1);
        mDistFactTable.put("google", 8.3);
    }

    /**
     * An unlisted brand gets -65.
     */
    public static int getTxPower(String brand) {
        Integer txPower = mTxPowerTable.get(brand);
        if (txPower == null) {
            return UNKNOWN_STANDRARD_TXPOWER;
        }

        return txPower;
    }

    /**
     * An unlisted brand gets 8.3095. A null brand also gets the fallback, because
     * HashMap.get(null) returns null when no null key was stored.
     */
    public static Double getDistFact(String brand) {
        Double distFact = mDistFactTable.get(brand);
        if (distFact == null) {
            return UNKNOWN_STANDRARD_DISTFACT;
        }

        return Double.valueOf(distFact.doubleValue());
    }
}
