/*
 * Holds one building project: a name, a poi code and an effictive flag, which callers compare by
 * string equality against OK or NOOK.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity;

import android.util.Log;

public class BuildingProject {
	public static String OK ="1";
	public static String NOOK ="0";

	public String name;
	public String poi;
	//0 not effective, 1 can be used
	public String effictive;	
	
	public void dump(){
		Log.d("Building:", "name:"+name+" poi:"+poi+" effictive:"+effictive);
	}
}
