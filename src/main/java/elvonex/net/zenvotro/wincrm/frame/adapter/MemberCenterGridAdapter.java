/*
 * Feeds a grid with one cell per MemberCenterInfo, showing that item's icon and title. Callers
 * hand in the whole list through setAdapterData. getView inflates a cell only when no recycled
 * view is offered. It keeps the two child views in a ViewHolder stored as the view's tag, so later
 * bindings skip findViewById.
 */
package elvonex.net.zenvotro.wincrm.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;

public class MemberCenterGridAdapter extends BaseAdapter {

	private List<MemberCenterInfo> memberInfos = new ArrayList<MemberCenterInfo>();
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	
	public MemberCenterGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference rather than copying it, and the list must not be null because
	 * getCount reads its size. No notifyDataSetChanged is issued here, so a grid already on screen
	 * keeps its old cells until one is triggered.
	 */
	public void setAdapterData(List<MemberCenterInfo> memberInfos) {
		this.memberInfos = memberInfos;
	}
	
	@Override
	public int getCount() {
		return memberInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return memberInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return memberInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mmbr_gride_layout,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
			viewHolder.memoText = (TextView) convertView.findViewById(R.id.memo_text);
			convertView.setTag(viewHolder);
		} else {
			// A recycled cell already carries its holder, so it is rebound in place with the item
			// at this position.
			viewHolder = (ViewHolder) convertView.getTag();

		}
		MemberCenterInfo memberInfo = memberInfos.get(position);
		viewHolder.iconView.setImageDrawable(memberInfo.getMemberItemIcon());
		viewHolder.memoText.setText(memberInfo.getMemberItemTitle());
		return convertView;
	}
	
	class ViewHolder {

		public ImageView iconView;
		public TextView memoText;
		
	}

}
