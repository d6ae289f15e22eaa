/*
 * Builds request 132, a GET whose JSON body holds the mobile, card number, brand code and the
 * current time in milliseconds, which is read at each getRequestInfo call. onResult ignores the
 * reply. getCardNo returns the card number the request was built with.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol132 extends WinProtocolBase {
    /**
     * These key constants are private, unlike in the sibling classes, so other code cannot refer
     * to the keys through this class.
     */
    private static final String CARD_NO = "cardNo";
    private static final String BRAND_CODE = "brandCode";
    private static final String MOBILE = "mobile";
    private static final String TIME = "time";
    private String mMobile;
    private String mCardNo;
    private String mBrandCode;
    public WinProtocol132(Context context , String mobile,String cardno,String brandcode) {
        super(context);
        this.mMobile = mobile;
        this.mCardNo = cardno;
        this.mBrandCode = brandcode;
        PROTOCOL_ID = 132;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {
    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            mData.put(MOBILE, this.mMobile);
            mData.put(CARD_NO, this.mCardNo);
            mData.put(BRAND_CODE, this.mBrandCode);
            // The time is sent as a string of epoch milliseconds, not as a JSON number.
            mData.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception ex) {
        }
        return mData.toString();
    }

    public String getCardNo() {
        return mCardNo;
    }

}
