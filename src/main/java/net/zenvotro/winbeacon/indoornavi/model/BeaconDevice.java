package net.zenvotro.winbeacon.indoornavi.model;

/**
 * Content the server keeps for one beacon, under its key (uuid, major and minor for BLE beacons,
 * mac for classic ones; unset parts stay null and 0).
 */
public class BeaconDevice extends SimpleBeaconDevice {
    private String name;
    private String title;
    private String message;
    private String bgmessage;
    private String treecode;
    private String imgurl;
    /**
     * Seconds between two shows of the content; -1 when the server gave none.
     */
    private long interval = -1;
    /**
     * Time in ms after which the entry is no longer used; 0 for never.
     */
    private long expire;
    private BeaconPoi poi;
    private Gps gps;
    private BeaconItem position;
    private BeaconItem product;

    public BeaconDevice() {
        super(null, 0, 0, null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBgmessage() {
        return bgmessage;
    }

    public void setBgmessage(String bgmessage) {
        this.bgmessage = bgmessage;
    }

    public String getTreecode() {
        return treecode;
    }

    public void setTreecode(String treecode) {
        this.treecode = treecode;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public boolean isExpired() {
        return expire > 0 && System.currentTimeMillis() > expire;
    }

    public void setPoi(BeaconPoi poi) {
        this.poi = poi;
    }

    public void setGps(Gps gps) {
        this.gps = gps;
    }

    public void setPosition(BeaconItem position) {
        this.position = position;
    }

    public void setProduct(BeaconItem product) {
        this.product = product;
    }

    /**
     * Where the beacon is; made through its device as device.new Gps().
     */
    public class Gps {
        private double longitude;
        private double latitude;

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }
}
