/*
 * Groups Production entries under one id and title, keyed by production id, so adding a known id
 * raises that entry's count instead of storing a second object. The select, unselect and delete
 * calls only change an entry's state, while reduceProduction is the one method that takes an entry
 * out of the map.
 */
package elvonex.net.zenvotro.wincrm.component.shoptrolley;

import java.util.HashMap;
import java.util.Iterator;

public class Combo {
	
	String mId;
	private String mTitle;
	private HashMap<String, Production> mProductions;
	
	public Combo(String id) {
		mId = id;
		mProductions = new HashMap<String, Production>();
	}
	
	public Combo(String id, String title) {
		mId = id;
		mTitle = title;
		mProductions = new HashMap<String, Production>();
	}
	
	public String getComboTitle() {
		return mTitle;
	}
	
	public boolean containProduction(String id) {
		if (mProductions != null && mProductions.containsKey(id)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sums one score per entry, not score times count, over entries that are both selected and of
	 * the exchange-score type: entries scored 100 and 50 with counts 3 and 1 give 150.
	 */
	public int computeProductionTotalScore() {
		int totalscore = 0;
		for (Iterator<String> iterator = mProductions.keySet().iterator(); iterator.hasNext();) {  
        	Production production = mProductions.get(iterator.next());  
        	if (production.getProductionState() == Production.PRODUCTION_STATE_SELECT
        			&& production.getProductionType() == Production.PRODUCTION_TYPE_EXCHANGE_SCORE) {
        		totalscore += production.getProductionScore();
        	}
        }  
		return totalscore;
	}
	
	/**
	 * A new id keeps whatever count the passed Production already carries, unlike ShopTrolley,
	 * which resets it to 1.
	 */
	public void addProduction(Production production) {
		if (!mProductions.containsKey(production.getProductionId())) {
			mProductions.put(production.getProductionId(), production);
		} else {
			Production prd = mProductions.get(production.getProductionId());
			prd.setProductionCount(prd.getProductionCount() + 1);
		}
	}
	
	/**
	 * An entry at count 1 drops to 0 and leaves the map; unknown ids are ignored.
	 */
	public void reduceProduction(String id) {
		if (mProductions.containsKey(id)) {
    		Production production = mProductions.get(id);
			production.setProductionCount(production.getProductionCount() - 1);
			if (production.getProductionCount() <= 0) {
				mProductions.remove(id);
			}
    	}
	}
	
	public void selectProduction(String id) {
		if (mProductions.containsKey(id)) {
			Production production = mProductions.get(id);
			production.setProductionState(Production.PRODUCTION_STATE_SELECT);
    	}
	}
	
	public void unselectProduction(String id) {
		if (mProductions.containsKey(id)) {
			Production production = mProductions.get(id);
			production.setProductionState(Production.PRODUCTION_STATE_UNSELECT);
    	}
	}
	
	public void deleteProduction(String id) {
		if (mProductions.containsKey(id)) {
			Production production = mProductions.get(id);
			production.setProductionState(Production.PRODUCTION_STATE_DELETED);
    	}
	}
	
	public void clear() {
		if (mProductions != null) {
			mProductions.clear();
		}
	}

}
