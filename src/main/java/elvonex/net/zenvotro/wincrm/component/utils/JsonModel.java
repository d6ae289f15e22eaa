/*
 * Serializable base whose instances fill their own fields from a JSON string and export themselves
 * through the Json helper. Failures are printed, and toJson then returns null.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import java.io.Serializable;

/**
 * json对象类
 */
public class JsonModel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public void fromJson(String js){
		try {
			Json.from(js, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toJson(){
		String json = null;
		try {
			json = Json.to(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
}
