/*
 * Reports which client build the app is running as by comparing the group_name string resource
 * with fixed project names. Every is-method except isResEncrypted reads the name afresh through
 * getGroupName and calls equals on the constant, so a null name gives false instead of throwing.
 * Matches are exact and case-sensitive. isPgDemo and isAmsAwards each accept two names, and every
 * other check accepts one.
 */
package elvonex.net.zenvotro.wincrm;

public class Project {
	public static final String HOMEDEMO = "homedemo";
	public static final String ELVONEX = "elvonex";
	public static final String DIHONET = "dihonet";
	public static final String MECITY = "mecity";
	public static final String SHFESTIVAL = "shfestival";
	/**
	 * The value is all lowercase audia3; only the value is compared, not the field name.
	 */
	public static final String audiA3 = "audia3";
	public static final String HERSHEYSPOLY = "hersheyspoly";
	public static final String OLAYDEMO = "olaydemo";
	public static final String VGUIDE = "vguide";
	/**
	 * One literal holding three hash-separated names; isGskDemos compares the whole string, so it
	 * matches only a group name equal to all of it, never a single listed name.
	 */
	public static final String gskdemos = "gskbible#gskbreath#gskforum#";
	public static final String herborist = "herborist";
	public static final String noodle = "noodle";
	public static final String ssnh = "ssnh";
	public static final String gskmc = "gskmc";
	public static final String starbuckstraining="starbuckstraining";
	public static final String pfizercfrc="pfizercfrc";
	public static final String dihondemo="dihondemo";
	/**
	 * Keeps its capitals, so a group name of winb2cen fails isWinB2CEn.
	 */
	public static final String winb2cen="WinB2CEn";
	public static final String hersheys = "hersheys";
	public static final String pifzervaccin = "pfizervaccin";
	public static final String PGDOLF = "pgdolf";
	public static final String pgs = "pgs";
	public static final String loreal = "loreal";
	/**
	 * Because equals needs the whole string, a pfizervaccinchangsha build answers true to
	 * isPfizerVaccinChangSha and false to isPfizerVaccin.
	 */
	public static final String PFIZERVACCIN_CHANGSHA="pfizervaccinchangsha";
	public static final String beautygenius="beautygenius";
	public static final String ams = "ams";
	public static final String amsawards = "amsawards";
	public static final String amsawardsdemo = "amsawardsdemo";
	public static final String pg2 = "pg2";

	/**
	 * Reads the resource on every call with no caching, so it needs WinCRMApp.getApplication() to
	 * return a live application.
	 */
	private static String getGroupName() {
		return WinCRMApp.getApplication().getString(R.string.group_name);
	}

	/**
	 * GroupName是否为pg2或pgs
	 * @return 能否识别
	 */
	public static boolean isPgDemo()
	{
		// Reads the resource once per candidate: a pg2 build returns after the first check, while
		// a pgs build reads it twice.
		return pg2.equals(getGroupName()) || pgs.equals(getGroupName());
	}

	public static boolean isLoreal()
	{
		return loreal.equals(getGroupName());
	}

	public static boolean isBeautyGenius(){
		return beautygenius.equals(getGroupName());
	}
	
	public static boolean isPfizerVaccin()
	{
		return pifzervaccin.equals(getGroupName());
	}
	
	public static boolean isPfizerVaccinChangSha()
	{
		return PFIZERVACCIN_CHANGSHA.equals(getGroupName());
	}

	public static boolean isAms()
	{
		return ams.equals(getGroupName());
	}

	public static boolean isAmsAwards() {
		// amsawardsdemo also counts as an awards build, while a group named ams passes isAms and
		// fails this check.
		return amsawards.equals(getGroupName()) || amsawardsdemo.equals(getGroupName());
	}

	public static boolean isPgdolf()
	{
		return PGDOLF.equals(getGroupName());
	}

	public static boolean isHersheys()
	{
		return hersheys.equals(getGroupName());
	}

    public static boolean isWinB2CEn()
    {
        return winb2cen.equals(getGroupName());
    }

	public static boolean ispfizercfrc()
	{
		return pfizercfrc.equals(getGroupName());
	}
	
	public static boolean isGskmc()
	{
		return gskmc.equals(getGroupName());
	}

	public static boolean isSsnh()
	{
		return ssnh.equals(getGroupName());
	}

	public static boolean isDihonDemo(){
		return dihondemo.equals(getGroupName());
	}

	public static boolean isStarbuckstraining(){
		return starbuckstraining.equals(getGroupName());
	}

	/**加密：需要decrypt的project
	 * @return
	 */
	public static boolean isResEncrypted(){
		// Fixed false for every group; the resource is never read.
		return false;
	}

	public static boolean isNoodle() {
		return noodle.equals(getGroupName());
	}

	public static boolean isHerborist() {
		return herborist.equals(getGroupName());
	}

	/**
	 * True only when group_name is exactly gskbible#gskbreath#gskforum# with the trailing hash.
	 */
	public static boolean isGskDemos() {
		return gskdemos.equals(getGroupName());
	}

	public static boolean isOlayDemo() {
		return OLAYDEMO.equals(getGroupName());
	}

	public static boolean isHomeDemo() {
		return HOMEDEMO.equals(getGroupName());
	}

	public static boolean isHersheyspoly() {
		return HERSHEYSPOLY.equals(getGroupName());
	}
	
	public static boolean isAudiA3(){
		return audiA3.equals(getGroupName());
	}

	public static boolean isShfestival() {
		return SHFESTIVAL.equals(getGroupName());
	}

	public static boolean isMeCity() {
		return MECITY.equals(getGroupName());
	}

	public static boolean isDihonet() {
		return DIHONET.equals(getGroupName());
	}
	
	public static boolean isElvonex() {
		return ELVONEX.equals(getGroupName());
	}

	public static boolean isVguide() {
		return VGUIDE.equals(getGroupName());
	}

}
