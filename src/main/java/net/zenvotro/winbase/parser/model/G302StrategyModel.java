/*
 * Parses a strategy response into three groups of actions, taken from the get, action and post
 * arrays, plus an optional ws string. Each array element is serialized back to text and handed to
 * ActionItemModel.instance. The resulting action is filed in a SparseArray under its own mType, so
 * one key holds every action of that type in array order. Nothing is parsed unless
 * BaseModel.instance first matched the response type.
 */
package net.zenvotro.winbase.parser.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class G302StrategyModel extends BaseModel {

	public static final String SGET = "get";
	public static final String SACTION = "action";
	public static final String SPOST = "post";
	public static final String SWS = "ws";

	/**
	 * Keyed by each action's mType; an element without a type key lands under 0.
	 */
	public SparseArray<List<ActionItemModel>> mGetItems = new SparseArray<List<ActionItemModel>>();
	public SparseArray<List<ActionItemModel>> mActionItems = new SparseArray<List<ActionItemModel>>();
	public SparseArray<List<ActionItemModel>> mPostItems = new SparseArray<List<ActionItemModel>>();
	public String mWsUri;

	public static final String SDISTFAC = "distfac";
	public static final String STIME = "time";

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_302_STRATEGY);

		if (res != null && mType != 0) {
			try {
				JSONObject js = new JSONObject(res);
				if (js.has(SGET)) {
					JSONArray jsa = js.getJSONArray(SGET);
					ActionItemModel model = null;
					JSONObject get = null;
					List<ActionItemModel> ls = null;
					if (jsa != null && jsa.length() > 0) {
						for (int i = 0, n = jsa.length(); i < n; i++) {
							get = jsa.getJSONObject(i);
							model = new ActionItemModel();
							// ActionItemModel hashes the text it is given, so each action's hash
							// covers only this element.
							model.instance(get.toString());
							// The first action of a type creates the list, and later actions of
							// the same type append to it.
							if (mGetItems.get(model.mType) == null) {
								ls = new ArrayList<ActionItemModel>();
								ls.add(model);
								mGetItems.put(model.mType, ls);
							} else {
								ls = mGetItems.get(model.mType);
								ls.add(model);
								mGetItems.put(model.mType, ls);
							}
						}
					}
				}

				// An exception in any array stops the remaining arrays and the ws read, but
				// actions already filed stay in their maps.
				if (js.has(SACTION)) {
					JSONArray jsa = js.getJSONArray(SACTION);
					ActionItemModel model = null;
					JSONObject get = null;
					List<ActionItemModel> ls = null;
					if (jsa != null && jsa.length() > 0) {
						for (int i = 0, n = jsa.length(); i < n; i++) {
							get = jsa.getJSONObject(i);
							model = new ActionItemModel();
							model.instance(get.toString());
							if (mActionItems.get(model.mType) == null) {
								ls = new ArrayList<ActionItemModel>();
								ls.add(model);
								mActionItems.put(model.mType, ls);
							} else {
								ls = mActionItems.get(model.mType);
								ls.add(model);
								mActionItems.put(model.mType, ls);
							}
						}
					}
				}

				if (js.has(SPOST)) {
					JSONArray jsa = js.getJSONArray(SPOST);
					ActionItemModel model = null;
					JSONObject get = null;
					List<ActionItemModel> ls = null;
					if (jsa != null && jsa.length() > 0) {
						for (int i = 0, n = jsa.length(); i < n; i++) {
							get = jsa.getJSONObject(i);
							model = new ActionItemModel();
							model.instance(get.toString());
							if (mPostItems.get(model.mType) == null) {
								ls = new ArrayList<ActionItemModel>();
								ls.add(model);
								mPostItems.put(model.mType, ls);
							} else {
								ls = mPostItems.get(model.mType);
								ls.add(model);
								mPostItems.put(model.mType, ls);
							}
						}
					}
				}

				if (js.has(SWS)) {
					mWsUri = js.getString(SWS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
