/*
 * Requests product details for one barcode: getRequestInfo sends {"barcode": value} by POST, and
 * onResult hands a successful response body to the inner ProductModel, which turns each entry of
 * its "items" array into a P439ProductInfo. getResourceObjects then returns that list. Set the
 * barcode through the constructor or setBarcode before the request body is built, and read the
 * list only after onResult has run; until then it is an empty list. A response with a nonzero
 * error leaves the previous list in place.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.BaseModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.P439ProductInfo;

public class WinProtocol439 extends WinProtocolBase
{

    /**
     * JSON keys: SBARCODE is the only one written to the request, and the others are read from the
     * response.
     */
    private static final String SBARCODE = "barcode";

    private static final String TREECODE = "treecode";

    private static final String RESNAME = "resname";

    private static final String SERIAL = "serial";

    private static final String RESDESC = "resdesc";

    private static final String RESURL = "resurl";

    private static final String RESSUBURL = "ressuburl";

    private static final String CATEGORY = "category";

    private static final String SERIALDESC = "serialdesc";

    private static final String PROCODE = "prodcode";

    private static final String SAPCODE = "sapcode";

    private static final String GUIDEURL = "guideurl";

    private static final String SPEC = "spec";

    private static final String PRICE = "price";

    private static final String GUIDE = "guide";

    private static final String MIX = "mix";

    private static final String RESLONGDESC = "reslongdesc";

    private static final String TMALLURL = "tmallurl";

    private static final String SITEMS = "items";

    private String mBarcode;

    /**
     * Starts as an empty list, and onResult only ever replaces it with the non-null list from
     * getProductInfos, so getResourceObjects never returns null. Each successful response replaces
     * the whole list rather than appending to it.
     */
    private List<P439ProductInfo> mProds = new ArrayList<P439ProductInfo>();

    public WinProtocol439(Context ctx,String barcode) 
    {
        super(ctx);
        mBarcode = barcode;
        PROTOCOL_ID = 439;
    }

    @Override
    public void onResult(int reqCode, Response rsp, String actionName)
    {
        if (rsp.mError == 0) 
        {
            ProductModel m = new ProductModel();
            m.instance(rsp.mContent, 439);
            // getProductInfos never returns null: a body without "items", or one whose parse was
            // skipped, yields a new empty list here.
            mProds = m.getProductInfos();
        }
    }

    @Override
    public int getProtocalType()
    {
        return POST;
    }

    @Override
    public String getRequestInfo()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // A null barcode makes put drop the key instead of throwing, so the body becomes "{}".
            jo.put(SBARCODE, mBarcode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Parses a product-list response; mProductInfos stays null until a body containing "items" is
     * seen.
     */
    private class ProductModel extends BaseModel
    {

        public ArrayList<P439ProductInfo> mProductInfos;

        @Override
        public void instance(String content, int type)
        {
            super.instance(content, type);
            // Parsing needs non-null content and a nonzero mType, a field inherited from BaseModel
            // and read only after super.instance has run; if either check fails, nothing is
            // parsed.
            if (content != null && 0 != mType)
            {
                try
                {
                    JSONObject jo = new JSONObject(content);

                    if (jo.has(SITEMS))
                    {
                        // The list is created before the loop, so if a later entry throws (for
                        // example, an array element that is not an object), the items added so far
                        // are kept and the rest are dropped.
                        mProductInfos = new ArrayList<P439ProductInfo>();
                        JSONArray jap = jo.getJSONArray(SITEMS);
                        for (int i = 0; i < jap.length(); i++)
                        {
                            JSONObject child = jap.getJSONObject(i);
                            P439ProductInfo pro = new P439ProductInfo();
                            // Every key is optional: a missing key leaves that P439ProductInfo
                            // field at whatever the class initialises it to. The key "prodcode"
                            // fills mProdcode and "treecode" fills mTreenCode.
                            if (child.has(TREECODE))
                            {
                                pro.mTreenCode = child.getString(TREECODE);
                            }
                            if (child.has(RESNAME))
                            {
                                pro.mResname = child.getString(RESNAME);
                            }
                            if (child.has(RESDESC))
                            {
                                pro.mResdesc = child.getString(RESDESC);
                            }
                            if (child.has(RESURL))
                            {
                                pro.mResurl = child.getString(RESURL);
                            }
                            if (child.has(RESSUBURL))
                            {
                                pro.mResSuburl = child.getString(RESSUBURL);
                            }
                            if (child.has(CATEGORY))
                            {
                                pro.mCategory = child.getString(CATEGORY);
                            }
                            if (child.has(SERIAL))
                            {
                                pro.mSerial = child.getString(SERIAL);
                            }
                            if (child.has(SERIALDESC))
                            {
                                pro.mSerialDesc = child.getString(SERIALDESC);
                            }
                            if (child.has(PROCODE))
                            {
                                pro.mProdcode = child.getString(PROCODE);
                            }
                            if (child.has(SAPCODE))
                            {
                                pro.mSapcode = child.getString(SAPCODE);
                            }
                            if (child.has(GUIDEURL))
                            {
                                pro.mGuideurl = child.getString(GUIDEURL);
                            }
                            if (child.has(SPEC))
                            {
                                pro.mSpec = child.getString(SPEC);
                            }
                            if (child.has(PRICE))
                            {
                                pro.mPrice = child.getString(PRICE);
                            }
                            if (child.has(GUIDE))
                            {
                                pro.mGuide = child.getString(GUIDE);
                            }
                            if (child.has(MIX))
                            {
                                pro.mMix = child.getString(MIX);
                            }
                            if (child.has(RESLONGDESC))
                            {
                                pro.mResLongdesc = child.getString(RESLONGDESC);
                            }
                            if (child.has(TMALLURL))
                            {
                                pro.mTmallurl = child.getString(TMALLURL);
                            }
                            // Entries are added in array order, so the list keeps the server's
                            // ordering; duplicates are not filtered.
                            mProductInfos.add(pro);
                        }
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }

        public ArrayList<P439ProductInfo> getProductInfos()
        {
            // Creating the list lazily covers both a skipped parse and a body without "items", so
            // callers get an empty list instead of null.
            if (mProductInfos == null)
            {
                mProductInfos = new ArrayList<P439ProductInfo>();
            }
            return mProductInfos;
        }

    }

    /**
     * Returns the field itself, not a copy; it is replaced on each successful response.
     */
    public List<P439ProductInfo> getResourceObjects()
    {
        return mProds;
    }

    /**
     * Changing the barcode affects only request bodies built afterwards; it does not clear
     * products from an earlier response.
     */
    public void setBarcode(String barcode)
    {
        mBarcode = barcode;
    }
}
