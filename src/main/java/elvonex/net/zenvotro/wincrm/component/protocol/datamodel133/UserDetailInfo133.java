/*
 * Builds the full customer detail view from one JSON response by splitting it into sections and
 * passing each section's text to its own model class. Brand spending comes from a nested
 * "consumeByBrand" object, habits from the "habitList" array inside "consumeHabit", and cards from
 * the top-level "cardList" array, while preference, situation and promotion are single objects.
 * Every section is optional, and its field stays null when the section is absent, blank or empty.
 * All steps share one try block, so a JSONException in the outer parse stops at that point:
 * sections already read keep their values and later ones stay null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;

/**
 * 个人信息详情
 */
public class UserDetailInfo133 {
    private static final String CONSUME_BY_CURRENT_BRAND = "consumeByCurrentBrand";
    private static final String CONSUME_BY_OTHER_BRAND = "consumeByOtherBrand";
    private static final String CONSUME_HABIT_LIST = "habitList";
    private static final String PERSONAL_PREFERENCE = "personalPreference";
    private static final String PERSONAL_SITUATION = "personalSituation";
    private static final String SALES_PROMOTION = "salesPromotion";
    private static final String CONSUME_BY_BRAND = "consumeByBrand";
    private static final String CONSUME_HABIT = "consumeHabit";
    private static final String CARD_LIST = "cardList";

    /**
     * 在当前品牌的消费
     */
    private ConsumeBrand currentBrand;
    /**
     * 在其他品牌的消费情况
     */
    private ConsumeBrand otherBrand;
    /**
     * 用户消费习惯
     */
    private List<ConsumHabit> consumHabits;
    /**
     * 用户个人偏好
     */
    private PersonalPreference personalPreference;
    /**
     * 用户个人属性
     */
    private PersonalSituation personalSituation;
    /**
     * 用户优惠偏好
     */
    private SalesPromotion salesPromotion;
    /**
     * 用户会员卡信息
     */
    private List<MembershipCard> cardList;

    /**
     * The nested classes catch their own parse errors, so a malformed section yields an object
     * with null fields instead of ending this constructor. Only errors raised here, such as
     * "consumeByBrand" not being an object, skip the remaining sections.
     */
    public UserDetailInfo133(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject tmpJson;
            String tmpStr;
            if (jsonObj.has(CONSUME_BY_BRAND)) {
                // Unlike the other single sections, this one must be a JSON object; its two
                // entries are then read as strings and parsed again by ConsumeBrand.
                tmpJson = jsonObj.getJSONObject(CONSUME_BY_BRAND);
                if (tmpJson.has(CONSUME_BY_CURRENT_BRAND)) {//在当前品牌的消费情况
                    tmpStr = tmpJson
                            .getString(CONSUME_BY_CURRENT_BRAND);
                    // Blank text leaves currentBrand null instead of creating a ConsumeBrand with
                    // no fields set.
                    if (!StringUtils.isBlank(tmpStr)) {
                        currentBrand = new ConsumeBrand(tmpStr);
                    }
                }
                if (tmpJson.has(CONSUME_BY_OTHER_BRAND)) {//在其他品牌的消费情况
                    tmpStr = tmpJson
                            .getString(CONSUME_BY_OTHER_BRAND);
                    if (!StringUtils.isBlank(tmpStr)) {
                        otherBrand = new ConsumeBrand(tmpStr);
                    }
                }
            }
            if (jsonObj.has(CONSUME_HABIT)) {//用户消费习惯
                tmpJson = jsonObj.getJSONObject(CONSUME_HABIT);
                if (tmpJson.has(CONSUME_HABIT_LIST)) {
                    JSONArray jsonArr = tmpJson.getJSONArray(CONSUME_HABIT_LIST);
                    // An empty array leaves consumHabits null rather than an empty list, so
                    // callers must check for null before iterating. Example:
                    // [{"storeID":"S1"},{"storeID":"S2"}] gives a list of two ConsumHabit objects
                    // in array order.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        consumHabits = new ArrayList<ConsumHabit>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // Each element is taken as text and parsed again by ConsumHabit;
                            // unlike the single sections, elements are not checked for blankness
                            // here.
                            consumHabits.add(new ConsumHabit(jsonArr.getString(i)));
                        }
                    }
                }
            }
            if (jsonObj.has(PERSONAL_PREFERENCE)) {//用户个人偏好
                tmpStr = jsonObj.getString(PERSONAL_PREFERENCE);
                if (!StringUtils.isBlank(tmpStr)) {
                    personalPreference = new PersonalPreference(tmpStr);
                }
            }
            if (jsonObj.has(PERSONAL_SITUATION)) {//用户个人属性
                tmpStr = jsonObj.getString(PERSONAL_SITUATION);
                if (!StringUtils.isBlank(tmpStr)) {
                    personalSituation = new PersonalSituation(tmpStr);
                }
            }
            if (jsonObj.has(SALES_PROMOTION)) {//用户优惠偏好
                tmpStr = jsonObj.getString(SALES_PROMOTION);
                if (!StringUtils.isBlank(tmpStr)) {
                    salesPromotion = new SalesPromotion(tmpStr);
                }
            }
            if (jsonObj.has(CARD_LIST)) {//用户的会员卡信息
                JSONArray jsonArr = jsonObj.getJSONArray(CARD_LIST);
                if (jsonArr != null && jsonArr.length() > 0) {
                    // The habits-list rule applies here too: zero cards leaves cardList null, and
                    // each element's text goes to the MembershipCard constructor in array order.
                    cardList = new ArrayList<MembershipCard>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        cardList.add(new MembershipCard(jsonArr.getString(i)));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ConsumeBrand getCurrentBrand() {
        return currentBrand;
    }

    public void setCurrentBrand(ConsumeBrand currentBrand) {
        this.currentBrand = currentBrand;
    }

    public ConsumeBrand getOtherBrand() {
        return otherBrand;
    }

    public void setOtherBrand(ConsumeBrand otherBrand) {
        this.otherBrand = otherBrand;
    }

    public List<ConsumHabit> getConsumHabits() {
        return consumHabits;
    }

    public void setConsumHabits(List<ConsumHabit> consumHabits) {
        this.consumHabits = consumHabits;
    }

    public PersonalPreference getPersonalPreference() {
        return personalPreference;
    }

    public void setPersonalPreference(PersonalPreference personalPreference) {
        this.personalPreference = personalPreference;
    }

    public PersonalSituation getPersonalSituation() {
        return personalSituation;
    }

    public void setPersonalSituation(PersonalSituation personalSituation) {
        this.personalSituation = personalSituation;
    }

    public SalesPromotion getSalesPromotion() {
        return salesPromotion;
    }

    public void setSalesPromotion(SalesPromotion salesPromotion) {
        this.salesPromotion = salesPromotion;
    }

    public List<MembershipCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<MembershipCard> cardList) {
        this.cardList = cardList;
    }

}
