/*
 * Holds the signed-in user's profile and keeps one shared copy for the process. getInstance parses
 * the first object of a customer JSON array into a fresh shared object, or returns the current one
 * when given null. toJSON writes a user back as a one-element customer array, so the output can be
 * passed to getInstance again. isProfileComplete checks the required personal fields and the
 * default address. getInstance is synchronized on the class, but the setters are not, so the
 * shared object is changed without locking.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

/**
 * 当前用户信息。服务器回复（101/102/104/105/412）和本地 personalInfo/user_info 中都是 "customer" 数组，
 * 第一项是该用户：{customerId, mobile, password (MD5), email, gender, nickName, title, brandCode,
 * lastName, birthday (yyyyMMdd), cardNo, totalPoints (n), monthPoints (n), customerType, storeName,
 * yhdAccount, addresses: [UserAddress]}，各键均可缺省。
 */
public class UserInfo {

    /**
     * Replaced as a whole on every non-null getInstance call, so a reference taken earlier keeps
     * the old data.
     */
    private static UserInfo sInstance;

    @JsonColumn(value = "customerId", opt = true)
    private String mId;

    @JsonColumn(value = "mobile", opt = true)
    private String mMobileNum;

    @JsonColumn(value = "password", opt = true)
    private String mPassword;

    @JsonColumn(value = "email", opt = true)
    private String mEmail;

    @JsonColumn(value = "gender", opt = true)
    private String mGender;

    @JsonColumn(value = "nickName", opt = true)
    private String mNickName;

    @JsonColumn(value = "title", opt = true)
    private String mTitle;

    @JsonColumn(value = "brandCode", opt = true)
    private String mBrandCode;

    @JsonColumn(value = "lastName", opt = true)
    private String mLastName;

    @JsonColumn(value = "birthday", opt = true)
    private String mBirthay;

    @JsonColumn(value = "cardNo", opt = true)
    private String mCardNo;

    @JsonColumn(value = "totalPoints", opt = true)
    private int mTotalPoints;

    @JsonColumn(value = "monthPoints", opt = true)
    private int mMonthPoints;

    @JsonColumn(value = "customerType", opt = true)
    private String mCustomerType;

    @JsonColumn(value = "storeName", opt = true)
    private String mStoreName;

    @JsonColumn(value = "yhdAccount", opt = true)
    private String mYhdAccount;

    @JsonColumn(value = "addresses", opt = true)
    private List<UserAddress> mAddresses;

    public UserInfo() {
    }

    /**
     * 返回共享的用户对象：json（customer数组文本）不为null时用它新建并替换共享对象，
     * 为null时返回当前共享对象（没有就新建一个空的）。解析失败时字段保持为空。
     */
    public static synchronized UserInfo getInstance(Context context, String json) {
        if (json != null) {
            // The new object is created before parsing, so a failed parse still replaces the
            // shared user with an empty one; for example "not json" or "[]" both leave every
            // string field null and both point counts 0.
            sInstance = new UserInfo();
            try {
                JSONArray customers = new JSONArray(json);
                if (customers.length() > 0) {
                    // Only the first customer is read; any further entries are ignored.
                    Json.from(customers.getJSONObject(0), sInstance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sInstance == null) {
            sInstance = new UserInfo();
        }
        return sInstance;
    }

    /**
     * 转成只含该用户一项的 customer 数组。
     */
    public static JSONArray toJSON(UserInfo info) {
        JSONObject json = new JSONObject();
        try {
            // If Json.from fails partway, whatever it filled is still wrapped; the result is
            // always a one-element array.
            Json.to(info, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray().put(json);
    }

    /**
     * 姓名、称谓、生日和默认地址（省、市、街道、邮编）都填写了才算完整，邮箱可不填。
     */
    public boolean isProfileComplete() {
        // TextUtils.isEmpty treats both null and "" as missing; the email and title fields are not
        // checked.
        if (TextUtils.isEmpty(mLastName) || TextUtils.isEmpty(mGender) || TextUtils.isEmpty(mBirthay)
                || mAddresses == null) {
            return false;
        }
        // The first default address decides; with two defaults where the first lacks a zip, the
        // result is false even if the second is complete.
        for (UserAddress address : mAddresses) {
            if (address.isDefault()) {
                return !TextUtils.isEmpty(address.getProvinceId()) && !TextUtils.isEmpty(address.getCityId())
                        && !TextUtils.isEmpty(address.getAddress1()) && !TextUtils.isEmpty(address.getZip());
            }
        }
        // Reached when the list is empty or no address is marked default.
        return false;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getMobileNum() {
        return mMobileNum;
    }

    public void setMobileNum(String mobileNum) {
        mMobileNum = mobileNum;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    /**
     * Nick name and title can be set here but have no getters in this class.
     */
    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBrandCode() {
        return mBrandCode;
    }

    public void setBrandCode(String brandCode) {
        mBrandCode = brandCode;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getBirthay() {
        return mBirthay;
    }

    public void setBirthay(String birthay) {
        mBirthay = birthay;
    }

    public String getCardNo() {
        return mCardNo;
    }

    /**
     * Points are ints that read 0 until set.
     */
    public int getTotalPoints() {
        return mTotalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        mTotalPoints = totalPoints;
    }

    public int getMonthPoints() {
        return mMonthPoints;
    }

    public String getCustomerType() {
        return mCustomerType;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public String getYhdAccount() {
        return mYhdAccount;
    }

    /**
     * Returns the held list itself, which may be null when no addresses were set.
     */
    public List<UserAddress> getAddresses() {
        return mAddresses;
    }

    public void setAddresses(List<UserAddress> addresses) {
        mAddresses = addresses;
    }
}
