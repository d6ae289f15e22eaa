/*
 * Parses a JSON object string into three descriptive fields: age bracket, family structure and
 * whether the customer is local. Each key is optional and read as a string, so isNative is text
 * rather than a boolean and callers must interpret it. A parse error is printed and swallowed, and
 * any field not yet set stays null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人属性信息 -- 年龄段， 家庭结构，本地人 
 */
public class PersonalSituation {
	private static final String AGE_STAGE = "ageStage";
	private static final String FAMILY_STRUCTURE = "familyStructure";
	private static final String IS_NATIVE = "isNative";
	
	/**
	 * 年龄段
	 */
	private String ageStage ;
	/**
	 * 家庭结构
	 */
	private String familyStructure;
	/**
	 * 是否本地人
	 */
	private String isNative;
	
	/**
	 * For {"isNative":"1"} only isNative is set, to "1", and the other two fields stay null.
	 */
	public PersonalSituation(String situation){
		try {
			JSONObject json = new JSONObject(situation);
			if (json.has(AGE_STAGE)) {
				ageStage = json.getString(AGE_STAGE);
			}
			if (json.has(FAMILY_STRUCTURE)) {
				familyStructure = json.getString(FAMILY_STRUCTURE);
			}
			if (json.has(IS_NATIVE)) {
				isNative = json.getString(IS_NATIVE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAgeStage() {
		return ageStage;
	}
	public void setAgeStage(String ageStage) {
		this.ageStage = ageStage;
	}
	public String getFamilyStructure() {
		return familyStructure;
	}
	public void setFamilyStructure(String familyStructure) {
		this.familyStructure = familyStructure;
	}
	public String getIsNative() {
		return isNative;
	}
	public void setIsNative(String isNative) {
		this.isNative = isNative;
	}
	
}
