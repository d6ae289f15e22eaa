/*
 * Parses the area list of a 651 response into BuildingArea objects holding their BuildingProject
 * entries, and finds an area name from a project poi.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity.BuildingArea;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity.BuildingProject;

/**
 * Class for processing building area request .
 */
public class Result651 extends ResultBase
{
    // list of building area
    public List<BuildingArea> areas = new ArrayList<BuildingArea>();

    /**
     * Clears areas first, so a reparse replaces rather than appends. A missing areas, areaname,
     * areacode, name, poi or effictive key throws, and parse then leaves success false while
     * keeping the areas read so far.
     */
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        areas.clear();
        JSONArray arr = json.getJSONArray("areas");
        for (int i = 0; i < arr.length(); i++)
        {
            BuildingArea area = new BuildingArea();

            JSONObject obj = arr.getJSONObject(i);
            area.areaName = obj.getString("areaname");
            area.areaCode = obj.getString("areacode");

            // projects is optional; without it the area keeps the project list as BuildingArea
            // creates it.
            if (obj.has("projects"))
            {
                JSONArray arrs = obj.getJSONArray("projects");
                for (int j = 0; j < arrs.length(); j++)
                {
                    JSONObject objj = arrs.getJSONObject(j);
                    BuildingProject item = new BuildingProject();
                    item.name = objj.getString("name");
                    item.poi = objj.getString("poi");
                    item.effictive = objj.getString("effictive");
                    area.projects.add(item);
                }
            }
            areas.add(area);
        }
    }

    /**
     * get area name according to area code.
     * 
     * @param areaCode
     * @return
     */
    public String getAreaNameByCode(String areaCode)
    {
        // The argument is matched against project poi values, not areaCode. For example, an area
        // "A" with a project whose poi is "x" returns "A" for "x"; with no match the result is the
        // empty string.
        String areaName = "";
        for (int i = 0; i < areas.size(); i++)
        {
            BuildingArea t = areas.get(i);
            List<BuildingProject> items = t.projects;
            for (int j = 0; j < items.size(); j++)
            {
                String poi = items.get(j).poi;
                if (!Util.isEmpty(poi) && poi.equals(areaCode))
                {
                    areaName = t.areaName;
                    return areaName;
                }
            }
        }

        return areaName;
    }
}
