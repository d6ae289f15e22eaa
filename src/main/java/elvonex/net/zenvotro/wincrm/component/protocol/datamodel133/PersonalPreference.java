/*
 * Parses a customer's preference JSON into flat string fields plus one nested OftenBuySize. The
 * constructor reads five plain keys directly, then passes the "oftenBuySize" value as text to
 * OftenBuySize, which parses it a second time. Every key is optional, and a missing one leaves its
 * field null. A JSONException in the outer parse is printed and swallowed, so fields read before
 * the failure keep their values and later ones stay null. UserDetailInfo133 builds this object
 * from its "personalPreference" value.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;

/**
 * 用户个人偏好
 */
public class PersonalPreference {
    private static final String OFTEN_BUY_COLOR = "oftenBuyColor";
    private static final String OFTEN_BUY_PRODUCT_TYPE = "oftenBuyProductType";
    private static final String OFTEN_BUY_SIZE = "oftenBuySize";
    private static final String ACCESSORY_TYPE_HABIT = "accessoryTypeHabit";
    private static final String LAST_SERVICE_CLIENT = "lastServiceClient";
    private static final String LAST_SERVICE_NAME = "lastServiceName";
    /**
     * 常购颜色
     */
    private String oftenBuyColor;
    /**
     * 常购产品类型
     */
    private String oftenBuyProductType;
    /**
     * 常购大小码
     */
    private OftenBuySize oftenBuySize;
    /**
     * 饰品习惯
     */
    private String accessoryTypeHabit;
    /**
     * 最近服务人员
     */
    private String lastServiceName;
    /**
     * 最近服务员的顾客
     */
    private String lastServiceClient;

    /**
     * The nested size object is read last, so a failure there leaves the five string fields that
     * were already assigned in place.
     */
    public PersonalPreference(String perference) {
        try {
            JSONObject json = new JSONObject(perference);
            if (json.has(OFTEN_BUY_COLOR)) {
                oftenBuyColor = json.getString(OFTEN_BUY_COLOR);
            }
            if (json.has(OFTEN_BUY_PRODUCT_TYPE)) {
                oftenBuyProductType = json.getString(OFTEN_BUY_PRODUCT_TYPE);
            }
            if (json.has(ACCESSORY_TYPE_HABIT)) {
                accessoryTypeHabit = json.getString(ACCESSORY_TYPE_HABIT);
            }
            if (json.has(LAST_SERVICE_CLIENT)) {
                lastServiceClient = json.getString(LAST_SERVICE_CLIENT);
            }
            if (json.has(LAST_SERVICE_NAME)) {
                lastServiceName = json.getString(LAST_SERVICE_NAME);
            }
            if (json.has(OFTEN_BUY_SIZE)) {
                // This local variable shadows the field, which is why the assignment below uses
                // this.oftenBuySize.
                String oftenBuySize = json.getString(OFTEN_BUY_SIZE);
                // A value that StringUtils.isBlank reports as blank leaves the field null instead
                // of creating an OftenBuySize. Malformed text that is not blank still yields an
                // instance with null fields, because OftenBuySize catches its own JSONException.
                if (!StringUtils.isBlank(oftenBuySize)) {
                    this.oftenBuySize = new OftenBuySize(oftenBuySize);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOftenBuyColor() {
        return oftenBuyColor;
    }

    public void setOftenBuyColor(String oftenBuyColor) {
        this.oftenBuyColor = oftenBuyColor;
    }

    public String getOftenBuyProductType() {
        return oftenBuyProductType;
    }

    public void setOftenBuyProductType(String oftenBuyProductType) {
        this.oftenBuyProductType = oftenBuyProductType;
    }

    public String getAccessoryTypeHabit() {
        return accessoryTypeHabit;
    }

    public void setAccessoryTypeHabit(String accessoryTypeHabit) {
        this.accessoryTypeHabit = accessoryTypeHabit;
    }

    public String getLastServiceClient() {
        return lastServiceClient;
    }

    public void setLastServiceClient(String lastServiceClient) {
        this.lastServiceClient = lastServiceClient;
    }

    public String getLastServiceName() {
        return lastServiceName;
    }

    public void setLastServiceName(String lastServiceName) {
        this.lastServiceName = lastServiceName;
    }

    public OftenBuySize getOftenBuySize() {
        return oftenBuySize;
    }

    public void setOftenBuySize(OftenBuySize oftenBuySize) {
        this.oftenBuySize = oftenBuySize;
    }

}
