/*
 * Plain mutable record of ten fields, one int key and nine strings. It is filled either through
 * the all-arguments constructor or through the no-argument constructor followed by setters. No
 * field is parsed, checked or derived from another, so times stay in whatever string form the
 * caller supplies.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model;

public class Activities {
	/**
	 * Numeric key and the only primitive field, so it reads 0 rather than null when the
	 * no-argument constructor is used.
	 */
	private int id;
	private String activitieId;
	private String custid;
	/**
	 * Held as raw text, like lastUpdateTime, so any comparison or ordering of these times needs
	 * the caller to parse them first.
	 */
	private String assemblyTime;
	private String placeGroupNo;
	private String placeDescription;
	private String roadGroupNo;
	private String roadDescription;
	private String plateNumber;
	private String lastUpdateTime;

	/**
	 * Arguments map one to one onto fields in declaration order, so positional callers must keep
	 * that order exactly; nothing is checked.
	 */
	public Activities(int id, String activitieId, String custid, String assemblyTime, String placeGroupNo,
			String placeDescription, String roadGroupNo, String roadDescription, 
			String plateNumber, String lastUpdateTime) {
		super();
		this.id = id;
		this.activitieId = activitieId;
		this.custid = custid;
		this.assemblyTime = assemblyTime;
		this.placeGroupNo = placeGroupNo;
		this.placeDescription = placeDescription;
		this.roadGroupNo = roadGroupNo;
		this.roadDescription = roadDescription;
		this.plateNumber = plateNumber;
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * Leaves every string null until its setter runs.
	 */
	public Activities(){}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getActivitieId() {
		return activitieId;
	}

	public void setActivitieId(String activitieId) {
		this.activitieId = activitieId;
	}

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getAssemblyTime() {
		return assemblyTime;
	}

	public void setAssemblyTime(String assemblyTime) {
		this.assemblyTime = assemblyTime;
	}

	public String getPlaceGroupNo() {
		return placeGroupNo;
	}

	public void setPlaceGroupNo(String placeGroupNo) {
		this.placeGroupNo = placeGroupNo;
	}
	
	public String getPlaceDescription() {
		return placeDescription;
	}

	public void setPlaceDescription(String placeDescription) {
		this.placeDescription = placeDescription;
	}

	public String getRoadGroupNo() {
		return roadGroupNo;
	}

	public void setRoadGroupNo(String roadGroupNo) {
		this.roadGroupNo = roadGroupNo;
	}
	
	public String getRoadDescription() {
		return roadDescription;
	}

	public void setRoadDescription(String roadDescription) {
		this.roadDescription = roadDescription;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

}
