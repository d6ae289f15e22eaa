/*
 * Holds one coupon, either parsed from a coupon-list entry or built through setters. The string
 * constructor passes the JSON to Json.from, which fills the six fields that carry JsonColumn keys.
 * mRowId has no key, so it is set only through setRowId. Every field is a String, including expiry
 * date and status, so callers parse or compare the text themselves.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

/**
 * 一张优惠券（132回复"couponList"中的一项，也是本地优惠券表的一行）。
 * JSON键：couponId, couponNo, couponName, expireDate, status, cardNo，均可缺省。
 */
public class CouponDetail {

    /** 本地行id */
    private long mRowId;
    @JsonColumn(value = "couponId", opt = true)
    private String mCouponId;
    @JsonColumn(value = "couponNo", opt = true)
    private String mCouponNo;
    @JsonColumn(value = "couponName", opt = true)
    private String mCouponName;
    @JsonColumn(value = "expireDate", opt = true)
    private String mExpireDate;
    @JsonColumn(value = "status", opt = true)
    private String mStatus;
    @JsonColumn(value = "cardNo", opt = true)
    private String mCardNo;

    public CouponDetail() {
    }

    /**
     * 解析失败时字段保持为null。
     */
    public CouponDetail(String json) {
        try {
            // A parse failure is printed to the stack trace and swallowed, so the constructor
            // never throws and the caller gets an object whatever the input.
            Json.from(json, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local row id has a setter but no getter here.
     */
    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public void setCouponId(String couponId) {
        mCouponId = couponId;
    }

    public String getCouponNo() {
        return mCouponNo;
    }

    public void setCouponNo(String couponNo) {
        mCouponNo = couponNo;
    }

    public String getCouponName() {
        return mCouponName;
    }

    public void setCouponName(String couponName) {
        mCouponName = couponName;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        mExpireDate = expireDate;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }
}
