/*
 * Binds prize rows. Row 0 is a header whose background is an image loaded by URL. Later rows get a
 * background and warning icon by state, and their text turns grey when the position is past
 * mCurrentItem. The first time row 0 is bound without a bitmap, getView stores the URL in mTopUrl
 * and requests it. onLoadImageComplete matches the result's file name to mTopUrl, keeps the bitmap
 * and calls notifyDataSetChanged, so row 0 is drawn again with it. setDataSource replaces the list
 * but keeps the header bitmap.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.file.FileHelper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;

public class PrizeProAdapter extends BaseAdapter implements ResourceImageLoader.ImageLoaderCallback {

	private LayoutInflater inflater;
	private Context mContext;
	private List<InfoMessageModel> list;
	private Typeface typeface;
	private int mWide;
	private int mCurrentItem;

	private ResourceImageLoader mResImgLoader;

	private Bitmap bitmap = null;
	private ViewHolder viewHolder;

	public PrizeProAdapter(Context context, List<InfoMessageModel> list, int wide, int currentItem) {
		this.list = list;
		mWide = wide;
		mCurrentItem = currentItem;
		inflater = LayoutInflater.from(context);
		mContext = context;
		// The font is created once per adapter and applied to each new row's time text in
		// setDataToViewHolder.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AovelSans.ttf");
		mResImgLoader = new ResourceImageLoader(context);
		// Registers the adapter so load results arrive in onLoadImageComplete.
		mResImgLoader.setImageLoaderCallback(this);
	}

	@Override
	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; other positions go straight to list.get.
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getmCurrentItem() {
		return mCurrentItem;
	}

	public void setmCurrentItem(int mCurrentItem) {
		this.mCurrentItem = mCurrentItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		// A view without time_textview is not reused, and a new row is inflated;
		// setDataToViewHolder also sets the viewHolder field used below.
		if (convertView == null || convertView.findViewById(R.id.time_textview) == null) {
			convertView = setDataToViewHolder();
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = viewHolder.prize_bg.getLayoutParams();
		if (position == 0){
			// Heights scale from a 640-wide design; with mWide 1080 the header is 1080*153/640 =
			// 258 and other rows are 1080*167/640 = 281 after integer division.
			params.height = mWide * 153 / 640;
		}else{
			params.height = mWide * 167 / 640;
		}
		viewHolder.prize_bg.setLayoutParams(params);
		// Rows up to and including mCurrentItem get white text, and later rows get grey.
		if (position > mCurrentItem){
			viewHolder.time_textview.setTextColor(0xff707475);
			viewHolder.content_textview.setTextColor(0xff707475);
		}else{
			viewHolder.time_textview.setTextColor(0xffffffff);
			viewHolder.content_textview.setTextColor(0xffffffff);
		}

		ResourceObjData obj = list.get(position).getResObj().getResData();
		viewHolder.time_textview.setText(obj.getDesc());
		viewHolder.content_textview.setText(obj.getLongDesc());
		viewHolder.time_textview.setVisibility(View.VISIBLE);

		// States 0 to 3 are handled; a row with any other state keeps the background and tip
		// visibility its recycled view already had.
		if (position != 0) {
			if (list.get(position).getState() == 0) {
				viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_prize_state_over);
				viewHolder.warn_tip.setVisibility(View.GONE);
			} else if (list.get(position).getState() == 1) {
				viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_prize_state_ing);
				viewHolder.warn_tip.setVisibility(View.GONE);
			} else if (list.get(position).getState() == 2) {
				viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_prize_state_not_start);
				viewHolder.warn_tip.setVisibility(View.VISIBLE);
			} else if (list.get(position).getState() == 3){
				viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_prize_state_not_start);
				viewHolder.warn_tip.setVisibility(View.GONE);
			}
		}

		// The header overrides the state styling: it takes the downloaded image as its background
		// and hides the tip and the time text.
		if (position == 0) {
			if (bitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
				viewHolder.prize_bg.setBackgroundDrawable(bd);
			} else {
				viewHolder.prize_bg.setBackgroundDrawable(null);
				// Load the top image; it is applied once onLoadImageComplete delivers it
				mTopUrl = obj.getResUrl();
				if (!TextUtils.isEmpty(mTopUrl) && bitmap == null) {
					ArrayList<String> urls = new ArrayList<>();
					urls.add(mTopUrl);
					// Requests an image as wide as the display, with a height of 0.
					ImageSize size = new ImageSize(mContext.getResources().getDisplayMetrics().widthPixels, 0);
					mResImgLoader.loadImageByUrl(urls, size, null);
				}
			}
			viewHolder.warn_tip.setVisibility(View.GONE);
			viewHolder.time_textview.setVisibility(View.GONE);
		}


		return convertView;
	}

	private View setDataToViewHolder() {
		viewHolder = new ViewHolder();
		View convertView = inflater.inflate(R.layout.wgt_ams_prize_list_layout, null);
		viewHolder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
		viewHolder.time_textview.setTypeface(typeface);
		viewHolder.time_textview.getPaint().setFakeBoldText(true);
		viewHolder.content_textview = (TextView) convertView.findViewById(R.id.content_textview);
		viewHolder.warn_tip = (ImageView) convertView.findViewById(R.id.warn_tip);
		viewHolder.prize_bg = (RelativeLayout) convertView.findViewById(R.id.prize_bg);
		convertView.setTag(viewHolder);
		return convertView;
	}

	static class ViewHolder {
		private TextView time_textview;
		private TextView content_textview;
		private ImageView  warn_tip;
		private RelativeLayout prize_bg;
	}

	/**
	 * Rebinds all rows to the new list; the header bitmap and mTopUrl are not reset.
	 */
	public void setDataSource(List<InfoMessageModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public void onLoadJobComplete(int resultcode) {
	}

	/**
	 * Set by getView before any request and read when a load result arrives.
	 */
	private String mTopUrl;

	@Override
	public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
		// Matches by file name, not by the full URI. A null image leaves bitmap null, so the next
		// bind of row 0 requests the image again.
		String loadedName = FileHelper.getNameFromUri(imageUri);
		String topName = FileHelper.getNameFromUri(mTopUrl);
		if (loadedName.equals(topName)) {
			if (loadedImage != null) {
				bitmap = loadedImage;
				notifyDataSetChanged();
			}
		}
	}
}
