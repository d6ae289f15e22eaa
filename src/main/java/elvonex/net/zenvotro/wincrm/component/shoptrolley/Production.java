/*
 * Carries the data and the mutable count, type and state of one item that Combo and ShopTrolley
 * key by its id and mark through their select, unselect and delete calls. A new item starts as the
 * exchange-score type in the selected state with count 0, so it counts toward score totals until a
 * caller changes either field.
 */
package elvonex.net.zenvotro.wincrm.component.shoptrolley;

import android.graphics.Bitmap;

public class Production {
	
	public static final int PRODUCTION_TYPE_BUY = 0;
	public static final int PRODUCTION_TYPE_EXCHANGE_SCORE = 1;
	public static final int PRODUCTION_TYPE_FREE_TRY = 2;
	
	public static final int PRODUCTION_STATE_SELECT = 10;
	public static final int PRODUCTION_STATE_UNSELECT = 11;
	public static final int PRODUCTION_STATE_DELETED = 12;

	private String mComboId;
	
	private String mId;
	private String mName;
	private Bitmap mImage;
	private float mDiscount;
	private float mUnitPrice;
	private int mScore;
	
	private int mCount;
	private int mType;
	private int mState;

	public Production(String id) {
		
		mId = id;
		mType = PRODUCTION_TYPE_EXCHANGE_SCORE;
		mState = PRODUCTION_STATE_SELECT;
	}
	
	public String getProductionId() {
		return mId;
	}

	public void setComboId(String comboid) {
		mComboId = comboid;
	}
	
	public String getComboId() {
		return mComboId;
	}
	
	public void setProductionImage(Bitmap bmp) {
		mImage = bmp;
	}
	
	public Bitmap getProductionImage() {
		return mImage;
	}
	
	public void setProductionDiscount(float discount) {
		mDiscount = discount;
	}
	
	public float getProductionDiscount() {
		return mDiscount;
	}
	
	public void setProductionCount(int count) {
		mCount = count;
	}
	
	public int getProductionCount() {
		return mCount;
	}
	
	/**
	 * Stores any int; only values equal to the type codes above match the filters in Combo and
	 * ShopTrolley.
	 */
	public void setProductionType(int type) {
		mType = type;
	}
	
	public int getProductionType() {
		return mType;
	}
	
	public void setProductionName(String name) {
		mName = name;
	}
	
	public String getProductionName() {
		return mName;
	}
	
	/**
	 * Values above 3800 are reduced by 3800 before storing: 4000 becomes 200, while 3800 itself
	 * and anything lower is kept as given.
	 */
	public void setProductionScore(int score) {
		if (score > 3800)
			mScore = score - 3800;
		else
			mScore = score;
	}
	
	public int getProductionScore() {
		return mScore;
	}
	
	public void setProductionUnitPrice( float price) {
		mUnitPrice = price;
	}
	
	public float getProductionUnitPrice() {
		return mUnitPrice;
	}
	
	public int getProductionState() {
		return mState;
	}
	
	public void setProductionState(int state) {
		mState = state;
	}

}
