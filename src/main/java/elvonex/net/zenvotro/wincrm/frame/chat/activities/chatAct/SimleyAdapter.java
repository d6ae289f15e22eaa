/*
 * Adapter over SmileyParser.mSmileyTexts. Each cell shows the smiley text at its position, turned
 * into image spans by SmileyParser, so the picker shows pictures rather than codes.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

public class SimleyAdapter extends BaseAdapter {
	
	private final Context context;
	
	public SimleyAdapter(Context ctx) {
		context = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, with no parent.
		View view = LayoutInflater.from(context).inflate(R.layout.item_chat_expression_cell_layout, null);
		TextView tv_title = (TextView) view.findViewById(R.id.image);
		
		// Position indexes mSmileyTexts directly, so it must be below getCount.
		CharSequence convertContent = SmileyParser.getInstance().addSmileySpans(SmileyParser.mSmileyTexts[position]);
		
		//给表情符号设置图片
		tv_title.setText(convertContent);
		return view;
	}

	@Override
	public int getCount() {
		return SmileyParser.mSmileyTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return SmileyParser.mSmileyTexts[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

}
