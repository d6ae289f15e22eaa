/*
 * Parses one membership card entry from a JSON object string into five string fields. The
 * constructor reads each key only if present, so a missing key leaves its field null. There are
 * getters but no setters, so the values stay as parsed.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡信息（133回复"cardList"中的一项）-- 卡号，姓名，性别，生日，手机号
 */
public class MembershipCard {
	private static final String CARD_NO = "cardNo";
	private static final String NAME = "name";
	private static final String GENDER = "gender";
	private static final String BIRTHDAY = "birthday";
	private static final String MOBILE = "mobile";

	private String cardNo;
	private String name;
	private String gender;
	private String birthday;
	private String mobile;

	/**
	 * Keys are read only if present; on a JSONException the fields read so far keep their values.
	 */
	public MembershipCard(String card) {
		try {
			JSONObject json = new JSONObject(card);
			if (json.has(CARD_NO)) {
				// getString also turns a non-string value into text, so a numeric cardNo 123
				// becomes "123".
				cardNo = json.getString(CARD_NO);
			}
			if (json.has(NAME)) {
				name = json.getString(NAME);
			}
			if (json.has(GENDER)) {
				gender = json.getString(GENDER);
			}
			if (json.has(BIRTHDAY)) {
				birthday = json.getString(BIRTHDAY);
			}
			if (json.has(MOBILE)) {
				mobile = json.getString(MOBILE);
			}
		} catch (JSONException e) {
			// When the text is not a JSON object, the failure happens before any key is read, so
			// every field stays null.
			e.printStackTrace();
		}
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMobile() {
		return mobile;
	}
}
