/*
 * Shows a list of treasure-hunt categories, one row per child of the resource object. Each row has
 * a name, an image and up to three medal icons, and a footer row at the end opens a dialog. Each
 * category's guide text is parsed as JSON listing beacons. The number of beacons sets how many
 * medal slots appear, and the number marked pressed in IndoorNaviShowManager sets how many are
 * lit. ifCanExchange records whether every category is complete and picks the dialog's background.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbeacon.indoornavi.IndoorNaviShowManager;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_1000_HuntingTreasure extends ResourceDownloaderBaseFVViewv
		implements AdapterView.OnItemClickListener, ViewCreator.ViewDataLoader {
	/**
	 * One model per child of mResObj, in the same order, so a list position indexes both.
	 */
	private List<InfoMessageModel> msgModels;
	private ListView mListView;
	private MyAdapter adapter;
	private View view;
	private ViewCreator mViewCreateor;
	/**
	 * Cleared as soon as any row has no guide or an unpressed beacon. It is set back to true at the
	 * start of each check, so every reload recomputes it.
	 */
	private boolean ifCanExchange = true;
	private WarnDialog warn_dialog;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		view = mInflater.inflate(R.layout.acvt_cmmn_fv_1000_list_layout, null);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
		mListView = (ListView) view.findViewById(R.id.list);
		view.setBackgroundResource(R.drawable.bg_ams_hunting_medal);
		adapter = new MyAdapter();
		// Built from whatever mResObj holds at this point; onResourceDownloadSuccess rebuilds the
		// list after the download.
		msgModels = getListFromResObj(mResObj);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		judgeNeedLightSum();
	}

	@Override
	public View getLayoutView() {
		return view;
	}

	@Override
	public void updateCurrentView() {

	}

	public class MyAdapter extends BaseAdapter {
		private ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cleared because the holder is a shared field that setImgToImageView reads for this
			// position.
			viewHolder = null;
			View v = null;
			if (position < msgModels.size()) {
				// A recycled footer view has no medal_one, so it cannot serve as a medal row and a
				// fresh row is inflated instead.
				if (convertView == null
						|| convertView.findViewById(R.id.medal_one) == null) {
					v = setDataToViewHolder(position);

				} else {
					v = convertView;
					viewHolder = (ViewHolder) v.getTag();
				}

				setImgToImageView(position);
			} else if (position == msgModels.size() && msgModels.size() != 0) {

				v = mInflater.inflate(R.layout.item_ams_sign_textview, null);
			}
			return v;
		}

		private void setImgToImageView(int pos) {
			viewHolder.tv_cat_type.setText(msgModels.get(pos)
					.getResObj().getResData().getName());
			// All three slots are hidden first because a recycled row may still show icons from
			// another category.
			viewHolder.medal_one.setVisibility(View.INVISIBLE);
			viewHolder.medal_two.setVisibility(View.INVISIBLE);
			viewHolder.medal_three.setVisibility(View.INVISIBLE);
			// The first pass shows one normal medal per beacon in the guide. The second pass
			// overwrites the first getState slots with the lit icon. For example, sum 3 and state
			// 1 gives three visible medals with the first one lit.
			lightPic(msgModels.get(pos).getSum(), R.drawable.ic_ams_medal_normal,
					viewHolder.medal_one, viewHolder.medal_two, viewHolder.medal_three);

			// Relies on mViewCreateor, which is created in onResourceDownloadSuccess.
			Bitmap bmp = loadBitmapByType(mResObj.getChild(pos),
					mViewCreateor.getLoadImageType());
			if (bmp != null) {
				viewHolder.car_type.setImageBitmap(bmp);
			} else {
				viewHolder.car_type.setImageDrawable(null);
			}
			lightPic(msgModels.get(pos).getState(),
					R.drawable.ic_launcher, viewHolder.medal_one, viewHolder.medal_two, viewHolder.medal_three);
		}

		@Override
		public int getCount() {
			// One extra slot for the footer row, which exists only under medal rows.
			return msgModels != null && !msgModels.isEmpty() ? msgModels.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return msgModels != null ? msgModels.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View setDataToViewHolder(int position) {
			viewHolder = new ViewHolder();
			View view = mInflater.inflate(R.layout.item_ams_hunting_layout,
					null);
			viewHolder.tv_cat_type = (TextView) view
					.findViewById(R.id.tv_cat_type);
			viewHolder.car_type = (ImageView) view.findViewById(R.id.car_type);
			viewHolder.medal_one = (ImageView) view.findViewById(R.id.medal_one);
			viewHolder.medal_two = (ImageView) view.findViewById(R.id.medal_two);
			viewHolder.medal_three = (ImageView) view.findViewById(R.id.medal_three);
			view.setTag(viewHolder);
			return view;
		}

		class ViewHolder {

			private ImageView car_type;

			private TextView tv_cat_type;

			private ImageView medal_one;

			private ImageView medal_two;

			private ImageView medal_three;
		}

	}

	@Override
	protected void onLoadImageComplete(int resultcode, String imageUri,
			Bitmap loadedImage) {
		// Any finished image triggers a full rebind, so setImgToImageView can pick up the newly
		// loaded bitmap.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
		msgModels = getListFromResObj(mResObj);	
		judgeNeedLightSum();

		// The creator has to exist before image loading, since both setLoadImageType and
		// setImgToImageView read its load type.
		mViewCreateor = new ViewCreator(mResObj, mActivity, this,
				AppUtils.getScreenWidth(mActivity));
		setLoadImageType(mViewCreateor.getLoadImageType());
		// Image width is a tenth of the screen width value, converted from dp to pixels.
		setImageWidth(AppUtils.dip2px(mActivity, getScreenWidth() / 10));
		loadAllChildsImage();
	}

	private void lightPic(int lightSum, int resId, ImageView... ivs) {
		// Counts of 4 or more draw nothing, because only three slots exist. Below that, the first
		// lightSum icons get resId and are made visible.
		if (lightSum < 4) {
			for (int i = 0; i < lightSum; i++) {
				ivs[i].setImageResource(resId);
				ivs[i].setVisibility(View.VISIBLE);
			}
		}

	}

	private List<InfoMessageModel> getListFromResObj(ResourceObject obj) {
		List<InfoMessageModel> list = new ArrayList<InfoMessageModel>();
		if (obj != null) {
			for (int i = 0; i < obj.getAllChilds().size(); i++) {
				ResourceObject roj = obj.getChild(i);
				InfoMessageModel state = new InfoMessageModel();
				state.setResObj(roj);
				String guide = roj.getResData().getGuide();
				
				if(!TextUtils.isEmpty(guide)){
					// Caret characters become double quotes so judgeNeedLightSum can parse the
					// guide as JSON. Rows with an empty guide keep a null guide.
					guide = guide.replace('^', '\"');
					state.setGuide(guide);
				}
					
				// No beacon counts as pressed until judgeNeedLightSum runs.
				state.setState(0);
				list.add(state);

			}
		}

		return list;
	}
	
	private void judgeNeedLightSum() {
		ifCanExchange = true;
		for (InfoMessageModel model : msgModels) {
			try {
				int needLightSum = 0;

				String guide = model.getGuide();
				if (!TextUtils.isEmpty(guide)) {
					JSONObject jsonObject = new JSONObject(guide);
					// The beacons value is fetched as a string and parsed again as an array, so it
					// can be stored either as a JSON array or as a string holding one.
					JSONArray array = new JSONArray(
							jsonObject.getString("beacons"));
					model.setSum(array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						SimpleBeaconDevice device = new SimpleBeaconDevice();

						device.setUuid(jobj.getString("uuid"));
						device.setMac(jobj.getString("mac"));
						// Empty major or minor values are skipped, leaving the device's defaults.
						// Non-numeric values throw NumberFormatException, which marks the set
						// incomplete.
						String major = jobj.getString("major");
						if (!TextUtils.isEmpty(major)) {
							device.setMajor(Integer.parseInt(major));
						}

						String minor = jobj.getString("minor");
						if (!TextUtils.isEmpty(minor)) {
							device.setMinor(Integer.parseInt(minor));
						}
						// Each pressed beacon lights one more medal. Any unpressed beacon means
						// not every category is complete.
						if (IndoorNaviShowManager.getInstance(mActivity)
								.getPressed(device)) {
							needLightSum += 1;
						} else {
							ifCanExchange = false;
						}
					}
					// Reached only when every beacon parses. If one fails, the row keeps its
					// earlier state even though its sum was already updated.
					model.setState(needLightSum);
				} else {
					// A category without a guide can never be completed, so exchange stays
					// blocked.
					ifCanExchange = false;
				}
			} catch (NumberFormatException e) {
				ifCanExchange = false;
				e.printStackTrace();
			} catch (JSONException e) {
				ifCanExchange = false;
				e.printStackTrace();
			}
		}
	}
	
	public class WarnDialog extends AlertDialog implements View.OnClickListener {

		private int mResId;

		public WarnDialog(Context context, int theme, int resId) {
			super(context, theme);
			this.mResId = resId;
		}

		public WarnDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(mResId);
			findViewById(R.id.button1).setOnClickListener(this);
			// The background reflects the outcome of the most recent judgeNeedLightSum run.
			if (ifCanExchange) {
				findViewById(R.id.layout).setBackgroundResource(R.drawable.bg_ams_medal_finished);
			} else {
				findViewById(R.id.layout).setBackgroundResource(R.drawable.bg_ams_medal_unfinished);
			}
			
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button1) {
				cancel();
			}
		}
	}
	/**
	 * Builds a fresh dialog on each footer tap. Default LayoutParams replace the window attributes
	 * before the dialog is shown.
	 */
	private void creatDialog() {
		warn_dialog = new WarnDialog(mActivity,
				R.style.MyDialogStyleTop,
				R.layout.dlg_ams_1000_layout);
		Window win = warn_dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		win.setAttributes(params);
		warn_dialog.setCanceledOnTouchOutside(true);
		warn_dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Only the footer row, whose position equals the model count, reacts to taps.
		if(position == msgModels.size()){
			creatDialog();
		}
		
	}

	@Override
	public Bitmap loadImage(int position) {
		// Always returns null; row images come from loadBitmapByType in setImgToImageView.
		return null;
	}

}
