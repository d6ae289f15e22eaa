/*
 * Shows one conversation, either with a single contact or with a group, and lets the user send
 * text, emotion faces or a picture into it. The intent decides the kind: getPageTitle, run from
 * findView, reads a contact id or a group id, loads the matching model and sets mDialogTag, which
 * every later step uses to pick the query ("contact" or "discussion") and the target of a send.
 * Stored messages come from MessageModel into mMsgs, which ChatAdapter reads directly, so each
 * update replaces mMsgs and then calls notifyDataSetChanged. Pictures are uploaded on a worker
 * thread that reports back through mHandler, history arrives through HistoryGetCallback, and
 * socket replies arrive through ContactCallback. onCreate must create mModel before findView runs.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.ImageTools;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.Constants;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.WsCallback;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.ContactDetails;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.ContactInfoActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.groupAct.GroupMembersListActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.task.HistoryMsgsGetTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

/**
 * chat list page
 */
public class ChatActivity extends WinStatBaseActivity implements View.OnClickListener, TextWatcher,
		XListView.IXListViewListener, View.OnLongClickListener {

	/**
	 * What codes for mHandler: 201 carries the uploaded picture's path after the server reports
	 * success, and 202 reports a failed upload.
	 */
	private static final int MESSAGE_DEAL_PIC = 201;
	protected static final int MESSAGE_FAIL_PIC = 202;
	private EditText mContentET;// edit text about send message
	private ImageButton mFaceSmilesIBN;// choose emotion face
	private ImageButton mSelectPicIBN;// select picture button
	private XListView mChatListLV;// message list view
	private Button mSendBN;// send message
	/**
	 * Rows shown by ChatAdapter; the code replaces this list after each query or filter instead of
	 * changing it in place.
	 */
	private List<MessageModel> mMsgs;
	private Button mBackBN;
	private TextView mPageTitleTV;
	private ChatAdapter mAdapter;
	private Button mFunctionBN;
	/**
	 * The values mDialogTag takes; it stays -1 until getPageTitle sets it to 0 for a contact chat
	 * or 1 for a group chat.
	 */
	private static final int CONTACT_CHAT_TAG = 0;// dialog type of single
													// person
	private static final int GROUP_CHAT_TAG = 1;// dialog type of multiple
												// persons
	private static final int MEDIA_CONTACT_CHAT_TAG = 4;// media message about
															// single person
	private int mDialogTag = -1;
	/**
	 * Intent extra key; when it is true, findView shows the search bar and filters rows as the
	 * user types.
	 */
	static final public String SEARCH_TAG = "search_able";
	private boolean isSearch = false;
	private View mSearchLayout;
	private EditText mSearchET;
	private MessageModel mModel;
	private PopupWindow mFacePopupWindow;
	private String mContactId;
	private String mGroupId;
	private String mGroupName;
	private String mContactName;

	private GroupModel mGroup;
	private ContactModel mContact;
	private ContactCallback mCallback;

	/**
	 * Last result of mModel.dealReback for an incoming socket text, as used by the switch in
	 * ContactCallback.
	 */
	public int mRebackTag;
	/**
	 * Request code for the gallery picker, matched again in onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE = 100;
	private String mPicturePath;// save the path of selected picture
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, here
	 * the thread creating the activity, so messages sent from the upload thread are handled where
	 * views may be touched.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatActivity.MESSAGE_DEAL_PIC:
				// saveMessage reads mPicturePath, so the path carried by the message is put back
				// first; a second pick made during an upload would otherwise have replaced the
				// field with the newer file.
				mPicturePath = (String) msg.obj;
				saveMessage();

				// Reloads the stored rows so the picture message just saved appears in the list.
				if (mDialogTag == CONTACT_CHAT_TAG)
					mMsgs = mModel.queryType("contact", mContactId);
				if (mDialogTag == GROUP_CHAT_TAG)
					mMsgs = mModel.queryType("discussion", mGroupId);
				mAdapter.notifyDataSetChanged();
				break;
			case ChatActivity.MESSAGE_FAIL_PIC:
				Toast.makeText(ChatActivity.this, R.string.chat_send_img_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// no title bar

		setContentView(R.layout.acvt_chat_list_layout);

		// init emotion faces
		SmileyParser.getInstance();
		// Loads the emotion face data that the adapter and the face popup both use to turn face
		// texts into images.
		SmileyParser.init(this);

		// Drops bitmaps the image loader holds in memory before this page loads its avatars and
		// pictures.
		ImageLoader.getInstance().clearMemoryCache();

		// intent from chat main page if search
		Intent searchIntent = getIntent();
		// Search mode is off unless the starting intent asks for it.
		if (searchIntent != null)
			isSearch = searchIntent.getBooleanExtra(SEARCH_TAG, false);

		// Must exist before findView, because getPageTitle sets fields on this model and queries
		// through it.
		mModel = new MessageModel(this);

		findView();
	}

	/**
	 * initial compositions of page
	 */
	private void findView() {
		// Runs from onCreate and again from onRestart, so each call re-reads the intent, reloads
		// mMsgs and creates a new adapter, callback and face popup.
		mSearchLayout = findViewById(R.id.search_layout);

		mFaceSmilesIBN = (ImageButton) findViewById(R.id.face_ibn);
		mFaceSmilesIBN.setOnClickListener(this);

		mSelectPicIBN = (ImageButton) findViewById(R.id.short_words_ibn);
		mSelectPicIBN.setOnClickListener(this);

		if (isSearch) {
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchET = (EditText) findViewById(R.id.search_content);
			mSearchET.addTextChangedListener(this);
		}

		mPageTitleTV = (TextView) this.findViewById(R.id.title);
		// getPageTitle sets mDialogTag, mContact or mGroup and mMsgs as side effects, so the
		// checks on mDialogTag below depend on this call running first.
		mPageTitleTV.setText(getPageTitle());

		mBackBN = (Button) this.findViewById(R.id.back);
		mBackBN.setOnClickListener(this);
		mBackBN.setText("");

		mContentET = (EditText) findViewById(R.id.et_sendmessage);
		mContentET.setOnLongClickListener(this);

		mFunctionBN = (Button) findViewById(R.id.rightbtn);
		mFunctionBN.setBackgroundResource(R.drawable.selector_btn_group_create);
		mFunctionBN.setOnClickListener(this);
		mFunctionBN.setVisibility(View.VISIBLE);
		// Picks the icon for the right button by chat kind; a contact chat replaces the default
		// group icon set above.
		if (mDialogTag == CONTACT_CHAT_TAG)
			mFunctionBN.setBackgroundResource(R.drawable.ic_chat_mm_title_contact_nor);
		if (mDialogTag == GROUP_CHAT_TAG)
			mFunctionBN.setBackgroundResource(R.drawable.selector_btn_group_create);

		mSendBN = (Button) findViewById(R.id.btn_send);
		// Not focusable, so tapping send leaves focus and the keyboard on the input box.
		mSendBN.setFocusable(false);
		mSendBN.setClickable(false);
		mSendBN.setOnClickListener(this);

		mChatListLV = (XListView) findViewById(R.id.chat_lv);
		mAdapter = new ChatAdapter();
		mChatListLV.setAdapter(mAdapter);
		// Only pull-to-refresh is enabled, so onRefresh fires and onLoadMore does not.
		mChatListLV.setPullLoadEnable(false);
		mChatListLV.setXListViewListener(this);

		// Registers for socket replies; onStop removes it and onRestart registers a new one
		// through findView.
		mCallback = new ContactCallback();
		mModel.setCallback(mCallback);

		setPopupWindow();// choose emtoions pop window
	}

	/*
	 * send text message
	 */
	private void sendText() {
		// Without a network nothing is checked or sent, and the typed text stays in the box.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.chat_no_net, Toast.LENGTH_LONG).show();
			return;
		}

		switch (mDialogTag) {
		case CONTACT_CHAT_TAG:
			// Blank or whitespace-only text shows a toast and breaks to the end, which clears the
			// box; for example "   " is wiped and nothing is sent.
			String contactContent = mContentET.getText().toString();
			if (contactContent == null || contactContent.trim().equals("")) {
				Toast.makeText(this, R.string.chat_input_info, Toast.LENGTH_SHORT).show();
				break;
			}

			// A contact id that no stored contact matches leaves mContact null; the text is
			// cleared and nothing is sent.
			if (mContact == null) {
				Toast.makeText(this, R.string.chat_no_contact, Toast.LENGTH_LONG).show();
				mContentET.setText("");
				return;
			}

			// A nick saved in shared preferences is required before any send; if it is missing the
			// text is kept so the user can retry.
			if (TextUtils.isEmpty(WinBaseShared.getShared(this, "nick"))) {
				Toast.makeText(this, R.string.chat_username_losed, Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends through the model, then re-queries the store so the new row is shown.
			mModel.send(CONTACT_CHAT_TAG, mContact, contactContent);

			mMsgs = mModel.queryType("contact", mContactId);
			mAdapter.notifyDataSetChanged();
			break;
		case GROUP_CHAT_TAG:
			String groupContent = mContentET.getText().toString();
			if (groupContent == null || groupContent.trim().equals("")) {
				Toast.makeText(this, R.string.chat_input_info, Toast.LENGTH_SHORT).show();
				break;
			}
			if (mGroup == null) {
				Toast.makeText(this, R.string.chat_no_group, Toast.LENGTH_LONG).show();
				mContentET.setText("");
				return;
			}

			if (TextUtils.isEmpty(WinBaseShared.getShared(this, "nick"))) {
				Toast.makeText(this, R.string.chat_username_losed, Toast.LENGTH_SHORT).show();
				return;
			}
			mModel.send(GROUP_CHAT_TAG, mGroup, groupContent);

			mMsgs = mModel.queryType("discussion", mGroupId);
			mAdapter.notifyDataSetChanged();
			break;
		// Sends a message with empty content to the current contact.
		case MEDIA_CONTACT_CHAT_TAG:
			if (TextUtils.isEmpty(WinBaseShared.getShared(this, "nick"))) {
				Toast.makeText(this, R.string.chat_username_losed, Toast.LENGTH_SHORT).show();
				return;
			}
			mModel.send(MEDIA_CONTACT_CHAT_TAG, mContact, "");

			mMsgs = mModel.queryType("discussion", mGroupId);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		// Reached only through a break, so the box is cleared after a send or after blank input,
		// while the early returns leave it as it was.
		mContentET.setText("");
	}

	@Override
	protected void onStop() {
		// Stops socket callbacks while the page is not visible.
		mModel.removeCallback();

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText();
			break;
		case R.id.short_words_ibn:// select picture
			// Opens the gallery; the result arrives in onActivityResult with RESULT_LOAD_IMAGE.
			Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picIntent, RESULT_LOAD_IMAGE);
			break;
		case R.id.face_ibn:// choose emotion face
			// hide keyBoard before show popwindow
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the focused view's window token, so the popup is not
			// covered by it.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Shows the face grid below the face button, moved 20 pixels right and 30 down.
			mFacePopupWindow.showAsDropDown(mFaceSmilesIBN, 20, 30);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.rightbtn:
			startDetails();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// load image result
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

			// Handles only a successful pick from this page's picker; a cancelled pick or a null
			// intent does nothing.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Reads the file path from the DATA column of the first row returned for the picked
			// URI; without that column the path is null and the picture cannot be read.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			final String picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
			// Kept in the field as well; the local final copy is what the worker thread and the
			// handler message carry.
			mPicturePath = picturePath;
			cursor.close();

			// create a new thread to upload pics
			new Thread(new Runnable() {
				@Override
				public void run() {

					// The upload thread prepares its own Looper. loop() then keeps the thread
					// dispatching until its looper is quit.
					Looper.prepare();
					final Looper looper = Looper.myLooper();

					// A fresh request code ties this upload to its own listener in the shared
					// ParserManager.
					int reqCode = ParserManager.getReqCode();

					ParserManager pm = ParserManager.getInstance(ChatActivity.this);

					// The listener is registered before the post so the response cannot arrive
					// before anything listens for it.
					pm.addListener(reqCode, new IParserListener() {

						@Override
						public void onResult(int parserType, int code, Response response, String errMsg) {
							Log.i("Send Pic", "response.");

							// An empty errMsg means the request came back; a "msg" field of
							// "success" triggers saving and showing the picture, and any other
							// value, unparsable JSON or a non-empty errMsg shows the failure
							// toast. Empty content sends neither message.
							if (TextUtils.isEmpty(errMsg)) {
								if (!TextUtils.isEmpty(response.mContent)) {
									try {
										String sucStr = new JSONObject(response.mContent).getString("msg");
										if ("success".equals(sucStr)) {
											mHandler.obtainMessage(MESSAGE_DEAL_PIC, picturePath).sendToTarget();
										} else {
											mHandler.sendEmptyMessage(MESSAGE_FAIL_PIC);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(MESSAGE_FAIL_PIC);
									}
								}
							} else {
								Log.e("msg", errMsg);
								mHandler.sendEmptyMessage(MESSAGE_FAIL_PIC);
							}
							// Removing the listener and quitting the looper lets Looper.loop below
							// return, which ends the thread.
							pm.removeListener(reqCode);
							looper.quit();
						}
					});

					// decodeFile returns null when the path is null or the file cannot be decoded,
					// which sends control to the failure branch.
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					if (bitmap != null) {
						// The whole picture travels as the request body, with its metadata in the
						// string built by packInfo.
						byte[] imgBuf = ImageTools.bitmap2Bytes(bitmap);

						// Only a contact chat uses mContact; any other tag uploads to mGroup.
						if (mDialogTag == CONTACT_CHAT_TAG) {
							pm.postInfoDirect(reqCode, 329,
									Constants.REQUEST_URL, packInfo(mContact, picturePath), imgBuf);
						} else {
							pm.postInfoDirect(reqCode, 329,
									Constants.REQUEST_URL, packInfo(mGroup, picturePath), imgBuf);
						}

					} else {
						// The toast is posted through mHandler so it runs on the main thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatActivity.this, R.string.chat_get_img_fail, Toast.LENGTH_SHORT).show();
							}
						});
						// No request was sent, so the listener is removed and the looper quit
						// here; loop then returns at once.
						pm.removeListener(reqCode);
						looper.quit();
					}

					// Blocks this thread, handling its messages until quit is called in one of the
					// two branches.
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * pack params sent to server during picture uploading
	 */
	private String packInfo(BaseModel model, String picPath) {
		// Stays null if JSONPackHelper.pack throws.
		String ret = null;

		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("usertype", "internal");

		// Decodes the picture again only to read its size; a 640 by 480 image is sent as "640" and
		// "480".
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		maps.put("imgwidth", width + "");
		maps.put("imgheight", height + "");
		// Keeps the last slash: "/sdcard/a.jpg" gives "/a.jpg".
		String fName = picPath.substring(picPath.lastIndexOf("/"));
		maps.put("uploadFile", fName);

		JSONObject object = new JSONObject();
		// A ContactModel is packed as a "contact" message; anything else is cast to GroupModel and
		// packed as a "discussion".
		if (model instanceof ContactModel) {
			maps.put("messagetype", "contact");
			try {
				object.put("id", ((ContactModel) model).getField("id"));
				object.put("name", ((ContactModel) model).getField("name"));
			} catch (JSONException e) {
			}
			maps.put("contact", object);

			JSONPackHelper helper = new JSONPackHelper();
			try {
				// Packs the map, including the nested id and name object, into the request string.
				ret = helper.pack(0, maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			maps.put("messagetype", "discussion");
			try {
				object.put("id", ((GroupModel) model).getField("id"));
				object.put("name", ((GroupModel) model).getField("name"));
			} catch (JSONException e) {
			}
			maps.put("discussion", object);

			JSONPackHelper helper = new JSONPackHelper();
			try {
				ret = helper.pack(0, maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * show list title and obtain relative data from the intent
	 *
	 * @return title
	 */
	@SuppressWarnings("unused")
	private String getPageTitle() {
		// No "contactId" extra means a group chat, read from "groupId" and "groupName"; otherwise
		// a contact chat. Besides the title this sets the chat id on mModel, the message list, the
		// contact or group model and mDialogTag.
		String title = null;

		Intent itent = getIntent();
		mContactId = itent.getStringExtra("contactId");

		if (mContactId == null) {
			mGroupId = itent.getStringExtra("groupId");
			mGroupName = itent.getStringExtra("groupName");
			title = mGroupName;

			mModel.setField("chatId", mGroupId);
			mMsgs = mModel.queryType("discussion", mGroupId);

			GroupModel group = new GroupModel(this);
			// Kept even when the query finds nothing; sendText then reports that no group is
			// available.
			mGroup = group.query(mGroupId);
			mDialogTag = GROUP_CHAT_TAG;
		} else {
			mContactName = itent.getStringExtra("contactName");
			title = mContactName;

			mModel.setField("chatId", mContactId);
			mMsgs = mModel.queryType("contact", mContactId);
			ContactModel contact = new ContactModel(this);

			mContact = contact.query(mContactId);
			mDialogTag = CONTACT_CHAT_TAG;
		}

		return title;
	}

	/**
	 * start details page according to chat type(single or multiple peoples)
	 */
	private void startDetails() {
		// Only contact and group chats have a details page; any other tag does nothing.
		switch (mDialogTag) {
		case CONTACT_CHAT_TAG:
			Intent contactItent = new Intent(this, ContactInfoActivity.class);
			contactItent.putExtra("member_id", mContactId);
			contactItent.putExtra("contactName", mContactName);
			startActivity(contactItent);
			break;
		case GROUP_CHAT_TAG:
			Intent groupItent = new Intent(this, GroupMembersListActivity.class);
			groupItent.putExtra("group_id", mGroupId);

			startActivity(groupItent);
			break;
		}
	}

	/** stop the list refresh and update its refresh time */
	private void onLoad() {
		// Ends both the refresh and load-more indicators and shows the current time as the last
		// refresh time.
		mChatListLV.stopRefresh();
		mChatListLV.stopLoadMore();
		mChatListLV.setRefreshTime(CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()));

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * contact detail page
	 *
	 * @param view
	 */
	public void contactDetails(View view) {
		// Opens the contact details page for the contact id read in getPageTitle.
		Intent contactItent = new Intent(this, ContactDetails.class);
		contactItent.putExtra("contactId", mContactId);
		startActivity(contactItent);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void afterTextChanged(Editable s) {
		// Each change filters the full stored list of this chat again, so deleting characters
		// brings back rows, and an empty text shows every row. Matching ignores case.
		String searchContent = s.toString();
		// Example: with stored "Hello" and "hi there", typing "HI" keeps only "hi there", since
		// "hello" does not contain "hi".
		if (mDialogTag == CONTACT_CHAT_TAG)
			mMsgs = mModel.queryType("contact", mContactId);
		if (mDialogTag == GROUP_CHAT_TAG)
			mMsgs = mModel.queryType("discussion", mGroupId);
		// An empty stored list is left as is and nothing is redrawn.
		if (mMsgs != null && mMsgs.size() > 0) {
			List<MessageModel> newMsgs = new ArrayList<MessageModel>();
			for (MessageModel msg : mMsgs) {
				if (msg.getField("content").toLowerCase()
						.contains(searchContent.toLowerCase())) {
					newMsgs.add(msg);
				}
			}

			mMsgs = newMsgs;
			mAdapter.notifyDataSetChanged();
		}

		// An empty search also matches every row in the loop above; this reloads the full list
		// once more.
		if (searchContent.equals("")) {
			if (mDialogTag == CONTACT_CHAT_TAG)
				mMsgs = mModel.queryType("contact", mContactId);
			if (mDialogTag == GROUP_CHAT_TAG)
				mMsgs = mModel.queryType("discussion", mGroupId);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the page after it comes back from being stopped, which also registers a new
		// socket callback after onStop removed the old one.
		findView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the model's database after the activity is torn down.
		mModel.closeDB();
	}

	/**
	 * Reads mMsgs from the activity on every call, so replacing that list and notifying is enough
	 * to redraw. Each row is inflated fresh and convertView is not reused.
	 */
	private class ChatAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public ChatAdapter() {
			inflater = LayoutInflater.from(ChatActivity.this);
		}

		@Override
		public int getCount() {
			return mMsgs != null ? mMsgs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mMsgs != null ? mMsgs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id; every row reports 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {

			MessageModel model = null;
			boolean isLeft = false;
			if (mMsgs != null && mMsgs.size() > 0) {
				model = mMsgs.get(position);
			}

			if (model != null) {
				// Messages the user sent use the right-hand layout, all others the left-hand one.
				isLeft = model.isMine();
			}

			View view = null;
			if (!isLeft) {
				view = inflater.inflate(R.layout.item_chat_msg_text_left_layout, null);
			} else {
				view = inflater.inflate(R.layout.item_chat_msg_text_right_layout, null);
			}

			ViewHolder holder = new ViewHolder();
			holder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
			holder.tvSendName = (TextView) view.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			holder.ivSendHead = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.ivSendWarning = (ImageView) view.findViewById(R.id.iv_send_warning);
			holder.ivImageContent = (ImageView) view.findViewById(R.id.iv_chat_image);
			view.setTag(holder);

			String sendTime = model.getField("sendTime");
			if (CommonUtils.isStrEmpty(sendTime)) {
				sendTime = model.getField("sendTime");
			}
			holder.tvSendTime.setText(sendTime);
			holder.tvSendName.setText(model.getField("chatName"));

			// Image messages hide the text and load the picture from the content field, which
			// holds a URI such as the file URI written by saveMessage.
			if (model.getField("format") != null
					&& model.getField("format").equals("image")) {
				holder.tvContent.setVisibility(View.GONE);
				holder.ivImageContent.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(model.getField("content"),
						holder.ivImageContent);
			}

			// Face texts inside the content are turned into images before display.
			CharSequence convertContent = SmileyParser.getInstance()
					.addSmileySpans(model.getField("content"));
			holder.tvContent.setText(convertContent);

			// The user's own avatar comes from the shared "userpic" value; if loading throws, the
			// default avatar is shown.
			if (model.isMine()) {
				try {
					ImageLoader.getInstance().displayImage(
							WinBaseShared.getShared(ChatActivity.this, "userpic"),
							holder.ivSendHead);
				} catch (Exception e) {
					holder.ivSendHead.setImageResource(R.drawable.img_mmbr_avatar_user);
				}

				// Status "0" shows the warning icon, and tapping it resends the message at this
				// position.
				if (model.getField("status").equals("0")) {
					holder.ivSendWarning.setVisibility(View.VISIBLE);
					holder.ivSendWarning.setOnClickListener(new ReSendListener(position));
				} else {
					holder.ivSendWarning.setVisibility(View.GONE);
				}
			} else {
				// Avatar order for others: default if no contact, then the contact's
				// "largeheadurl", then the message's "headUrl", then the default.
				ContactModel contact = model.getContact();
				if (contact == null) {
					holder.ivSendHead.setImageResource(R.drawable.img_mmbr_avatar_user);
				} else if (!CommonUtils.isStrEmpty(contact.getField("largeheadurl"))) {
					ImageLoader.getInstance().displayImage(contact.getField("largeheadurl"),
							holder.ivSendHead);
				} else if (!CommonUtils.isStrEmpty(model.getField("headUrl"))) {
					ImageLoader.getInstance().displayImage(model.getField("headUrl"),
							holder.ivSendHead);
				} else {
					holder.ivSendHead.setImageResource(R.drawable.img_mmbr_avatar_user);
				}
			}

			return view;
		}

		class ViewHolder {
			TextView tvSendTime;
			TextView tvSendName;
			TextView tvContent;
			ImageView ivSendHead;
			ImageView ivSendWarning;
			ImageView ivImageContent;
		}
	}

	/**
	 * obtain the emotion face data array and build the emotion faces package
	 */
	private void setPopupWindow() {
		// Builds a six-column grid of faces inside a popup that drops down from the face button.
		GridView gridView = new GridView(this);
		gridView.setBackgroundColor(Color.rgb(214, 211, 214));

		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setGravity(Gravity.CENTER);

		SimleyAdapter adapter = new SimleyAdapter(this);
		if (adapter != null) {
			gridView.setAdapter(adapter);
		}

		gridView.setNumColumns(6);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts the tapped face's text at the cursor, rebuilds the face images over the
				// whole text and puts the cursor at the end; with "ab|c" the cursor ends after
				// "c", not after the new face.
				int index = mContentET.getSelectionStart();

				Editable editable = mContentET.getText();
				String newContent = editable.insert(index, SmileyParser.mSmileyTexts[position]).toString();
				CharSequence convertContent = SmileyParser.getInstance().addSmileySpans(newContent);

				mContentET.setText(convertContent);
				mContentET.setSelection(newContent.length());
			}
		});

		// The popup takes focus; setting a background drawable lets a touch outside dismiss it on
		// older Android versions.
		mFacePopupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mFacePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mFacePopupWindow.update();
	}

	@Override
	public void onLoadMore() {
		// not used this IXListViewListener concrution by now
	}

	@Override
	public void onRefresh() {
		// Without a network the refresh indicator is stopped right away so the list does not stay
		// in refreshing state.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.chat_no_net, Toast.LENGTH_SHORT).show();
			onLoad();
			return;
		}

		switch (mDialogTag) {
		case CONTACT_CHAT_TAG:
			// Fetches history for the current contact; the result arrives in HistoryGetCallback.
			HistoryMsgsGetTask task = new HistoryMsgsGetTask(this, mContact, new HistoryGetCallback(),new JSONPackHelper(), null);
			task.setRqsParams(mContact);
			task.execute();
			break;
		case GROUP_CHAT_TAG:
			HistoryMsgsGetTask groupTask = new HistoryMsgsGetTask(this, mGroup, new HistoryGetCallback(), new JSONPackHelper(), null);
			groupTask.setRqsParams(mGroup);
			groupTask.execute();
			break;
		}
	}

	private class HistoryGetCallback implements IHttpRqsCallback {

		@Override
		public void handleSuccess(String msg) {
			// A null result only stops the refresh indicator.
			if (msg != null) {
				if (mDialogTag == CONTACT_CHAT_TAG) {
					// Stores the fetched history for this chat, then re-reads the store so the new
					// rows appear.
					mModel.dealHistoryMsgs(msg, mContactId, "contact");
					mMsgs = mModel.queryType("contact", mContactId);
				}
				if (mDialogTag == GROUP_CHAT_TAG) {
					mModel.dealHistoryMsgs(msg, mGroupId, "discussion");
					mMsgs = mModel.queryType("discussion", mGroupId);
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			} else {
				onLoad();
			}
		}

		@Override
		public void handleFail(Exception exception) {// nothing to prompt
			// A failed fetch only stops the refresh indicator, with no message to the user.
			onLoad();
		}

		@Override
		public void handleCancel() {
		}

	}

	/**
	 * resend the uncomplete msg
	 */
	class ReSendListener implements View.OnClickListener {
		/**
		 * Row index captured when the row was drawn; it is used as an index into the current mMsgs
		 * when tapped.
		 */
		private final int position;

		public ReSendListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// The stored row is deleted only after the nick check passes, then the list is
			// reloaded.
			switch (mDialogTag) {
			case CONTACT_CHAT_TAG:
				String content = mMsgs.get(position).getField("content");

				if (TextUtils.isEmpty(WinBaseShared.getShared(ChatActivity.this, "nick")))
					Toast.makeText(ChatActivity.this, R.string.chat_username_losed, Toast.LENGTH_SHORT).show();
				else {
					// Deletes the failed row before sending its content again, so the store keeps
					// one copy of it.
					mMsgs.get(position).delete();
					mModel.send(CONTACT_CHAT_TAG, mContact, content);
					mMsgs = mModel.queryType("contact", mContactId);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case GROUP_CHAT_TAG:
				String contentGroup = mMsgs.get(position).getField("content");

				if (TextUtils.isEmpty(WinBaseShared.getShared(ChatActivity.this, "nick")))
					Toast.makeText(ChatActivity.this, R.string.chat_username_losed, Toast.LENGTH_SHORT).show();
				else {
					mMsgs.get(position).delete();
					mModel.send(GROUP_CHAT_TAG, mGroup, contentGroup);
					mMsgs = mModel.queryType("discussion", mGroupId);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * callback used to deal with send message status and datum
	 */
	private class ContactCallback implements WsCallback {

		@Override
		public void onStatusChanged(int status) {
			Log.e("SendText Callback", status + "");
		}

		@Override
		public void onTextMsg(String msg) {
			// dealReback classifies the socket text; the switch reloads the list for a
			// sent-message confirmation or for a new contact or group message.
			mRebackTag = mModel.dealReback(msg);

			switch (mRebackTag) {
			// Which list to reload depends on whether a contact is loaded; without one, the group
			// list is reloaded.
			case MessageModel.MESSAGE_SUC_BACK:
				if (mContact != null) {
					mMsgs = mModel.queryType("contact", mContactId);
					mAdapter.notifyDataSetChanged();
				} else {
					mMsgs = mModel.queryType("discussion", mGroupId);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MessageModel.MESSAGE_CONTACT_CHATMSG:
				mMsgs = mModel.queryType("contact", mContactId);
				mAdapter.notifyDataSetChanged();
				break;
			case MessageModel.MESSAGE_GROUP_CHATMSG:
				mMsgs = mModel.queryType("discussion", mGroupId);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Closes the model's database after each incoming text.
			mModel.closeDB();
		}

		@Override
		public void onBinaryMsg(byte[] msg) {
			// Binary socket messages are only logged.
			if (msg != null)
				Log.e("SendText Callback", msg.toString());
		}
	}

	/** long click on the input box shows the common short messages */
	@Override
	public boolean onLongClick(View view) {
		// Returns false, so the long click is not consumed and the box's usual long-press handling
		// still runs after the dialog opens.
		switch (view.getId()) {
		case R.id.et_sendmessage:
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.chat_common_msgs)
					.setItems(R.array.short_show_words, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							// Replaces the whole input with the chosen common phrase and places
							// the cursor after it.
							String[] arrays = getResources().getStringArray(R.array.short_show_words);
							mContentET.setText(arrays[position]);
							mContentET.setSelection(arrays[position].length());
						}
					}).create();
			dialog.show();
			break;
		}

		return false;
	}

	/**
	 * save the sent picture message after the upload succeeded
	 */
	private void saveMessage() {

		MessageModel msgNewSelf = new MessageModel(this);
		if (mDialogTag == CONTACT_CHAT_TAG) {
			// The contact is stored as its JSON text, parsed and written back out as a string.
			String contactStr = mContact.toString();
			try {
				msgNewSelf.setField("contact", new JSONObject(contactStr).toString());
				msgNewSelf.setField("content", "file:///" + mPicturePath);
				msgNewSelf.setField("confirmtype", "chatmessage");
				msgNewSelf.setField("format", "image");
				msgNewSelf.setField("messagetype", "contact");
				msgNewSelf.setField("isSend", "1");
				msgNewSelf.setField("sendTime", now());
				// Fixed display name stored for the user's own messages.
				msgNewSelf.setField("chatName", "\u6211");
				// A random UUID gives the local row its own message id.
				msgNewSelf.setField("messageid", UUID.randomUUID().toString());
				msgNewSelf.setField("chatId", mContact.getField("id"));
				msgNewSelf.save();
			} catch (JSONException e) {
				Log.e("saveMessages", e.getMessage());
			} catch (Exception e) {
				Log.e("saveMessages", e.getMessage());
			}
		} else {
			try {
				msgNewSelf.setField("discussion", mGroup.toString());
				msgNewSelf.setField("content", "file:///" + mPicturePath);
				msgNewSelf.setField("confirmtype", "chatmessage");
				msgNewSelf.setField("format", "image");
				msgNewSelf.setField("isSend", "1");
				msgNewSelf.setField("sendTime", now());
				msgNewSelf.setField("chatName", "\u6211");
				msgNewSelf.setField("messagetype", "discussion");
				msgNewSelf.setField("messageid", UUID.randomUUID().toString());
				msgNewSelf.setField("chatId", mGroup.getField("id"));
				msgNewSelf.save();
			} catch (Exception e) {
				Log.e("saveMessages", e.getMessage());
			}
		}
	}

	/**
	 * Timestamp string stored as sendTime, which the adapter shows as is.
	 */
	private String now() {
		return DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis());
	}
}
