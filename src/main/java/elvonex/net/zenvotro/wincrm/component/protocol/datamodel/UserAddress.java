/*
 * Holds one postal address of the user as fields named by JsonColumn keys. UserInfo keeps a list
 * of these, and its isProfileComplete looks at province, city, address1 and zip of the first entry
 * whose default flag is true. The address id has a getter but no setter, unlike the other fields.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

/**
 * 用户地址，UserInfo的"addresses"数组中的一项。
 * JSON键：addressId, provinceId, cityId, address1, zip, isDefault (true/false)。
 */
public class UserAddress {

    @JsonColumn(value = "addressId", opt = true)
    private String mAddressId;

    @JsonColumn(value = "provinceId", opt = true)
    private String mProvinceId;

    @JsonColumn(value = "cityId", opt = true)
    private String mCityId;

    @JsonColumn(value = "address1", opt = true)
    private String mAddress1;

    @JsonColumn(value = "zip", opt = true)
    private String mZip;

    /**
     * A primitive boolean, so an address never given the flag reads as false, not default.
     */
    @JsonColumn(value = "isDefault", opt = true)
    private boolean mDefault;

    public String getAddressId() {
        return mAddressId;
    }

    public String getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(String provinceId) {
        mProvinceId = provinceId;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    /**
     * UserInfo.isProfileComplete stops at the first entry where this returns true.
     */
    public boolean isDefault() {
        return mDefault;
    }

    public void setDefault(boolean isDefault) {
        mDefault = isDefault;
    }
}
