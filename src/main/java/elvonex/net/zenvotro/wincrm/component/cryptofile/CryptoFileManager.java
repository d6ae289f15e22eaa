/*
 * Produces readable copies of downloaded resource files in the app's private files directory,
 * using encryption metadata for each resource from the download database. decryptFile registers a
 * listener per path and then takes one of three routes: it reports the file unchanged, queues
 * decryption on one worker thread, or asks the server for the missing salt and header length while
 * remembering the path by res_id in mRequests. onResult takes the server reply, queues the
 * decryption and writes the received salt and length back to the database, so later calls need no
 * server request. Each result reaches the listener registered for the source path, from the worker
 * thread, the parser callback or the caller's thread.
 */
package elvonex.net.zenvotro.wincrm.component.cryptofile;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G390CryptoModel;
import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WorldReadableFiles")
public class CryptoFileManager implements IParserListener {

	private static final String TAG = CryptoFileManager.class.getSimpleName();
	
	private static CryptoFileManager sCryptoFileManager;
	
	private Context mContext;
	
	private ParserManager mParserManager;

	private NaviHelper mNaviHelper;
	
	private DownloadDBOperator mDownloadDBOperator;
	
	private ExecutorService mExecutorService = null;
	
	/**
	 * Holds one listener per source path; the caller, the worker thread and the parser callback
	 * all reach it, which is why the map is synchronized.
	 */
	private Map<String, IOpsListener> mListeners = Collections.synchronizedMap(new HashMap<String, IOpsListener>());
	
	//key of SparseArray: res_id
	//value of SparseArray: path
	private SparseArray<String> mRequests = new SparseArray<String>();
	
	/**
	 * Used only to compare sizes: an existing copy counts as complete when it is exactly this many
	 * bytes shorter than the source.
	 */
	private static final int AES_ECB_PKCS5PADDING_LEN = 16;
	
	/**
	 * Request code taken once and registered with ParserManager, so replies to this manager's key
	 * requests come back to onResult.
	 */
	private int mReqCode;
	
	/**
	 * Synchronized lazy creation; the context of the first call is the one kept.
	 */
	public static synchronized CryptoFileManager getInstance(Context context) {
		if (sCryptoFileManager == null) {
			sCryptoFileManager = new CryptoFileManager(context);
		}
		
		return sCryptoFileManager;
	}
	
	/**
	 * Registers with ParserManager under mReqCode before any request can be sent, so key replies
	 * reach onResult.
	 */
	private CryptoFileManager(Context context) {
		this.mContext = context;
		this.mParserManager = ParserManager.getInstance(context);
		this.mReqCode = ParserManager.getReqCode();
		this.mParserManager.addListener(mReqCode, this);
		this.mNaviHelper = NaviHelper.getInstance(context);
		this.mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(context);
		this.mExecutorService = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * When listener is null, results still go to a listener registered earlier for the same path,
	 * if there is one.
	 */
	public void decryptFile(String path, IOpsListener listener) {
		
		// the latest caller of a path gets its result (an earlier caller's listener stayed forever)
		if (listener != null) {
			mListeners.put(path, listener);
		}
		
		// Opened only to check that the file can be read, then closed at once.
		InputStream is = FileHelper.getFileInputStream(mContext, path);
		
		/*error*/
		if (null == is) { // file not exist
			if (listener != null) {
				listener.onFail(path);
			} else if (mListeners.containsKey(path)) {
				mListeners.get(path).onFail(path);
			}
			return;
		}
				
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Metadata is looked up by the file-name part of the path, and only the first matching row
		// is read; with no row, resId stays null.
		Cursor cursor = mDownloadDBOperator.getDownloadByName(FileHelper.getNameFromUri(path));
		
		String resId = null;
		int resEncript = 0;
		String decriptSalt = null;
		int headLength = 0;
		
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				resId = cursor.getString(cursor.getColumnIndex("res_id"));
				resEncript = cursor.getInt(cursor.getColumnIndex("res_encrypt"));
				decriptSalt = cursor.getString(cursor.getColumnIndex("res_salt"));
				headLength = cursor.getInt(cursor.getColumnIndex("res_enc_len"));
				
			} 
			
			cursor.close();
		}
		
