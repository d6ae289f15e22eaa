/*
 * Queries member points. Request 131 is a GET whose JSON body carries the point type, brand code,
 * mobile, card number, a date range, a detail flag, a time and a fixed page number. Values are set
 * once at construction. getRequestInfo reads them, supplying the current time when none was given,
 * and onResult ignores the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员积分查询
 *
 */
public class WinProtocol131 extends WinProtocolBase{
    public static final String POINTTYPE = "pointType";
    public static final String BRANDCODE = "brandCode";
    public static final String MOBILE = "mobile";
    public static final String CARDNO = "cardNo";
    public static final String DATEFROM = "dateFrom";
    public static final String DATETO = "dateTo";
    public static final String ISQUERYDETAIL = "isQueryDetail";
    public static final String PAGENUMBER = "pageNumber";
    public static final String TIME = "time";
    private String mIsQueryDetail;
    private String mPointType;
    private String mBrandCode;
    private String mMobile;
    private String mCardNo;
    private String mDateFrom;
    private String mDateTo;
    private String mTime;

    public WinProtocol131(Context context, boolean isQueryDetail, String pointType, String brandcode, String mobile, String cardno, String dateFrom, String dateTo, String time) {
        super(context);
        PROTOCOL_ID = 131;
        // The boolean is stored and sent as the string "1" for true and "0" for false, not as a
        // JSON boolean.
        mIsQueryDetail = isQueryDetail == true ? "1" : "0";
        this.mPointType = pointType;
        mBrandCode = brandcode;
        mMobile = mobile;
        mCardNo = cardno;
        mDateFrom = dateFrom;
        mDateTo = dateTo;
        mTime = time;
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
            mData.put(ISQUERYDETAIL, mIsQueryDetail);
            mData.put(POINTTYPE, this.mPointType);
            mData.put(BRANDCODE, this.mBrandCode);
            mData.put(MOBILE, this.mMobile);
            mData.put(CARDNO, this.mCardNo);
            mData.put(DATEFROM, this.mDateFrom);
            mData.put(DATETO, this.mDateTo);
            // A null time is replaced at each call by the current epoch milliseconds, so two calls
            // can send different times. A supplied time is sent unchanged.
            if (mTime == null) {
                mData.put(TIME, String.valueOf(System.currentTimeMillis()));
            } else {
                mData.put(TIME, mTime);
            }
            // Only page "1" is requested. No field or parameter lets a caller choose another page.
            mData.put(PAGENUMBER, "1");
        } catch (JSONException e) {
            // A JSONException is printed, and the object built so far is still returned, missing
            // any later keys.
            e.printStackTrace();
        }
        return mData.toString();
    }
}
