/*
 * Plain holder for one member-center grid cell: a title string and an icon drawable, both null
 * until set and read by MemberCenterGridAdapter when binding a cell.
 */
package elvonex.net.zenvotro.wincrm.frame.adapter;

import android.graphics.drawable.Drawable;

public class MemberCenterInfo {
    private String memberItemTitle;//标题
    private Drawable memberItemIcon;  //头标
    
	public String getMemberItemTitle() {
		return memberItemTitle;
	}
	public void setMemberItemTitle(String memberItemTitle) {
		this.memberItemTitle = memberItemTitle;
	}
	public Drawable getMemberItemIcon() {
		return memberItemIcon;
	}
	public void setMemberItemIcon(Drawable memberItemIcon) {
		this.memberItemIcon = memberItemIcon;
	}
}
