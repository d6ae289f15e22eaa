package elvonex.net.zenvotro.wincrm.frame.scan;

import android.app.Activity;
import android.content.Intent;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class Scanner {

    /**
     * Request the scan operation.
     *
     * @param mActivity My activity.
     * @param reqId     Request identification.
     * @param scanQR    Scan the QR code or not.
     * @param scan1Dim  Scan the dim-1(Bar code) code or not.
     */
    public static void startScan(final Activity mActivity, final int reqId,
                                 final boolean scanQR, final boolean scan1Dim) {
        startScan(mActivity, reqId, scanQR, scan1Dim, "", true);
    }

    /**
     * Request the scan operation.
     *
     * @param mActivity My activity.
     * @param reqId     Request identification.
     * @param scanQR    Scan the QR code or not.
     * @param scan1Dim  Scan the dim-1(Bar code) code or not.
     * @param tipMsg    The message displayed to the user.
     */
    public static void startScan(final Activity mActivity, final int reqId,
                                 final boolean scanQR, final boolean scan1Dim, final String tipMsg) {
        startScan(mActivity, reqId, scanQR, scan1Dim, tipMsg, true);
    }

    /**
     * Request the scan operation.
     *
     * @param mActivity       My activity.
     * @param reqId           Request identification.
     * @param scanQR          Scan the QR code or not.
     * @param scan1Dim        Scan the dim-1(Bar code) code or not.
     * @param tipMsg          The message displayed to the user.
     * @param showLightButton Show the light button in the screen or not.
     */
    public static void startScan(final Activity mActivity, final int reqId,
                                 final boolean scanQR, final boolean scan1Dim, final String tipMsg,
                                 final boolean showLightButton) {
        Intent intent = null;
        try {
            Class<?> clazz = Class.forName("net.zenvotro.winscanner.core.WinScannerActivity");
            intent = new Intent(mActivity, clazz);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("scan.qrcode", scanQR);
            intent.putExtra("scan.1dim", scan1Dim);
            intent.putExtra("scan.tip", tipMsg);
            intent.putExtra("scan.lightbutton.show", showLightButton);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (intent != null) {
            NaviEngine.doJumpForwardWithResult(mActivity, intent, reqId);
        }
    }

    public static String getScanResult(final Intent data) {
        return ((data == null) ? null : data.getStringExtra("content"));
    }


}