		/*file isnot encrypted or doesnot download, not need decript*/
		if (null == resId || 0 == resEncript) {
			if (listener != null) {
				listener.onSuccess(path, path);
			} else if (mListeners.containsKey(path)) {
				mListeners.get(path).onSuccess(path, path);	
			}
			return;
		}
		
		// Only res_encrypt equal to 1, together with a stored salt and a non-zero header length,
		// decrypts locally; for example, res_encrypt 1 with a salt but res_enc_len 0 still
		// requests the key from the server.
		if (1 != resEncript || null == decriptSalt 
				|| 0 == headLength) {
			
			//try get salt info from remote server
			JSONObject js = new JSONObject();
			try {
				js.put("id", resId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//remember the pending request by res_id
			synchronized (mRequests) {
				// Keyed by res_id as an int so that onResult can find the path from the id in the
				// reply; a second pending request for the same id replaces the earlier path.
				mRequests.put(Integer.valueOf(resId), path);
			}
			
			//do request
			mParserManager.getInfo(mReqCode, ParserConstants.GET_TYPE_390_CRYPTO_KEY, mNaviHelper.getQueryUrl(), 
					js.toString(), true);
		
		} else { // decript
			
			decryptFile(path, decriptSalt, headLength);		
		}
		
	}
	
	
	/*remote get info*/
	@Override
	public void onResult(int reqType, int reqCode, Response response, String parsedString) {
		// Only key replies are handled; a null response or a non-zero error code fails every
		// pending request, not only one.
		switch (reqType) {
		case ParserConstants.GET_TYPE_390_CRYPTO_KEY:
			if (response == null) {
				allFailed();
				break;
			}
			
			if (response.mError == 0) { // sucdecess				
				
				G390CryptoModel g390CryptoModel = new G390CryptoModel();
				g390CryptoModel.instance(response.mContent);
				
				// The id in the reply selects the pending path, and its entry is removed so that a
				// later allFailed does not fail it again.
				int resid = Integer.valueOf(g390CryptoModel.mId);
				int headerlen = g390CryptoModel.mLen;
				String salt = g390CryptoModel.mSalt;
				
				String path;
				synchronized (mRequests) {
					path = mRequests.get(resid);
					mRequests.remove(resid);
				}
								
				//decript the file
				decryptFile(path, salt, headerlen);
				
				//update the task records to databases
				ContentValues values = new ContentValues();
				// With the salt and length stored, the next decryptFile call for this resource
				// takes the local branch without contacting the server.
				values.put("res_salt", salt);
				values.put("res_enc_len", headerlen);
				mDownloadDBOperator.updateTaskRecord("res_id=?", new String[] {g390CryptoModel.mId}, values);
				
			} else { // fail map all failed
				allFailed();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Queues the work on the single worker thread, so files are decrypted one at a time in request
	 * order.
	 */
	private void decryptFile(String path, String decriptSalt, int headLength) {	
		mExecutorService.execute(new DecryptRunnable(path, decriptSalt, headLength));		
	}
	
	private class DecryptRunnable implements Runnable {
		
		private String mPath;
		
		private String mSalt;
		
		private int mLen;
		
		public DecryptRunnable(String path, String salt, int len) {
			this.mPath = path;
			this.mSalt = salt;
			this.mLen = len;
		}
		
		@Override
		public void run() {
			Log.e(TAG, "START DECRYPT FILE: " + mPath + " in: " + DateUtils.getHHmmss(System.currentTimeMillis()));

			// If the source cannot be opened, the failure is reported at once and the destination
			// is left untouched.
			InputStream is = FileHelper.getFileInputStream(mContext, mPath);
			
			if (is == null) {
				oneFailed(mPath);
				Log.e(TAG, "END DECRYPT FILE: " + mPath + " in: " + DateUtils.getHHmmss(System.currentTimeMillis()));
				return;
			}
			
			String name = FileHelper.getNameFromUri(mPath);
			
			long srcfileLen = FileHelper.getFileLength(mContext, mPath);
			
			//check space over srcfileLen
			HardwareInfo hardwareInfo = new HardwareInfo(mContext);
			long freesize = hardwareInfo.getFreeRomSize();
			
			// Requires free internal storage strictly larger than the source length; otherwise the
			// path fails and nothing is written.
			if (freesize > srcfileLen) { //enough
				
				FileOutputStream fos = null;
				
				try {
					
					// The copy uses the source's file name in the private files directory. It is
					// rewritten unless it exists and is exactly AES_ECB_PKCS5PADDING_LEN bytes
					// shorter than the source, for example a 1,040-byte source and a 1,024-byte
					// copy; in that case the existing copy is reported as success.
					File dstFile = mContext.getFileStreamPath(name);
					
					//do not save twice
					if (!dstFile.exists() || dstFile.length() != srcfileLen - AES_ECB_PKCS5PADDING_LEN) {
						
						fos = mContext.openFileOutput(name, Context.MODE_PRIVATE);
						
						int readLen = 0;
						
						// The first mLen bytes of the source are read as the encrypted header.
						byte[] xorkey = new byte[mLen];
						
						readLen = is.read(xorkey, 0, mLen);
						
						if (readLen <= 0) {
							throw new IOException("no header data: " + mPath);
						}
						
						if (readLen > 0) {
							// The header is decrypted with the MD5 of the salt as the key. The
							// plain header is written first, then serves as the XOR key for the
							// rest, and the buffer is sized to its decrypted length.
							xorkey = CryptoUtils.decrypt(xorkey, CryptoUtils.MD5(mSalt.getBytes()));
							
							readLen = xorkey.length;

							fos.write(xorkey, 0, readLen);
							
							byte[] databuff = new byte[readLen];
							
							// Each read that fills the buffer is XORed byte by byte with the key;
							// a shorter read, such as the final 8 bytes after two full 16-byte
							// blocks, is written unchanged.
							while ((readLen = is.read(databuff, 0, databuff.length)) > 0) {
								if (readLen < databuff.length) {
									fos.write(databuff, 0, readLen);
								} else {
									databuff = bytesXOR(databuff, xorkey);						
									fos.write(databuff, 0, readLen);
								}
							}
							
						}	
					}
					
					// Reached both after writing a new copy and when an existing copy was kept.
					oneSuccess(mPath, dstFile.getPath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();				
					oneFailed(mPath);
				} catch (IOException e) {
					e.printStackTrace();				
					oneFailed(mPath);
				} catch (NullPointerException e) {
					e.printStackTrace();
					oneFailed(mPath);
				} finally {
					// Both streams are closed whatever the outcome, including the source stream
					// opened in this runnable.
					try {
						if (is != null) {
							is.close();
						}
						
						if (fos != null) {
							fos.close();
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			} else {
				oneFailed(mPath);
			}
			
			Log.e(TAG, "END DECRYPT FILE: " + mPath + " in: " + DateUtils.getHHmmss(System.currentTimeMillis()));
		}
	}
	
	/**
	 * XORs in place and returns the same array, so 0x0F with 0xFF gives 0xF0; if the lengths
	 * differ, the data is returned unchanged.
	 */
	private byte[] bytesXOR(byte[] data, byte[] salt) {
		if (data.length == salt.length) {
			int len = data.length;
			for (int i = 0; i < len; i++) {
				data[i] = (byte) (data[i] ^ salt[i]);
			}
		}
		
		return data;
	}
	
	public interface IOpsListener {
		public void onSuccess(String srcPath, String dstPath);
		public void onFail(String srcPath);
	}
	
	/**
	 * Looks up the listener by source path; when none is registered, no callback is made, and the
	 * map entry is left in place.
	 */
	private void oneSuccess(String srcPath, String dstPath) {
		if (mListeners.containsKey(srcPath)) {
			mListeners.get(srcPath).onSuccess(srcPath, dstPath);
		}
	}
	
	private void oneFailed(String srcPath) {
		if (mListeners.containsKey(srcPath)) {
			mListeners.get(srcPath).onFail(srcPath);
		}
	}
	
	/**
	 * called when remote response error
	 */
	private void allFailed() {
		// Copies and clears the pending requests under the lock, then notifies the listeners after
		// releasing it, so listener code never runs while mRequests is locked.
		SparseArray<String> failed;
		synchronized (mRequests) {
			failed = mRequests.clone();
			mRequests.clear();
		}
		int len = failed.size();
		for (int i = 0; i < len; i++) {
			String path = failed.valueAt(i);
			oneFailed(path);
		}
	}
	
}
