package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model;

/**
 * Plain holder for one sign-in (check-in) record of a customer at a station. Every field except id
 * is kept as a String exactly as given.
 */
public class Signatures {
	private int id;
	private String signId;
	private String userid;
	private String status;
	private String stationid;
	private String date;
	private String typeid;
	private String typeneme;

	public Signatures(int id, String signId, String userid, String status, String stationid,
			String date, String typeid, String typeneme) {
		this.id = id;
		this.signId = signId;
		this.userid = userid;
		this.status = status;
		this.stationid = stationid;
		this.date = date;
		this.typeid = typeid;
		this.typeneme = typeneme;
	}

	public int getId() {
		return id;
	}

	public String getSignId() {
		return signId;
	}

	public String getUserid() {
		return userid;
	}

	public String getStatus() {
		return status;
	}

	public String getStationid() {
		return stationid;
	}

	public String getDate() {
		return date;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTypeneme() {
		return typeneme;
	}
}
