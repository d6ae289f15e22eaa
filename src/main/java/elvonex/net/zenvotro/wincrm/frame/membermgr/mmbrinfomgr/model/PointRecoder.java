/*
 * Holds four strings and an Android Bitmap icon, reachable both directly as public fields and
 * through getter and setter pairs; the setters do nothing beyond assignment.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model;

import android.graphics.Bitmap;

public class PointRecoder {
	public String mCatagery;  
	public String mNeedPoint;
	public String mTime;
	/**
	 * The Bitmap is stored by reference, so whoever set it still shares the same pixel data.
	 */
	public Bitmap mIcon;
	public String mStatus;
	
	public String getmCatagery() {
		return mCatagery;
	}
	public void setmCatagery(String mCatagery) {
		this.mCatagery = mCatagery;
	}
	
	public String getmNeedPoint() {
		return mNeedPoint;
	}
	public void setmNeedPoint(String mNeedPoint) {
		this.mNeedPoint = mNeedPoint;
	}
	public String getmTime() {
		return mTime;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	public Bitmap getmIcon() {
		return mIcon;
	}
	public void setmIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}
	public String getmStatus() {
		return mStatus;
	}
	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}
}
