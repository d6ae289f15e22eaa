/*
 * Holds one beacon's key fields (uuid, major, minor, MAC) and builds an instance from a JSON
 * object. A major and minor of -1 mean the device is known only by its MAC, and toString chooses
 * between the uuid form and the MAC form by those two values. parse fills a fresh instance from
 * the keys uuid, mac, major and minor.
 */
package net.zenvotro.winbeacon.indoornavi.model;

import org.json.JSONObject;

public class SimpleBeaconDevice {
    private String uuid;
    private String mac;
    private int major;
    private int minor;

    public SimpleBeaconDevice() {
        // The -1 defaults for major and minor make toString fall back to the MAC form until both
        // are set.
        this("", -1, -1, "");
    }

    public SimpleBeaconDevice(String mac) {
        this("", -1, -1, mac);
    }

    public SimpleBeaconDevice(String uuid, int major, int minor) {
        this(uuid, major, minor, "");
    }

    public SimpleBeaconDevice(String uuid, int major, int minor, String mac) {
        this.uuid = uuid;
        this.mac = mac;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Both values must differ from -1 for the uuid form. For example, major 3 with minor -1
        // still prints " mac=...".
        if (-1 != major && -1 != minor) {
            return getBT40Key();
        }
        return getBT21Key();
    }

    public String getBT40Key() {
        return " uuid=" + uuid + " major=" + major + " minor=" + minor;
    }

    public String getBT21Key() {
        return " mac=" + mac;
    }

    /**
     * Returns null if any of the uuid, mac, major or minor keys is missing, because getString
     * throws and the outer catch drops the instance. An empty-string major or minor keeps the -1
     * default, while a value that getInt cannot read becomes 0.
     */
    public static SimpleBeaconDevice parse(JSONObject obj){
        SimpleBeaconDevice beaconDevice;
        try{
            beaconDevice = new SimpleBeaconDevice();
            beaconDevice.setUuid(obj.getString("uuid"));
            beaconDevice.setMac(obj.getString("mac"));
            if (!"".equals(obj.getString("major"))){
                try{
                    beaconDevice.setMajor(obj.getInt("major"));
                }catch(Exception e){
                    e.printStackTrace();
                    // Setting 0 instead of keeping -1 means a device with an unreadable major
                    // prints in the uuid form.
                    beaconDevice.setMajor(0);
                }
            }
            if (!"".equals(obj.getString("minor"))){
                try{
                    beaconDevice.setMinor(obj.getInt("minor"));
                }catch(Exception e){
                    e.printStackTrace();
                    beaconDevice.setMinor(0);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            beaconDevice = null;
        }
        return beaconDevice;
    }
}
