/*
 * A serializable record for one scanned beacon and the data attached to it: identity strings,
 * major/minor, the linked position, product, POI and GPS, distance and an expire time. Several
 * string fields have a getDisplay variant that substitutes "unknown" for null or empty values.
 * isRegistered decides from these fields whether the beacon has been set up.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import java.io.Serializable;

public class BeaconDevice implements Serializable {
	private static final long serialVersionUID = 3562703226699199863L;
	/**
	 * Returned by each getDisplay getter when the underlying field is null or "".
	 */
	private static final String defaultValue = "unknown";
	private String uuid;
	private String name;
	private String mac;
	private String title;
	private String message;
	private String bgmessage;
	private String treecode;
	private String imgurl;
	/**
	 * For BLE beacons, major and minor both being zero counts as unregistered in isRegistered.
	 */
	private int major;
	private int minor;
	/**
	 * Position, product, poi and gps are checked together for non-BLE beacons in isRegistered.
	 */
	private BeaconItem position;
	private BeaconItem product;
	private BeaconPoi poi;
	private Gps gps;
	
	private double distance; // 距离
	private String id; // beacon的id
	private String subId; // beacon的子id
	private boolean isBle;
	private long expireTime;

	public String getUuid() {
		return uuid;
	}
	/**
	 * Read-only substitution: the stored uuid stays null or empty, and only the returned text
	 * changes.
	 */
	public String getDisplayUuid() {
		return isEmpty(uuid) ? defaultValue : uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getName() {
		return name;
	}
	public String getDisplayName() {
		return isEmpty(name) ? defaultValue : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMac() {
		return mac;
	}
	public String getDisplayMac() {
		return isEmpty(mac) ? defaultValue : mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getTitle() {
		return title;
	}
	public String getDisplayTitle() {
		return isEmpty(title) ? defaultValue : title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public String getDisplayMessage() {
		return isEmpty(message) ? defaultValue : message;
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
	public String getDisplayBgmessage() {
		return isEmpty(bgmessage) ? defaultValue : bgmessage;
	}
	public String getTreecode() {
		return treecode;
	}
	public String getDisplayTreecode() {
		return isEmpty(treecode) ? defaultValue : treecode;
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
	public BeaconItem getPosition() {
		return position;
	}
	public void setPosition(BeaconItem position) {
		this.position = position;
	}
	public BeaconItem getProduct() {
		return product;
	}
	public void setProduct(BeaconItem product) {
		this.product = product;
	}
	public BeaconPoi getPoi() {
		return poi;
	}
	public void setPoi(BeaconPoi poi) {
		this.poi = poi;
	}
	public Gps getGps() {
		return gps;
	}
	public void setGps(Gps gps) {
		this.gps = gps;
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
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getId() {
		return id;
	}
	public String getDisplayId() {
		return isEmpty(id) ? defaultValue : id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubId() {
		return subId;
	}
	public String getDisplaySubId() {
		return isEmpty(subId) ? defaultValue : subId;
	}
	public void setSubId(String subId) {
		this.subId = subId;
	}
	public boolean isBle() {
		return isBle;
	}
	public void setBle(boolean isBle) {
		this.isBle = isBle;
	}
	/**
	 * A string of spaces counts as non-empty, so it is shown as is rather than as "unknown".
	 */
	private boolean isEmpty(String s) {
		return (s == null || s.equals(""));
	}
	/**
	 * BLE beacons count as registered unless major and minor are both 0; for example, 0 and 5 is
	 * registered. Other beacons count as registered if any of poi, gps, position or product is
	 * set.
	 */
	public boolean isRegistered(){
		boolean result = true;
		if(isBle) {
			if (major == 0 && minor == 0)
				result = false;
		} else {
			if(poi == null && gps == null && position == null && product == null)
				result = false;
		}
	
		return result;
	}
	/**
	 * Inner, not static, so creating a Gps needs a BeaconDevice instance. Serializing a Gps also
	 * writes the enclosing BeaconDevice.
	 */
	public class Gps implements Serializable{
		private  static final long serialVersionUID = -5163337581400133582L;
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		private double longitude;
		private double latitude;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
