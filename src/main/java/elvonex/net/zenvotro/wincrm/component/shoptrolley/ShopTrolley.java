/*
 * Keeps one app-wide trolley of Production entries keyed by production id. No item is removed on
 * its own: deleting it or counting it down to zero only marks it deleted, so it stays in the map
 * until clear. The totals and the no-argument getProductions look only at entries that are
 * selected and of the exchange-score type, while the two-argument getProductions filters on any
 * state and type pair. Returned lists hold the same Production objects the trolley stores, so
 * changes to them show in later totals.
 */
package elvonex.net.zenvotro.wincrm.component.shoptrolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShopTrolley {

	private static ShopTrolley sInstance = null;
	private HashMap<String, Production> mProductions;
	
	
	private ShopTrolley() {
		mProductions = new HashMap<String, Production>();
	}
	
	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static ShopTrolley getInstance() {

		if (sInstance == null) {
			sInstance = new ShopTrolley();
		}
		
		return sInstance;
	}
	
	/**
	 * A new id starts at count 1, overwriting any count the object had; a known id is reselected
	 * and raised by one, so an item counted down to 0 and marked deleted comes back as selected
	 * with count 1.
	 */
	public void addProduction(Production production) {
		if (!mProductions.containsKey(production.getProductionId())) {
			production.setProductionCount(1);
			mProductions.put(production.getProductionId(), production);
		} else {
			Production prd = mProductions.get(production.getProductionId());
			prd.setProductionState(Production.PRODUCTION_STATE_SELECT);
			prd.setProductionCount(prd.getProductionCount() + 1);
		}
	}
	
	/**
	 * At 0 or below this goes through deleteProduction, so the entry keeps its zeroed count and
	 * stays in the map.
	 */
	public void reduceProduction(String id) {
		if (mProductions.containsKey(id)) {
    		Production production = mProductions.get(id);
			production.setProductionCount(production.getProductionCount() - 1);
			if (production.getProductionCount() <= 0) {
				deleteProduction(id);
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
	
	/**
	 * Adds each qualifying entry's score once, not per unit: scores 100 and 50 with counts 3 and 1
	 * total 150.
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
	 * Unlike the score total this sums counts, so the same two entries give 4.
	 */
	public int computeProductionTotalCount() {
		int totalcount = 0;
		for (Iterator<String> iterator = mProductions.keySet().iterator(); iterator.hasNext();) {  
        	Production production = mProductions.get(iterator.next());  
        	if (production.getProductionState() == Production.PRODUCTION_STATE_SELECT
        			&& production.getProductionType() == Production.PRODUCTION_TYPE_EXCHANGE_SCORE) {
        		totalcount += production.getProductionCount();
        	}
        }  
		return totalcount;
	}
	
	public ArrayList<Production> getProductions() {
		ArrayList<Production> productions = new ArrayList<Production>();
		for (Iterator<String> iterator = mProductions.keySet().iterator(); iterator.hasNext();) {  
        	Production production = mProductions.get(iterator.next());  
        	if (production.getProductionState() == Production.PRODUCTION_STATE_SELECT
        			&& production.getProductionType() == Production.PRODUCTION_TYPE_EXCHANGE_SCORE) {
        		productions.add(production);
        	}
        }  
		return productions;
	}
	
	public ArrayList<Production> getProductions(int state, int type) {
		ArrayList<Production> productions = new ArrayList<Production>();
		for (Iterator<String> iterator = mProductions.keySet().iterator(); iterator.hasNext();) {  
        	Production production = mProductions.get(iterator.next());  
        	if (production.getProductionState() == state
        			   && production.getProductionType() == type) {
        		productions.add(production);
        	}
        }  
		return productions;
	}
	
	public void clear() {
		if (mProductions != null) {
			mProductions.clear();
		}
	}
}
