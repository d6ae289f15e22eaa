/*
 * Fetches a list of download entries from the box and keeps each accepted entry twice: as raw JSON
 * text and as a G398DownloadModel built from that text. onResult reads the "398s" array inside the
 * "content" object. An entry whose "category" is "resource" is skipped while the BOX_RESOURCE_FLAG
 * property is "0", which is also its default. clearData does nothing, so both lists keep growing
 * across repeated requests on the same instance, and an entry received again is added again.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.property.WinProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Box11398Protocol extends BoxProtocolBase
{
    public static final String SCONTENT = "content";

    public static final String S398S = "398s";

    private List<G398DownloadModel> mG398Models = new ArrayList<G398DownloadModel>();
    private List<String> mG398Strings = new ArrayList<String>();

    public Box11398Protocol(Context context)
    {
        super(context);
    }

    @Override
    public void clearData()
    {
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11398_BOX;
    }

    @Override
    public String getRequestInfo()
    {
        return null;
    }

    @Override
    public int getRequestType()
    {
        return GET;
    }

    @Override
    public byte[] getFile()
    {
        return null;
    }

    @Override
    public void onResult(int type, int error, String rsp)
    {
        if (rsp == null || error != RESULT_OK)
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(rsp);
            JSONObject js = null;
            JSONArray jsa = null;
            G398DownloadModel model = null;
            JSONObject jsItem = null;
            if (json.has(SCONTENT))
            {
                js = json.getJSONObject(SCONTENT);
                if (js.has(S398S))
                {
                    jsa = js.getJSONArray(S398S);
                    // getJSONArray throws rather than returning null, so only the length test
                    // matters here, and an empty array adds nothing.
                    if (jsa != null && jsa.length() > 0)
                    {
                        int n = jsa.length();
                        for (int i = 0; i < n; i++)
                        {
                            jsItem = jsa.getJSONObject(i);
                            //BOX_RESOURCE_FLAG 为 "0" 时跳过资源类条目
                            if(jsItem.has("category"))
                            {
                                String category = jsItem.getString("category");
                                // The property is read once per entry, with "0" when unset. For
                                // example, category "resource" with the flag unset is skipped,
                                // while flag "1" keeps the entry. Entries without "category" are
                                // always kept.
                                String boxResFlag = WinProperty.getInstance().getParameter("BOX_RESOURCE_FLAG", "0");
                                if("resource".equals(category)
                                        && "0".equals(boxResFlag))
                                {
                                    continue;
                                }
                            }
                            
                            // For each kept entry, the text is added first and the model second.
                            mG398Strings.add(jsItem.toString());

                            model = new G398DownloadModel();
                            model.instance(jsItem.toString());
                            mG398Models.add(model);
                        }
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so callers also see entries added by later replies.
     */
    public List<G398DownloadModel> getDownloadModels()
    {
        return mG398Models;
    }

    public List<String> getDownloadStrings()
    {
        return mG398Strings;
    }
}
