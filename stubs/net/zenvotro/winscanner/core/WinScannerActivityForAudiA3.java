// Stand-in for the scanner module's net.zenvotro.winscanner.core.WinScannerActivityForAudiA3 (the event
// check-in's scanner, started by FC_Scan_CheckinActivity by its name). As WinScannerActivity: the code is
// typed in and OK returns it as RESULT_OK with the extra "content".
package net.zenvotro.winscanner.core;

public class WinScannerActivityForAudiA3 extends WinScannerActivity {
}
