/*
 * Result for type 654 that reads the required status; a missing key makes parse leave success
 * false.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import org.json.JSONObject;

/**
 * Class for processing 654 business module request .
 */
public class Result654 extends ResultBase
{
    public String status;
    
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        status = json.getString("status");
    }
}
