/*
 * Mutable data holder for a schedule entry: an int id and eighteen strings, set together through
 * the nineteen-argument constructor or one by one through setters. Every value, times included, is
 * kept as unparsed text. No getter derives or checks anything, so any field may be null when the
 * object is built with the empty constructor.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model;

public class Schedule {
	/**
	 * Only primitive field; it stays 0 until set when the empty constructor is used.
	 */
	private int id;
	private String journeyid;
	private String userid;
	/**
	 * Time-like fields such as this one, hotelstartuptime, lastupdatetime and departureTime are
	 * plain strings, so ordering or arithmetic on them needs the caller to parse them in a format
	 * this class does not fix.
	 */
	private String reachtime;
	private String reachairlinenumber;
	/**
	 * hotelid and hotelname are independent strings; nothing here keeps them consistent with each
	 * other.
	 */
	private String hotelid;
	private String hotelname;
	private String hoteladdress;
	private String hotelstartuptime;
	private String hotelstartuppoint;
	private String startupairlinenumber;
	private String arrivalAddress;
	private String airportPickUpInfo;
	private String airportOffInfo;
	private String lastupdatetime;
	/**
	 * The getter and setter names repeat this spelling exactly, so any caller of
	 * getHoteFreeServvice or setHoteFreeServvice depends on it staying unchanged.
	 */
	private String hoteFreeServvice;
	private String hoteDinerService;
	private String contact;
	private String departureTime;
	
	/**
	 * Leaves all eighteen strings null and id at 0.
	 */
	public Schedule(){
		
	}
	/**
	 * Parameters map to fields in declaration order, with departureTime last. Eighteen of the
	 * nineteen arguments are strings, so a misplaced value still compiles; callers must follow
	 * this exact order.
	 */
	public Schedule(int id, String journeyid, String userid, String reachtime,
			String reachairlinenumber, String hotelid, String hotelname,
			String hoteladdress, String hotelstartuptime,
			String hotelstartuppoint, String startupairlinenumber,
			String arrivalAddress, String airportPickUpInfo,
			String airportOffInfo, String lastupdatetime,
			String hoteFreeServvice, String hoteDinerService, String contact,
			String departureTime) {
		super();
		this.id = id;
		this.journeyid = journeyid;
		this.userid = userid;
		this.reachtime = reachtime;
		this.reachairlinenumber = reachairlinenumber;
		this.hotelid = hotelid;
		this.hotelname = hotelname;
		this.hoteladdress = hoteladdress;
		this.hotelstartuptime = hotelstartuptime;
		this.hotelstartuppoint = hotelstartuppoint;
		this.startupairlinenumber = startupairlinenumber;
		this.arrivalAddress = arrivalAddress;
		this.airportPickUpInfo = airportPickUpInfo;
		this.airportOffInfo = airportOffInfo;
		this.lastupdatetime = lastupdatetime;
		this.hoteFreeServvice = hoteFreeServvice;
		this.hoteDinerService = hoteDinerService;
		this.contact = contact;
		this.departureTime=departureTime;
	}

	public int getId() {
		return id;
	}
	/**
	 * Overwrites the key with no check against other instances.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getJourneyid() {
		return journeyid;
	}
	public void setJourneyid(String journeyid) {
		this.journeyid = journeyid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getReachtime() {
		return reachtime;
	}
	public void setReachtime(String reachtime) {
		this.reachtime = reachtime;
	}
	public String getReachairlinenumber() {
		return reachairlinenumber;
	}
	public void setReachairlinenumber(String reachairlinenumber) {
		this.reachairlinenumber = reachairlinenumber;
	}
	public String getHotelid() {
		return hotelid;
	}
	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}
	public String getHotelname() {
		return hotelname;
	}
	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}
	public String getHoteladdress() {
		return hoteladdress;
	}
	public void setHoteladdress(String hoteladdress) {
		this.hoteladdress = hoteladdress;
	}
	public String getHotelstartuptime() {
		return hotelstartuptime;
	}
	public void setHotelstartuptime(String hotelstartuptime) {
		this.hotelstartuptime = hotelstartuptime;
	}
	public String getHotelstartuppoint() {
		return hotelstartuppoint;
	}
	public void setHotelstartuppoint(String hotelstartuppoint) {
		this.hotelstartuppoint = hotelstartuppoint;
	}
	public String getStartupairlinenumber() {
		return startupairlinenumber;
	}
	public void setStartupairlinenumber(String startupairlinenumber) {
		this.startupairlinenumber = startupairlinenumber;
	}
	public String getArrivalAddress() {
		return arrivalAddress;
	}
	public void setArrivalAddress(String arrivalAddress) {
		this.arrivalAddress = arrivalAddress;
	}
	public String getAirportPickUpInfo() {
		return airportPickUpInfo;
	}
	public void setAirportPickUpInfo(String airportPickUpInfo) {
		this.airportPickUpInfo = airportPickUpInfo;
	}
	public String getAirportOffInfo() {
		return airportOffInfo;
	}
	public void setAirportOffInfo(String airportOffInfo) {
		this.airportOffInfo = airportOffInfo;
	}
	public String getLastupdatetime() {
		return lastupdatetime;
	}
	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
	public String getHoteFreeServvice() {
		return hoteFreeServvice;
	}
	public void setHoteFreeServvice(String hoteFreeServvice) {
		this.hoteFreeServvice = hoteFreeServvice;
	}
	public String getHoteDinerService() {
		return hoteDinerService;
	}
	public void setHoteDinerService(String hoteDinerService) {
		this.hoteDinerService = hoteDinerService;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	
	
}
