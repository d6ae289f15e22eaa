/*
 * Collects device facts (telephony id, locale, Wi-Fi IP and DHCP data, storage and memory sizes,
 * model and OS release), shows each in its own view, and copies the uploaded subset into a
 * DeviceInfo. onCreate runs fillData before fillListeners, so the submit handler always finds
 * mdDeviceInfo filled. Tapping submit sends that DeviceInfo through a new WinProtocol446 request.
 * Its result callback does not touch views; it posts a message code to MyHandler, which shows a
 * success or failure toast.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Locale;

import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol446;

public class DebugDeviceInfoActivity extends WinStatBaseActivity {

    /**
     * Message codes shared by the protocol callback, which sends them, and MyHandler, which maps
     * each to a toast string.
     */
    private static final int UPLOAD_SUCCESS = 0;

    private static final int UPLOAD_FAILED = 1;

    /**
     * 在主线程提示上传结果
     */
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a message delivered after the activity is gone finds null and is dropped,
         * instead of the handler keeping the activity alive.
         */
        private final WeakReference<DebugDeviceInfoActivity> mRefAcvt;

        public MyHandler(DebugDeviceInfoActivity acvt) {
            mRefAcvt = new WeakReference<DebugDeviceInfoActivity>(acvt);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DebugDeviceInfoActivity acvt = mRefAcvt.get(); 
            if (acvt != null) {
                switch (msg.what) {
                case UPLOAD_SUCCESS:
                    acvt.toast(R.string.dbg_upload_success);
                    break;
                case UPLOAD_FAILED:
                    acvt.toast(R.string.dbg_upload_failed);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Created during field initialization, so the handler binds to the looper of the thread
     * constructing the activity, the main thread; handleMessage and its toasts run there.
     */
    private Handler mhHandler = new MyHandler(this);

    private DeviceInfo mdDeviceInfo;

    private WinProtocol446 mP446;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_debug_deviceinfo_layout);

        initTitleBar();

        fillData();

        fillListeners();

    }

    private void initTitleBar() {
        Button btnBack = (Button)findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.dbg_hardware_info));
    }

    /**
     * 填充数据
     */
    private void fillData() {
        mdDeviceInfo = new DeviceInfo();

        // 识别号:
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        setText(R.id.debug_device_id, tm.getDeviceId());
        mdDeviceInfo.setIdentity(tm.getDeviceId());

        // 语言
        String displayLang = Locale.getDefault().getDisplayLanguage();
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getDisplayCountry();
        String countryCode = Locale.getDefault().getCountry();
        // Builds "language/countryCode(displayLanguage/displayCountry)"; an English US default
        // locale gives "en/US(English/United States)", and the same string is shown and uploaded.
        StringBuilder sb = new StringBuilder(64);
        sb.append(lang).append("/").append(countryCode);
        sb.append("(").append(displayLang).append("/").append(country).append(")");
        setText(R.id.debug_lang, sb.toString());
        mdDeviceInfo.setLang(sb.toString());

        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        // 当前IP
        String ip = "";
        if (wi != null) {
            wi.getSSID();// 当前ssid
            wi.getMacAddress();// mac地址
            ip = Formatter.formatIpAddress(wi.getIpAddress());
        }
        setText(R.id.debug_ip, ip);
        mdDeviceInfo.setIpAddress(ip);

        // IP, GW, DNS
        DhcpInfo di = wm.getDhcpInfo();
        String dns1 = "";
        String dns2 = "";
        String gateway = "";
        String netmask = "";
        if (di != null) {
            dns1 = Formatter.formatIpAddress(di.dns1);
            dns2 = Formatter.formatIpAddress(di.dns2);
            gateway = Formatter.formatIpAddress(di.gateway);
            netmask = Formatter.formatIpAddress(di.netmask);
        }
        setText(R.id.debug_gateway, gateway);
        setText(R.id.debug_dns_server, dns1 + "/" + dns2);
        setText(R.id.debug_net_mask, netmask);
        HardwareInfo hardwareInfo = new HardwareInfo(this);
        final String romSize = hardwareInfo.getRomSize();
        final String ramSize = hardwareInfo.getRamSize();
        // Free ROM and available RAM are turned into strings and passed through calcRomSize to
        // render them in gigabytes; total sizes are shown as HardwareInfo returns them.
        final String calcRomSize = calcRomSize(String.valueOf(hardwareInfo.getFreeRomSize()));
        final String calcRamSize = calcRomSize(String.valueOf(hardwareInfo.getAvailMemory()));
        // One four-line "key:value" string is both the on-screen text and the remindSpace upload
        // field.
        final String space = "romsize:" + romSize + "\nramsize:" + ramSize + "\nfreeRom:" + calcRomSize + "\nfreeRam:"
                + calcRamSize;
        setText(R.id.debug_storeinfo, space);
        mdDeviceInfo.setRemindSpace(space);

        // 手机型号
        String phoneModel = HardwareInfo.getPhoneModel();
        // Android版本号
        String releaseVersion = Build.VERSION.RELEASE;

        setText(R.id.debug_mobile_modle, phoneModel);
        setText(R.id.debug_mobile_release, releaseVersion);
        mdDeviceInfo.setDeviceType(phoneModel);
        mdDeviceInfo.setOSVersion(releaseVersion);
    }

    /**
     * 上传数据
     */
    private void fillListeners() {
        setOnClickListener(R.id.debug_app_submit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built from mdDeviceInfo as read once in onCreate, so repeated taps upload the
                // same snapshot, each with a fresh request object.
                mP446 = new WinProtocol446(WinCRMApp.getApplication(), null, null, mdDeviceInfo, null);

                mP446.setCallback(new WinProtocolBase.onResultCallback() {

                    @Override
                    public void onProtocolResult(int type, Response response, String message) {
                        // Error 0 posts UPLOAD_SUCCESS and 44601 posts UPLOAD_FAILED; any other
                        // code posts nothing, so the user sees no toast.
                        switch (response.mError) {
                        case 0: // 成功
                            final Message msg = Message.obtain();
                            msg.what = UPLOAD_SUCCESS;
                            mhHandler.sendMessage(msg);
                            break;
                        case 44601:
                            final Message msgFail = Message.obtain();
                            msgFail.what = UPLOAD_FAILED;
                            mhHandler.sendMessage(msgFail);
                            break;
                        default:
                            break;
                        }
                    }
                });

                mP446.sendRequest();
            }

        });
    }

    /**
     * Treats the argument as a byte count, divides by 1024 three times to get gibibytes and rounds
     * up to two decimals. Division by 1024 always ends in a finite decimal, so divide without a
     * scale does not throw; the argument must parse as a number. Example: "1073741825" gives
     * 1.0000000009…, times 100 is 100.00000009…, ceiling 101, result "1.01G"; "1610612736" gives
     * "1.5G".
     */
    private String calcRomSize(String romSize) {
        BigDecimal decimal_1024 = new BigDecimal("1024");
        BigDecimal decimal_ret = new BigDecimal(romSize).divide(decimal_1024).divide(decimal_1024).divide(decimal_1024);
        Double r = Math.ceil(Double.valueOf(decimal_ret.toString()) * 100);
        r = r / 100;
        return r.toString() + "G";
    }

    /**
     * Holds the six uploaded values, filled by fillData and handed to WinProtocol446; as an inner
     * class each instance keeps a reference to the activity.
     */
    public class DeviceInfo {
        /**
         * 识别号
         */
        private String identity;
        /**
         * 语言
         */
        private String lang;
        /**
         * IP地址
         */
        private String ipAddress;
        /**
         * 本地存储空间:RAM、ROM（剩余空间）大小
         */
        private String remindSpace;
        /**
         * 设备类型
         */
        private String deviceType;
        /**
         * 操作系统版本
         */
        private String OSVersion;

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getRemindSpace() {
            return remindSpace;
        }

        public void setRemindSpace(String remindSpace) {
            this.remindSpace = remindSpace;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getOSVersion() {
            return OSVersion;
        }

        public void setOSVersion(String OSVersion) {
            this.OSVersion = OSVersion;
        }
    }

}
