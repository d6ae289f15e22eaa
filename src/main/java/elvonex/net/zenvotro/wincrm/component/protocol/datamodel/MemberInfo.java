/*
 * Parses a member JSON string into a member number, status, points, a validity flag, a list of
 * Order objects and a UserInfo. The private constructor, reached only through getInstance, reads
 * each key in a fixed order. It passes the context to the Order and UserInfo factories for nested
 * data.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo {

    private String memberNo;
    private int status;
    private double validPoints;
    private boolean isValid;
    private UserInfo userInfo;

    public static MemberInfo getInstance(Context context, String jsonString) {
        return new MemberInfo(context, jsonString);
    }

    /**
     * Keys are read in this order: memberNo, status, validPoints, isValid, orders, customer. A
     * JSONException at any step is caught and printed, and the steps after it are skipped; for
     * example, an orders value that is not an array leaves userInfo null. A non-numeric status or
     * validPoints throws NumberFormatException, which is not caught.
     */
    private MemberInfo(Context context, String jsonString) {
        try {
            JSONObject jsonItem = new JSONObject(jsonString);
            if (jsonItem.has("memberNo")) {
                memberNo = jsonItem.getString("memberNo");
            }
            // An empty string maps to 0, and "3" gives 3.
            if (jsonItem.has("status")) {
            	String value = jsonItem.getString("status");
            	if(!value.equals("")){
            		 status = Integer.valueOf(value);
            	}else{
            		 status = 0;
            	}

            }
            // An empty string maps to 0, and "12.5" gives 12.5.
            if (jsonItem.has("validPoints")) {
            	String value = jsonItem.getString("validPoints");
            	if(!value.equals("")){
                    validPoints = Double.valueOf(value);
            	}else{
                    validPoints = 0;
            	}
            }
            // Boolean.valueOf returns true only for "true", ignoring case, so "1" gives false.
            if (jsonItem.has("isValid")) {
            	String value = jsonItem.getString("isValid");
            	if(!value.equals("")){
                    isValid = Boolean.valueOf(value);
            	}else{
                    isValid = false;
            	}
            }
            // Each array element is turned back into text and parsed by Order.getInstance.
            if (jsonItem.has("orders")) {
				JSONArray jsonArray = jsonItem.getJSONArray("orders");
				for (int i = 0; i < jsonArray.length(); i++) {
					Order order = Order.getInstance(context,jsonArray.get(i).toString());
					orders.add(order);
				}
            }
            // The customer value is read as an array, and its text is passed to UserInfo.
            if (jsonItem.has("customer")) {
            	this.userInfo = UserInfo.getInstance(context,jsonItem.getJSONArray("customer").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getValidPoints() {
        return validPoints;
    }

    public void setValidPoints(double validPoints) {
        this.validPoints = validPoints;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * Declared after the constructor but initialised before the constructor body runs, so the loop
     * that adds orders always finds a list.
     */
    private List<Order> orders = new ArrayList<Order>();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
