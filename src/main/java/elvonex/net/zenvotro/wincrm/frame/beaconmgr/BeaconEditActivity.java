/*
 * Lets the user edit a beacon device passed in through the launching intent, then submit it.
 * Title, foreground message and background message are edited in text dialogs. The store (POI) and
 * the position and product chains are picked from single-choice lists fetched by numbered request
 * runnables, whose callbacks post back to the UI thread. Each chain is a linked list of BeaconItem
 * links shown two links per row, and the click-depth fields and their parity drive an alternating
 * fetch-and-choose loop. One shared progress dialog covers every request, and a successful submit
 * returns the edited device as the activity result.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconPoi;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.EditTextDialog;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.Requset373Runnable;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.Requset374Runnable;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.Requset375Runnable;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.Requset478Runnable;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.SingleChoiceDlg;

public class BeaconEditActivity extends WinStatBaseActivity {
	TitleBarView mTitleBarView;
	TextView mMsgTitleTV;
	TextView mPreMsgTV;
	TextView mBackMsgTV;
	TextView mTreeCodeTV;
	LinearLayout mPositionContainer;
	LinearLayout mProductContainer;
	UserManager mUserManager;
	/**
	 * Null until the store list is first fetched. An empty list means the fetch returned nothing,
	 * which onEditPoiMsg reports with a toast instead of fetching again.
	 */
	List<BeaconPoi> mPoiList;
	List<BeaconItem> mPostionList;
	List<BeaconItem> mProductList;
	/**
	 * Every dialog and every chain choice edits this object in place, and the same object is
	 * submitted and returned in the result intent.
	 */
	BeaconDevice mBeaconDevice;
	/**
	 * Both keys hold the same string, so the result extra written under EXTRA_IN_BEACON can be
	 * read back with EXTRA_OUT_BEACON.
	 */
	public static final String EXTRA_IN_BEACON = "beacondevice";
	public static final String EXTRA_OUT_BEACON = "beacondevice";
	/**
	 * Created lazily by showProgressDlg and reused for every request. disMissProgressDlg needs it
	 * to exist already.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Depth, in the position chain, of the link whose successor is being chosen. An even value
	 * means the next request result is shown as a choice list, and an odd value means its first
	 * entry is filled in automatically.
	 */
	int mClickPositionDeep;
	int mClickProductDeep;
	/**
	 * Set when a text dialog stores a value that differs from the old one, or whenever a store is
	 * picked.
	 */
	boolean mChangeFlag = false;

	Requset373Runnable req373Runnable;
	Requset374Runnable req374Runnable;
	Requset375Runnable req375Runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUserManager = UserManager.getUserManager(this);
		setContentView(R.layout.acvt_ibeacon_mgr_becon_edit_layout);

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.getTitleView().setText("winBeacon详情");
		Button rightBtn = mTitleBarView.getRightButton();
		rightBtn.setText("提交");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(mCommitOnClickListener);
		mTitleBarView.setBackListener(mBackOnClickListener);

		mMsgTitleTV = (TextView) findViewById(R.id.ibeacon_mgr_edit_msg_title);
		mPreMsgTV = (TextView) findViewById(R.id.ibeacon_mgr_edit_pre_msg);
		mBackMsgTV = (TextView) findViewById(R.id.ibeacon_mgr_edit_back_msg);
		mTreeCodeTV = (TextView) findViewById(R.id.ibeacon_mgr_edit_treecode);
		mPositionContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_edit_position_cotainer);
		mProductContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_edit_product_cotainer);
		// initData reads this device without a null check, so the activity must be started with a
		// BeaconDevice extra.
		mBeaconDevice = (BeaconDevice) getIntent().getSerializableExtra(EXTRA_IN_BEACON);
		initData(mBeaconDevice);
	}

	private void initData(BeaconDevice beaconDevice) {
		mMsgTitleTV.setText(beaconDevice.getDisplayTitle());
		mPreMsgTV.setText(beaconDevice.getDisplayMessage());
		mBackMsgTV.setText(beaconDevice.getDisplayBgmessage());
		// Uses the field rather than the parameter; they are the same object when called from
		// onCreate.
		if (mBeaconDevice.getPoi() == null) {
			mTreeCodeTV.setText("unknown");
		} else {
			mTreeCodeTV.setText(mBeaconDevice.getPoi().getName());
		}
		if (mBeaconDevice.getPosition() != null) {
			initItemView(mBeaconDevice.getPosition(), mPositionContainer, mPositionOnClickListener);
		}
		if (mBeaconDevice.getProduct() != null) {
			initItemView(mBeaconDevice.getProduct(), mProductContainer, mProductOnClickListener);
		}
		mMsgTitleTV.setOnClickListener(mTitleOnClickListener);
		mPreMsgTV.setOnClickListener(mPreMsgOnClickListener);
		mBackMsgTV.setOnClickListener(mBackMsgOnClickListener);
		mTreeCodeTV.setOnClickListener(mPoiOnClickListener);
	}

	/**
	 * Renders a chain as rows of label/content pairs. Each row uses two links: the first is shown
	 * as "name: " and the second as the content, with a splitter view before every row except the
	 * first. Example: chain A→B→C gives row "A: " B, then a splitter, then row "C: " with empty
	 * content. Because splitters are also children, row k sits at child index 2k, which equals the
	 * chain depth of its label link; the click listeners rely on this.
	 */
	private void initItemView(BeaconItem position, ViewGroup containerView, View.OnClickListener onClickListener) {
		BeaconItem curItem = position;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Splitter height of one dip, converted to pixels for the current display.
		LayoutParams spliteLP = new LayoutParams(LayoutParams.MATCH_PARENT, dip2pix(1, this));
		boolean hasCreateFirst = false;
		while (true) {
			if (curItem != null) {
				if (hasCreateFirst) {
					View spliteView = createSpliteView();
					spliteView.setLayoutParams(spliteLP);
					containerView.addView(spliteView);
				}
				View curView = createItemView();
				curView.setOnClickListener(onClickListener);
				curView.setLayoutParams(lp);
				ViewHolder viewHolder = (ViewHolder) curView.getTag();
				viewHolder.tagView.setText(curItem.getItemName() + ": ");
				// Step past the label link; if a second link exists it fills the content and the
				// walk advances again, so each pass consumes up to two links.
				curItem = curItem.getItem();
				if (curItem != null) {
					viewHolder.contentView.setText(curItem.getItemName());
					curItem = curItem.getItem();
				}
				containerView.addView(curView);
				if (!hasCreateFirst) {
					hasCreateFirst = true;
				}
			} else {
				break;
			}
		}
	}

	private View createItemView() {
		// Inflated without a parent; initItemView sets its layout params before adding it to the
		// container.
		View view = getLayoutInflater().inflate(R.layout.item_ibeacon_mgr_edit_position_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.findViewAndSetTag(view);
		return view;
	}

	private View createSpliteView() {
		View view = getLayoutInflater().inflate(R.layout.item_ibeacon_mgr_edit_position_splite_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.findViewAndSetTag(view);
		return view;
	}

	/**
	 * Follows getItem() deep times starting from item. Returns item itself for deep 0, and null if
	 * the chain ends before deep steps (for example, a two-link chain with deep 3).
	 */
	private BeaconItem getBeaconItem(BeaconItem item, int deep) {
		BeaconItem curItem = item;
		while (true) {
			if (deep > 0) {
				if (curItem == null) {
					break;
				}
				curItem = curItem.getItem();
				deep--;
			} else {
				break;
			}
		}
		return curItem;
	}

	View.OnClickListener mCommitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// run() is called here on the UI thread; req478CallBack completes the flow and
			// dismisses the progress dialog.
			showProgressDlg("正在提交...");
			req478Runnable = new Requset478Runnable(BeaconEditActivity.this, req478CallBack, mBeaconDevice);
			req478Runnable.run();
		}
	};

	View.OnClickListener mBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Finishes without setting a result, so the caller receives Android's default
			// cancelled result.
			finish();
		}
	};
	View.OnClickListener mTitleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onEditTitle();
		}
	};
	View.OnClickListener mPreMsgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onEditPreMsg();
		}
	};
	View.OnClickListener mBackMsgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onEditBackMsg();
		}
	};
	View.OnClickListener mPoiOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onEditPoiMsg();
		}
	};
	View.OnClickListener mPositionOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Child index i counts splitter views too, so it equals the chain depth of the tapped
			// row's label link (see initItemView).
			int childCount = mPositionContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (view == mPositionContainer.getChildAt(i)) {
					onEditPositionMsg(i);
				}
			}
		}
	};

	View.OnClickListener mProductOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int childCount = mProductContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (view == mProductContainer.getChildAt(i)) {
					onEditProductMsg(i);
				}
			}
		}
	};

	private void onEditTitle() {
		EditTextDialog dialog = new EditTextDialog(this, "消息标题", mBeaconDevice.getTitle(),
				new EditTextDialog.DlgCallBackListener() {

					@Override
					public void onPositionClick(String text) {
						mMsgTitleTV.setText(text);
						// The view always shows the new text, but the device and change flag are
						// updated only when the stored title is empty or differs.
						if (TextUtils.isEmpty(mBeaconDevice.getTitle()) || !mBeaconDevice.getTitle().equals(text)) {
							mChangeFlag = true;
							mBeaconDevice.setTitle(text);
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
		dialog.showDlg();
	}

	private void onEditPreMsg() {
		EditTextDialog dialog = new EditTextDialog(this, "前台消息", mBeaconDevice.getMessage(),
				new EditTextDialog.DlgCallBackListener() {

					@Override
					public void onPositionClick(String text) {
						mPreMsgTV.setText(text);
						if (TextUtils.isEmpty(mBeaconDevice.getMessage()) || !mBeaconDevice.getMessage().equals(text)) {
							mChangeFlag = true;
							mBeaconDevice.setMessage(text);
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
		dialog.showDlg();
	}

	private void onEditBackMsg() {
		EditTextDialog dialog = new EditTextDialog(this, "后台消息", mBeaconDevice.getBgmessage(),
				new EditTextDialog.DlgCallBackListener() {

					@Override
					public void onPositionClick(String text) {
						mBackMsgTV.setText(text);
						if (TextUtils.isEmpty(mBeaconDevice.getBgmessage())
								|| !mBeaconDevice.getBgmessage().equals(text)) {
							mChangeFlag = true;
							mBeaconDevice.setBgmessage(text);
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
		dialog.showDlg();
	}

	private void onEditPoiMsg() {
		// A null list means the list was never fetched. In that case the fetch callback stores the
		// list and opens the choice dialog itself.
		if (mPoiList != null) {
			if (mPoiList.size() == 0) {
				Toast.makeText(this, "请求门店信息有误", Toast.LENGTH_SHORT).show();
			} else {
				showPoiSingleChoiceDlg();
			}
		} else {
			showProgressDlg("正在请求门店信息...");
			getPoiList();
		}

	}

	private void showPoiSingleChoiceDlg() {
		// Options are listed in mPoiList order, so the chosen index maps straight back to a
		// BeaconPoi.
		String[] textArr = new String[mPoiList.size()];
		for (int i = 0; i < textArr.length; i++) {
			textArr[i] = mPoiList.get(i).getName();
		}
		SingleChoiceDlg choiceDlg = new SingleChoiceDlg(this, new SingleChoiceDlg.ChoiceCallBack() {
			@Override
			public void onChoiceSelected(int witch, String text) {
				mTreeCodeTV.setText(text);
				// Unlike the text editors, picking a store always sets the change flag, even if
				// the same store is chosen again.
				mChangeFlag = true;
				mBeaconDevice.setPoi(mPoiList.get(witch));
			}

			@Override
			public void onCanceled() {
			}
		}, "门店信息", textArr);
		choiceDlg.showDlg();
	}

	private void getPoiList() {
		showProgressDlg("正在请求门店信息...");
		// req373CallBack dismisses the progress dialog and then either shows the choices or shows
		// a failure toast.
		req373Runnable = new Requset373Runnable(this, req373CallBack, "beacontest1");
		req373Runnable.run();
	}

	/**
	 * If the tapped link already holds its options, they are shown directly. Otherwise its options
	 * are requested by item code, and req374CallBack continues the flow. Precondition: the chain
	 * has at least deep+1 links.
	 */
	private void onEditPositionMsg(int deep) {
		mClickPositionDeep = deep;
		BeaconItem item = getBeaconItem(mBeaconDevice.getPosition(), mClickPositionDeep);
		if (item.getItems() != null) {
			showPositionSingleChoiceDlg(item);
		} else {
			showProgressDlg("正在请求位置信息...");
			getPositionList(item.getItemCode(), item.getItemCode());
		}
	}

	private void getPositionList(String itemLevel, String itemCode) {
		showProgressDlg("正在请求位置信息...");
		Log.i("itemCode", itemCode);
		// Both callers pass the item code as both the level and the code.
		req374Runnable = new Requset374Runnable(this, req374CallBack, itemLevel, itemCode);
		req374Runnable.run();
	}

	/**
	 * A choice becomes the successor of the link at mClickPositionDeep. The rows are then rebuilt,
	 * the depth moves to the chosen link (now odd), and that link's children are requested, so the
	 * odd branch of req374CallBack auto-fills the next label.
	 */
	private void showPositionSingleChoiceDlg(BeaconItem beaconItem) {
		final List<BeaconItem> items = beaconItem.getItems();
		String[] textArr = new String[beaconItem.getItems().size()];
		for (int i = 0; i < items.size(); i++) {
			textArr[i] = items.get(i).getItemName();
		}
		SingleChoiceDlg choiceDlg = new SingleChoiceDlg(this, new SingleChoiceDlg.ChoiceCallBack() {
			@Override
			public void onChoiceSelected(int witch, String text) {
				BeaconItem item = items.get(witch);
				setPositionItemValue(mClickPositionDeep, item);
				mPositionContainer.removeAllViews();
				initItemView(mBeaconDevice.getPosition(), mPositionContainer, mPositionOnClickListener);
				mClickPositionDeep++;

				getPositionList(item.getItemCode(), item.getItemCode());
			}

			@Override
			public void onCanceled() {
			}
		}, beaconItem.getItemName(), textArr);
		choiceDlg.showDlg();
	}

	/**
	 * Walks deep links without null checks, so the chain must reach that depth, then replaces the
	 * successor of the link it finds.
	 */
	private void setPositionItemValue(int deep, BeaconItem item) {
		BeaconItem curItem = mBeaconDevice.getPosition();
		while (deep > 0) {
			curItem = curItem.getItem();
			deep--;
		}
		curItem.setItem(item);
	}

	/**
	 * Same flow as onEditPositionMsg, but on the product chain, using mClickProductDeep and the
	 * 375 request.
	 */
	private void onEditProductMsg(int deep) {
		mClickProductDeep = deep;
		BeaconItem item = getBeaconItem(mBeaconDevice.getProduct(), mClickProductDeep);
		if (item.getItems() != null) {
			showProductSingleChoiceDlg(item);
		} else {
			// This message is replaced at once by the one getProductList sets.
			showProgressDlg("正在请求位置信息...");
			getProductList(item.getItemCode(), item.getItemCode());
		}
	}

	private void getProductList(String itemLevel, String itemCode) {
		showProgressDlg("正在请求产品信息...");
		Log.i("itemCode", itemCode);
		req375Runnable = new Requset375Runnable(this, req375CallBack, "beacontest1", itemLevel, itemCode);
		req375Runnable.run();
	}

	private void showProductSingleChoiceDlg(BeaconItem beaconItem) {
		final List<BeaconItem> items = beaconItem.getItems();
		String[] textArr = new String[beaconItem.getItems().size()];
		for (int i = 0; i < items.size(); i++) {
			textArr[i] = items.get(i).getItemName();
		}
		SingleChoiceDlg choiceDlg = new SingleChoiceDlg(this, new SingleChoiceDlg.ChoiceCallBack() {
			@Override
			public void onChoiceSelected(int witch, String text) {
				BeaconItem item = items.get(witch);
				setProductItemValue(mClickProductDeep, item);
				mProductContainer.removeAllViews();
				initItemView(mBeaconDevice.getProduct(), mProductContainer, mProductOnClickListener);
				mClickProductDeep++;

				getProductList(item.getItemCode(), item.getItemCode());
			}

			@Override
			public void onCanceled() {
			}
		}, beaconItem.getItemName(), textArr);
		choiceDlg.showDlg();
	}

	/**
	 * Same walk as setPositionItemValue, applied to the product chain.
	 */
	private void setProductItemValue(int deep, BeaconItem item) {
		BeaconItem curItem = mBeaconDevice.getProduct();
		while (deep > 0) {
			curItem = curItem.getItem();
			deep--;
		}
		curItem.setItem(item);
	}

	/**
	 * Keeps a single dialog: it is created on first use, after which only its message changes and
	 * it is reshown if hidden, so repeated calls never stack dialogs.
	 */
	private void showProgressDlg(String dlgMsg) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "提示", dlgMsg);
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.setMessage(dlgMsg);
			} else {
				mProgressDialog.setMessage(dlgMsg);
				mProgressDialog.show();
			}
		}
	}

	private void disMissProgressDlg() {
		mProgressDialog.dismiss();
	}

	/**
	 * Scales by the display density and truncates: 1 dip at density 1.5 gives 1 px, and at 3.0
	 * gives 3 px.
	 */
	public int dip2pix(float dip, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) (dm.density * dip);
	}

	/**
	 * Stored as the inflated view's tag so that initItemView can reach the label and content text
	 * views of a new row.
	 */
	class ViewHolder {
		TextView tagView;
		TextView contentView;

		public void findViewAndSetTag(View convertView) {
			this.tagView = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_label);
			this.contentView = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_info);
			convertView.setTag(this);
		}
	}

	Requset373Runnable.OnRequest373CallBack req373CallBack = new Requset373Runnable.OnRequest373CallBack() {
		@Override
		public void onRequestItemSuccess(final List<BeaconPoi> poiList) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					// The list must be stored before showPoiSingleChoiceDlg, which reads mPoiList.
					mPoiList = poiList;
					showPoiSingleChoiceDlg();
				}
			});
		}

		@Override
		public void onRequestItemFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					Toast.makeText(BeaconEditActivity.this, "请求门店信息有误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	Requset374Runnable.OnRequest374CallBack req374CallBack = new Requset374Runnable.OnRequest374CallBack() {

		@Override
		public void onRequestItemSuccess(final BeaconItem beaconItem) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The parity of mClickPositionDeep decides the step. Example: tapping row 0
					// gives depth 0, which is even, so a dialog opens. Picking X makes X link 1,
					// sets depth 1 and fetches X's children. Depth 1 is odd, so the first result Y
					// becomes link 2, depth becomes 2, and Y is fetched. Depth 2 is even, so a
					// dialog shows Y's options. A null result or null list ends the loop by
					// dismissing the dialog.
					if (beaconItem == null) {
						disMissProgressDlg();
					} else if(mClickPositionDeep%2==0){
						disMissProgressDlg();
						if (beaconItem.getItems() != null) {
							showPositionSingleChoiceDlg(beaconItem);
						}
					}else{
						List<BeaconItem> items = beaconItem.getItems();
						if (items != null) {
							// Only the first returned option is used, and no dialog is shown at
							// odd depths.
							BeaconItem item = items.get(0);
							setPositionItemValue(mClickPositionDeep, item);
							mPositionContainer.removeAllViews();
							initItemView(mBeaconDevice.getPosition(), mPositionContainer, mPositionOnClickListener);
							mClickPositionDeep++;
							getPositionList(item.getItemCode(), item.getItemCode());
						} else {
							disMissProgressDlg();
						}
					}
				}
			});
		}

		@Override
		public void onRequestItemFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					// The depth stays where it was, so tapping a row restarts the loop from that
					// row's label.
					Toast.makeText(BeaconEditActivity.this, "请求位置信息有误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	Requset375Runnable.OnRequest375CallBack req375CallBack = new Requset375Runnable.OnRequest375CallBack() {

		@Override
		public void onRequestItemSuccess(final BeaconItem beaconItem) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Mirrors req374CallBack for the product chain, driven by the parity of
					// mClickProductDeep.
					if (beaconItem == null) {
						disMissProgressDlg();
					} else if(mClickProductDeep%2==0){
						disMissProgressDlg();
						if (beaconItem.getItems() != null) {
							showProductSingleChoiceDlg(beaconItem);
						}
					}else{
						List<BeaconItem> items = beaconItem.getItems();
						if (items != null) {
							BeaconItem item = items.get(0);
							setProductItemValue(mClickProductDeep, item);
							mProductContainer.removeAllViews();
							initItemView(mBeaconDevice.getProduct(), mProductContainer, mProductOnClickListener);
							mClickProductDeep++;
							getProductList(item.getItemCode(), item.getItemCode());
						} else {
							disMissProgressDlg();
						}
					}
				}
			});
		}

		@Override
		public void onRequestItemFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					Toast.makeText(BeaconEditActivity.this, "请求产品信息有误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	Requset478Runnable req478Runnable;
	Requset478Runnable.OnRequest478CallBack req478CallBack = new Requset478Runnable.OnRequest478CallBack() {

		@Override
		public void onRequestItemSuccess() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					Toast.makeText(BeaconEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					// Written under EXTRA_IN_BEACON, which has the same value as EXTRA_OUT_BEACON.
					it.putExtra(EXTRA_IN_BEACON, mBeaconDevice);
					setResult(RESULT_OK, it);
					finish();
				}
			});
		}

		@Override
		public void onRequestItemFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disMissProgressDlg();
					// The activity stays open with the edits kept, so the user can submit again.
					Toast.makeText(BeaconEditActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
