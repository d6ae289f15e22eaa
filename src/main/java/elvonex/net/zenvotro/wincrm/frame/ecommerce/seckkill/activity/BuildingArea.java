/*
 * Holds one city area and its building projects. dump logs the area and then each project, and
 * ishasEffectiveProject reports whether any project is usable.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BuildingArea {
	public String areaName;
	public String areaCode;
	public List<BuildingProject> projects =new ArrayList<BuildingProject>();
	
	public void dump(){
		Log.d("areaname:", areaName);
		Log.d("buildings Count:", ""+projects.size());
		for(BuildingProject project:projects){
			project.dump();
		}
	}
	
	/**
	 * Stops at the first project whose effictive equals OK. An empty project list returns false.
	 */
	public boolean ishasEffectiveProject(){
		boolean flag = false;
		for(int i=0;i<projects.size();i++){
			if(projects.get(i).effictive.equals(BuildingProject.OK)){
				flag= true;
				break;
			}
		}
		
		return flag;
	}
}
