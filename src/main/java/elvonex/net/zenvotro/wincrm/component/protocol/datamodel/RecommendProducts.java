/*
 * Parses a JSON response whose items array lists recommended products, turning each element into a
 * Product that keeps three strings: resource name, sub-URL and tree code. The outer constructor
 * builds the whole list up front. getProducts returns that same list object, so changes made by
 * one caller are seen by later callers.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProducts {
	private static final String ITEMS = "items";
	
	private ArrayList<Product> mProducts = new ArrayList<Product>();
	
	/**
	 * Any JSONException is logged and not rethrown. Products added before it remain, and an absent
	 * "items" key gives an empty list.
	 */
	public RecommendProducts(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if(obj.has(ITEMS)) {
				JSONArray itemsArray = obj.getJSONArray(ITEMS);
				for(int i = 0; i < itemsArray.length(); i++) {
					// The cast requires every element to be a JSON object; any other element
					// throws ClassCastException, which the JSONException catch does not handle.
					Product resObj = new Product((JSONObject) itemsArray.get(i));
					mProducts.add(resObj);
				}
			}
		} catch (JSONException e) {
			Log.e("RecommendProducts", "Failed to parse recommended products", e);
		}
	}
	
	public ArrayList<Product> getProducts() {
		return mProducts;
	}
	
	public class Product {
		private static final String RES_SUB_RUL = "resuburl";
		private static final String RES_NAME = "resname";
		private static final String TREECODE = "treecode";
		private String mResSubUrl;
		private String mResName;
		private String mTreecode;
		private Bitmap mBitmap;
		
		/**
		 * Keys absent from the object leave the matching field null; a JSONException is ignored
		 * without any log.
		 */
		public Product(JSONObject obj) {
			
			try {
				if(obj.has(RES_SUB_RUL))
					this.mResSubUrl = obj.getString(RES_SUB_RUL);
				
				if(obj.has(RES_NAME))
					this.mResName = obj.getString(RES_NAME);
				
				if(obj.has(TREECODE))
					this.mTreecode = obj.getString(TREECODE);

			} catch (JSONException e) {
			}
				
			
		}
			
		public String getResName() {
			return mResName;
		}
		
		public String getResSubUrl() {
			return mResSubUrl;
		}
			
		public Bitmap getBitmap() {
			return mBitmap;
		}
			
		public String getTreeCode() {
			return mTreecode;
		}
	}
}
