/*
 * Shows debug details about the Wi-Fi connection to a box, and offers buttons for tests and
 * requests against the box and the network. Box protocol requests, the navigation request and the
 * connectivity probe all run on new worker threads. Their results come back either as message
 * codes to MyHandler or as toasts shown directly from the worker after a Looper is prepared.
 * mBoxInfo is written by fillData on the UI thread and by several worker callbacks. The upload
 * button sends whatever fields those callbacks have filled so far.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.protocol.Box11301Protocol;
import net.zenvotro.winbase.box.protocol.Box11304Protocol;
import net.zenvotro.winbase.box.protocol.Box11398Protocol;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.db.NaviDBOperator;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.BackTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol446;

public class DebugBoxInfoActivity extends WinStatBaseActivity {

	/**
	 * remindTime, naviFileInfo and jsonStrOf398 are set only by background callbacks. An upload
	 * made before those callbacks finish sends them as null.
	 */
	private BoxInfo mBoxInfo;
	
	/**
	 * Stays empty when the box type matches none of the four handled constants.
	 */
	private String mBoxType ="";

	/**
	 * Read once in fillData. checkInfo tests this stored value, so the 398 button uses the
	 * connection state from when the screen was built.
	 */
	private boolean mBoxWifiConnected;

	private final String DOWNLOAD_SPEED_URL = "http://www.163.com";

	/**
	 * Message codes for MyHandler. They must stay distinct because one handler serves every
	 * worker.
	 */
	private static final int REQUEST_NETWORK_TIME = 0;

	private static final int DEL_USERMAC_SUCCESS = 1;

	private static final int DEL_USERMAC_FAILED = 2;

	private static final int UPLOAD_SUCCESS = 3;

	private static final int UPLOAD_FAILED = 4;

	private NaviHelper mNaviHelper;
	private NaviDBOperator mNaviDBOperator;
	
	private WinProtocol446 mP446;

	private Handler mhHandler = new MyHandler(this);

	/**
	 * Holds the activity only through a WeakReference. A message that arrives after the activity
	 * has been collected is dropped, because get() returns null.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<DebugBoxInfoActivity> mRefAcvt;

		public MyHandler(DebugBoxInfoActivity acvt) {
			mRefAcvt = new WeakReference<DebugBoxInfoActivity>(acvt);
		}
		
		public void handleMessage(android.os.Message msg) {
			DebugBoxInfoActivity acvt = mRefAcvt.get();
			if (acvt != null) {
				switch (msg.what) {
					case REQUEST_NETWORK_TIME:
						// msg.obj must be the boxed Long posted by loadLimitTime. Integer division
						// truncates, so 3599 becomes "59".
						String lastTime = String.valueOf((Long) msg.obj / 60);
						acvt.setText(R.id.debug_box_internet_left_time, lastTime);
						acvt.mBoxInfo.setRemindTime(lastTime);
						break;
		
					case DEL_USERMAC_SUCCESS:
						acvt.toastShort(R.string.dbg_delete_mac_success);
						break;
		
					case DEL_USERMAC_FAILED:
						acvt.toastShort(R.string.dbg_delete_mac_failed);
						break;
		
					case UPLOAD_SUCCESS:
						acvt.toast(R.string.dbg_upload_success);
						break;
		
					case UPLOAD_FAILED:
						acvt.toast(R.string.dbg_upload_failed);
						break;
		
					default:
						break;
				}
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_debug_boxinfo_layout);

		initTitleBar();
		fillData();
		fillListeners();
	}

	private void initTitleBar() {
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.dbg_box_info));
	}

	private void fillData() {

		mBoxInfo = new BoxInfo();

		// user wifi ssid
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Stays empty when getConnectionInfo returns null, so the SSID row and mBoxInfo get an
		// empty string.
		String ssid = "";
		if (wi != null) {
			ssid = wi.getSSID();
			String mac = wi.getMacAddress();
			int nip = wi.getIpAddress();
			String ip = Formatter.formatIpAddress(nip);
		}

		setText(R.id.debug_wifi_ssid, ssid);
		mBoxInfo.setSsid(ssid);

		// Shows the shared value stored under the key "302".
		setText(R.id.debug_navi, WinBaseShared.getShared(this, "302"));

		BoxManager boxManager = BoxManager.getInstance(this);
		// The limit-time query and the 398 fetch run only when the box is connected.
		// checkInfo(false) stores the JSON without opening the detail screen.
		mBoxWifiConnected = boxManager.isConnectToBox();
		if (mBoxWifiConnected) {

			loadLimitTime();

			checkInfo(false);
		}

		// boxtype
		int boxType = boxManager.getBoxType();

		switch (boxType) {
		case BoxConstants.BOX_TYPE_UNKNOWN:
			mBoxType = getString(R.string.dbg_box_type_unknown);
			break;
		case BoxConstants.BOX_TYPE_INVALID_GROUP:
			mBoxType = getString(R.string.dbg_box_type_invalid_group);
			break;
		case BoxConstants.BOX_TYPE_NO_NETWORK:
			mBoxType = getString(R.string.dbg_box_type_no_network);
			break;
		case BoxConstants.BOX_TYPE_HAS_NETWORK:
			mBoxType = getString(R.string.dbg_box_type_has_network);
			break;
		}

		setText(R.id.debug_box_type, mBoxType);
		mBoxInfo.setBoxType(mBoxType);

		// Runs without toasts at startup. The 302 button repeats the request with toasts.
		requestNavi(false);

	}

	private void loadLimitTime() {

		// The request is sent from a new thread. Only the handler message touches views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Box11301Protocol protocol = new Box11301Protocol(
						DebugBoxInfoActivity.this);

				protocol.setListener(new BoxProtocolBase.IResultListener() {

					@Override
					public void onResult(int cbType, int code, String result) {
						// Only code 0 posts the time; any other code leaves the row unchanged.
						if (code == 0) {

							long time = protocol.getTime();

							Message message = Message.obtain();
							message.what = REQUEST_NETWORK_TIME;
							// Autoboxed to Long, which matches the cast in MyHandler.
							message.obj = time;
							mhHandler.sendMessage(message);
						}
					}
				});
				protocol.sendRequest();
			}
		}).start();

	}

	private void fillListeners() {

		setOnClickListener(R.id.debug_download_speed, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testDownloadSpeed();
			}
		});

		setOnClickListener(R.id.debug_box_internet_left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						final Box11304Protocol protocol = new Box11304Protocol(
								DebugBoxInfoActivity.this);
						protocol.setListener(new BoxProtocolBase.IResultListener() {

							@Override
							public void onResult(int cbType, int code, String result) {

								// Any non-zero code is reported as failure.
								if (code == 0) {
									Message message = Message.obtain();
									message.what = DEL_USERMAC_SUCCESS;
									mhHandler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.what = DEL_USERMAC_FAILED;
									mhHandler.sendMessage(message);
								}
							}
						});
						protocol.sendRequest();
					}
				}).start();

			}
		});

		setOnClickListener(R.id.debug_ping, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						// isInternetAccess performs network I/O, so it runs on this worker thread
						// rather than the UI thread.
						boolean internetAccess = isInternetAccess(DebugBoxInfoActivity.this);

						if (internetAccess) {
							// Toast needs a Looper on the calling thread. Looper.prepare creates
							// one for this worker, and Looper.loop then processes its queue.
							Looper.prepare();
							toast("network is connected");
							Looper.loop();
						} else {
							Looper.prepare();
							toast("network is disconnect");
							Looper.loop();
						}
					}
				}).start();

			}
		});

		setOnClickListener(R.id.debug_request_302, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestNavi(true);
			}
		});

		setOnClickListener(R.id.debug_download_398json, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInfo(true);

			}
		});

		setOnClickListener(R.id.debug_app_submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the BoxInfo argument is supplied here; the app-info screen supplies an
				// AppInfo instead.
				mP446 = new WinProtocol446(WinCRMApp.getApplication(),null, mBoxInfo, null, null);
				mP446.setCallback(new WinProtocolBase.onResultCallback() {

					@Override
					public void onProtocolResult(int error, Response response, String json) {

						// Same mapping as the app-info screen: 0 means success, 44601 means
						// failure, and other codes show nothing.
						switch (response.mError) {
						case 0:
							Message msg = Message.obtain();
							msg.what = UPLOAD_SUCCESS;
							mhHandler.sendMessage(msg);

							break;

						case 44601:
							Message msgFail = Message.obtain();
							msgFail.what = UPLOAD_FAILED;
							mhHandler.sendMessage(msgFail);
							break;
						}
					}
				});
				mP446.sendRequest();

			}
		});

	}

	private void requestNavi(final boolean content) {
		mNaviHelper = NaviHelper.getInstance(getApplicationContext());
		mNaviDBOperator = NaviDBOperator.getInstance(getApplicationContext());
		// The URL and public info are built on the calling thread before the worker starts. The
		// worker captures both as final locals.
		final String url = mNaviHelper.getQueryUrl();

		final String requestPublicInfo = ParserUtils.setPublicInfo(this, ParserConstants.GET_TYPE_302_STRATEGY, null, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = ParserManager
						.getInstance(getApplicationContext()).blockGetInfo(
								ParserManager.getReqCode(), ParserConstants.GET_TYPE_302_STRATEGY, url, requestPublicInfo);
				if (response != null) {
					// On mError 0 the content is saved under the query URL and copied into
					// mBoxInfo. A non-null response with a non-zero code shows no toast even when
					// content is true.
					if (response.mError == 0) {
						mNaviDBOperator.saveNavi(url, response.mContent);
						mBoxInfo.setNaviFileInfo(response.mContent);
						if(content){
							Looper.prepare();
							Toast.makeText(DebugBoxInfoActivity.this, R.string.dbg_request_success,
									Toast.LENGTH_SHORT).show();
							Looper.loop();
						}
					}

				} else {
					// A null response produces the failure toast only for a button-triggered
					// request.
					if(content){
						Looper.prepare();
						Toast.makeText(DebugBoxInfoActivity.this, R.string.dbg_request_failed,
								Toast.LENGTH_SHORT).show();
						Looper.loop();
					}
				}
			}
		}).start();

	}

	/**
	 * When the box was not connected at creation, the request is skipped and only a short toast is
	 * shown. Otherwise the callback stores the result whatever its code. If needIntent is true, it
	 * also opens DebugDetailInfoActivity with the result under the extra "json".
	 */
	private void checkInfo(final boolean needIntent) {
		if (mBoxWifiConnected) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Box11398Protocol protocol = new Box11398Protocol(
							DebugBoxInfoActivity.this.getApplicationContext());

					protocol.setListener(new BoxProtocolBase.IResultListener() {

						@Override
						public void onResult(int cbType, int code, String result) {

							LOGV(result);
							
							mBoxInfo.setJsonStrOf398(result);
							if(needIntent){
								Intent intent = new Intent(DebugBoxInfoActivity.this,
										DebugDetailInfoActivity.class);
								intent.putExtra("json", result);
								
								NaviEngine.doJumpForward(DebugBoxInfoActivity.this, intent);
							}
						}
					});
					protocol.sendRequest();
				}
			}).start();
		} else {
			toastShort(R.string.dbg_box_type_unknown);
		}
	}

	private void testDownloadSpeed() {
		// The view and label are read on the UI thread before BackTask starts. formatMessage wraps
		// each reported value, so "120" becomes label + ":(120k/s)".
		final TextView v = (TextView) findViewById(R.id.debug_download_speed);
		final String s = getString(R.string.dbg_download_speed);
		new BackTask() {
			@Override
			public void onBack() {
				HttpSpeedTest st = new HttpSpeedTest();
				st.start(DOWNLOAD_SPEED_URL, new HttpSpeedTest.SimpleSpeedCallback(v) {
					@Override
					protected String formatMessage(String msg) {
						return s + ":(" + msg + "k/s)";
					}
				});
			}
		}.start();
	}

	/**
	 * Returns false without any network I/O when NetworkUtils reports no connection. Otherwise it
	 * tries each URL in order and stops at the first one that answers HTTP 200. An exception, or
	 * any other status such as 204, counts as not accessible. The connection is disconnected in
	 * finally on every path.
	 */
	private boolean isInternetAccess(Context context) {
		final String urls[] = { "http://www.baidu.com" };
		boolean accessible = NetworkUtils.isNetworkConnected(context);
		if (accessible) {
			accessible = false;
			for (String url : urls) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Asks the server not to keep the connection open after this probe.
					conn.setRequestProperty("Connection", "close");
					conn.setConnectTimeout(1000);
					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						accessible = true;
					}
				} catch (MalformedURLException me) {
					me.printStackTrace();
				} catch (IOException ie) {
					ie.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (accessible) {
					break;
				}
			}
		}
		return accessible;
	}

	/**
	 * Plain value holder for the uploaded box details. It is filled by fillData and the background
	 * callbacks.
	 */
	public class BoxInfo {
		private String ssid;

		private String boxType;

		private String remindTime;

		private String naviFileInfo;

		private String jsonStrOf398;

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public String getBoxType() {
			return boxType;
		}

		public void setBoxType(String boxType) {
			this.boxType = boxType;
		}

		public String getRemindTime() {
			return remindTime;
		}

		public void setRemindTime(String remindTime) {
			this.remindTime = remindTime;
		}

		public String getNaviFileInfo() {
			return naviFileInfo;
		}

		public void setNaviFileInfo(String naviFileInfo) {
			this.naviFileInfo = naviFileInfo;
		}

		public String getJsonStrOf398() {
			return jsonStrOf398;
		}

		public void setJsonStrOf398(String jsonStrOf398) {
			this.jsonStrOf398 = jsonStrOf398;
		}

	}
}
