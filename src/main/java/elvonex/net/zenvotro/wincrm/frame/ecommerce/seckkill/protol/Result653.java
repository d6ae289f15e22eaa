/*
 * Result for type 653 that reads the required orderno; a missing key makes parse leave success
 * false.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import org.json.JSONObject;

/**
 * Class for processing 653 business module request .
 */
public class Result653 extends ResultBase
{
    public String orderno;
    
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        orderno = json.getString("orderno");
    }
}
