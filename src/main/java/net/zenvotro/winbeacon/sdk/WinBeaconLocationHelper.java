/*
 * Turns a received signal strength and a reference transmit power into a distance estimate.
 * calcAccuracy delegates to calcAccuracy1 for BLE readings. calcAccuracyBT21 serves classic
 * readings with a per-brand exponent from Bluetooth21CorrectTable, and calcAccuracy2 and
 * calcAccuracy3 use other curves.
 */
package net.zenvotro.winbeacon.sdk;

import android.os.Build;

public class WinBeaconLocationHelper {

    private static final double ACCURACY_FACTOR = 2;

    public static double calcAccuracy(int txPower, int rssi) {
        return calcAccuracy1(txPower, rssi);
    }

    /**
     * 根据RSSI与发射功率之比的经验公式计算距离
     */
    public static double calcAccuracy1(int txPower, int rssi) {
        double result = 0;
        // An rssi of 0 returns -1, which calcProximity maps to unknown.
        if (rssi == 0) {
            result = -1.0;
        } else {
            // Both values are normally negative, so the ratio is positive. For example, rssi -70
            // with txPower -59 gives 1.186, so the second curve applies: 0.111 + 0.89976 *
            // 1.186^8.3095 is about 3.8, which falls in the near band. rssi -50 gives 0.847^9,
            // about 0.22.
            double factr = (double) rssi / txPower;
            if (factr < 1.0) {
                result = Math.pow(factr, 9.0);
            } else {
                result = 0.111 + 0.89976 * Math.pow(factr, 8.3095);
            }
        }
        return result;
    }

    /**
     * 根据RSSI与发射功率之比的经验公式计算距离
     */
    public static double calcAccuracy2(int txPower, int rssi) {
        double result = 0;
        if (rssi == 0) {
            result = -1.0;
        } else {
            double factr = (double) rssi / txPower;
            if (factr < 1.0) {
                result = Math.pow(factr, 10.0);
            } else {
                result = 0.111 + 0.89976 * Math.pow(factr, 7.7095);
            }
        }
        return result;
    }


    public static double calcAccuracyBT21(int txPower, int rssi) {
        double result = 0;
        if (rssi == 0) {
            result = -1.0;
        } else {
            double factr = (double) rssi / txPower;
            if (factr < 1.0) {
                result = Math.pow(factr, 9.0);
            } else {
                // The brand is lower-cased to match the table keys. An unlisted brand uses the
                // exponent 8.3095.
                String phoneBrand = Build.BRAND.toLowerCase();
                result = 0.311 + 0.69976 * Math.pow(factr, Bluetooth21CorrectTable.getDistFact(phoneBrand));
            }
        }
        return result;
    }

    public static double calcAccuracy3(int txPower, int rssi) {
        // With a factor of 2 this is 10^((txPower - rssi) / 20). For example, txPower -59 with
        // rssi -79 gives 10^1 = 10.
        return Math.pow(10, ((double) txPower - (double) rssi) / (10.0 * ACCURACY_FACTOR));
    }
}
