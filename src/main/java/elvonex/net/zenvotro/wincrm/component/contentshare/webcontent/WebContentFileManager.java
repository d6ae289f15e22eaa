/*
 * Unpacks archives of file type 12 into a folder per archive under DirConstants.DEFAULT_WEB_DIR,
 * and skips unpacking when that folder already holds the expected entries. openFile makes that
 * choice by comparing the folder's top-level names with a manifest of entry names and sizes. The
 * manifest is kept in shared preferences, keyed by the source path, and is built from the archive
 * the first time it is needed. Unpacking runs on one background thread through ZipFileRunable, and
 * the result goes to an IOpsListener. The JSON helper classes convert the manifest between a Map
 * and its stored JSON array text.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.ZipUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class WebContentFileManager {
	
	private final String TAG = WebContentFileManager.class.getSimpleName();
	
	private Context mContext;
	
	/**
	 * One worker thread, so unpack jobs for different archives run one after another in the order
	 * they were submitted.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	
	/**
	 * Shared instance handed out by getInstance; it keeps the Context passed on the first call.
	 */
	private static WebContentFileManager sFileManager;
	
	/**
	 * Creates the web root directory up front so that the later per-archive folders have a parent;
	 * the result of mkdirs is not checked.
	 */
	public WebContentFileManager(Context context) {
		File file = new File(DirConstants.DEFAULT_WEB_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		this.mContext = context;
	}
	
	/**
	 * Creates the instance lazily; once it exists, the context argument of later calls is ignored.
	 */
	public static WebContentFileManager getInstance(Context context) {
		if (sFileManager == null) {
			sFileManager = new WebContentFileManager(context);
		}
		return sFileManager;
	}
	
	/**
	 * Computes where openFile would unpack the file without touching the disk: for type 12 it is
	 * the web root plus the base name and a trailing separator, so '/x/report.zip' gives the root
	 * followed by 'report/'. Any other type returns null.
	 */
	public String getFileDstPath(String path) {
		String dstPath = null;
		
		int filetype = FileHelper.getFileType(mContext, path);
		
		if (12 == filetype) {
			dstPath = new File(DirConstants.DEFAULT_WEB_DIR + getFileNameWithoutsuffix(path)).getAbsolutePath();
			if (!dstPath.endsWith(File.separator)) {
				dstPath += File.separator;
			}
		}
		
		return dstPath;
	}
	
	/**
	 * Does nothing, and calls no listener, unless the file type is 12.
	 */
	public void openFile(String path, IOpsListener opsListener) {
		
		int filetype = FileHelper.getFileType(mContext, path);
		
		// Stays true for a folder that is missing or empty, so both of those cases unpack.
		boolean uncompress = true;
		
		/*real path, format is like /.../text.zip*/
		if (12 == filetype) {
			File zipfolder = new File(DirConstants.DEFAULT_WEB_DIR + getFileNameWithoutsuffix(path));
			if (!zipfolder.exists()) { // check exist
				zipfolder.mkdirs();
			} else { // avoid repeat and incomplete uncompress
				File[] files = zipfolder.listFiles();
				if (files != null && files.length > 0) {
					// validate filenames and filesize
					
					Map<String, Long> zipstats = loadZipFiles(path);
					
					if (zipstats == null || zipstats.isEmpty()) { // but no info will generate the same info
						// Builds the manifest from the archive itself and stores it, so later
						// calls can reuse it.
						zipstats = ZipUtils.getZipFiles(mContext, path);
						JSONFileArrayDecs jsonFileArrayDesc = new JSONFileArrayDecs(zipstats, path);
						saveZipFiles(jsonFileArrayDesc);
					}
					
					/*filenum not correct, perhaps error*/
					if (files.length == zipstats.size()) {
						// Only the count of top-level entries and their names take part here:
						// files a, b, c against a manifest {a, b, c} leave nothing and skip
						// unpacking, while a, b, d leave c and unpack again. Removing names
						// shrinks only this local map, because the stored manifest was already
						// written.
						for (File file : files) {
							if (zipstats.containsKey(file.getName())) {
								zipstats.remove(file.getName());
							}
						}
						
						if (zipstats.size() == 0) { // all match
							uncompress = false;
						}
					}
				}
			}
			
			String dstPath = zipfolder.getAbsolutePath();
			if (!dstPath.endsWith(File.separator)) {
				dstPath += File.separator;
			}
			
			// Unpacking is queued, so its onSuccess or onFail arrives later on the worker thread;
			// in the already-unpacked branch onSuccess is called synchronously, before openFile
			// returns.
			if (uncompress) { // uncompress
				mExecutorService.execute(new ZipFileRunable(path, dstPath, opsListener));
			} else { // already
				if (opsListener != null) {
					opsListener.onSuccess(path, dstPath);
				}
			}
			
		}
		
	}
	
	/**
	 * Takes the text after the last '/', trims it and cuts it at the first dot, so
	 * '/sd/report.v2.zip' yields 'report'; a name with no dot is returned whole.
	 */
	private String getFileNameWithoutsuffix(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1, path.length()).trim();
		if (name.contains(".")) {
			name = name.split("\\.")[0];
		}
		return name;
	}
	
	public interface IOpsListener {
		public void onSuccess(String srcPath, String dstPath);
		public void onFail(String srcPath);
	}
	
	/**
	 * Background job that streams the source through ZipUtils into the destination folder; any
	 * exception while opening or unpacking is reported as onFail for the source path.
	 */
	private class ZipFileRunable implements Runnable {

		private String mPath;
		
		private String mDstDir;
		
		private IOpsListener mOpsListener;
		
		public ZipFileRunable(String path, String dstDir, IOpsListener opsListener) {
			this.mPath = path;
			this.mDstDir = dstDir;
			this.mOpsListener = opsListener;
		}
		
		@Override
		public void run() {
			try {
				InputStream inputStream = FileHelper.getFileInputStream(mContext, mPath);
				
				ZipUtils.unZipFiles(inputStream, mDstDir);
				
				if (mOpsListener != null) {
					mOpsListener.onSuccess(mPath, mDstDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				if (mOpsListener != null) {
					mOpsListener.onFail(mPath);
				}
			}
		}
		
	}
	
	/**
	 * One manifest entry, held both as fields and as a JSON object with the keys 'name' and
	 * 'size'.
	 */
	public class JSONFileDecs {
		
		private String SIZE = "size";
		
		private String NAME = "name";
		
		private JSONObject mJsonObj;
		
		private String mName;
		
		private long mSize;
		
		/**
		 * Parses one entry; on malformed text the exception is swallowed, leaving the name null
		 * and the size 0.
		 */
		JSONFileDecs(String jsonstring) {
			try {
				mJsonObj = new JSONObject(jsonstring);
				mName = mJsonObj.getString(NAME);
				mSize = mJsonObj.getLong(SIZE);
			} catch (Exception e) {
				//unknown error
			}
		}
		
		JSONFileDecs(String name, long size) {
			
			this.mName = name;
			this.mSize = size;
			
			this.mJsonObj = new JSONObject();
			
			try {
				mJsonObj.put(NAME, name);
				mJsonObj.put(SIZE, size);	
			} catch (Exception e) {
				//unknown error
			}
		}
		
		public String getName() {
			return mName;
		}
		
		public long getFileSize() {
			return mSize;
		}
		
		public JSONObject getJsonObject() {
			return mJsonObj;
		}
		
	}
	
	/**
	 * The manifest of one archive: a JSON array of entries plus the source path that serves as its
	 * preferences key.
	 */
	public class JSONFileArrayDecs {
		
		private JSONArray mJSONArrayObj;
		
		private String mFilePath;	
		
		/**
		 * If parsing fails, both the array and the path stay null, because the path is assigned
		 * only after a successful parse.
		 */
		public JSONFileArrayDecs(String jsonarray, String filepath) {
			try {
				mJSONArrayObj = new JSONArray(jsonarray);
				mFilePath = filepath;
			} catch (Exception e) {
			}
		}
		
		/**
		 * Adds one entry per map key, so the array follows the map's iteration order; an empty map
		 * gives an empty array.
		 */
		public JSONFileArrayDecs(Map<String, Long> map, String filepath) {
			
			mJSONArrayObj = new JSONArray();
			mFilePath = filepath;
			
			if (!map.isEmpty()) {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) { // add
					String name = iterator.next();
					long size = map.get(name);
					
					JSONFileDecs jsonFileDesc = new JSONFileDecs(name, size);
					mJSONArrayObj.put(jsonFileDesc.getJsonObject());
				}
			}
			
		}
		
		/**
		 * Returns null for an index outside the array or for an element that is not an object.
		 */
		public JSONObject getJsonObject(int index) {
			
			JSONObject obj = null;
			
			try {
				obj = mJSONArrayObj.getJSONObject(index);
			} catch (Exception e) {}
			
			return obj;
		}
		
		/**
		 * Round-trips each element through its string form into JSONFileDecs; if two entries share
		 * a name, the later one wins.
		 */
		public Map<String, Long> getZipFiles() {
			
			Map<String, Long> maps = new HashMap<String, Long>();
			
			for (int i = 0; i < mJSONArrayObj.length(); i++) {
				
				JSONFileDecs jsonFileDecs = new JSONFileDecs(getJsonObject(i).toString());
				
				maps.put(jsonFileDecs.getName(), jsonFileDecs.getFileSize());
				
			}
			
			return maps;
		}
		
	}
	
	/**
	 * Stores the array's JSON text under the archive's source path, replacing any earlier manifest
	 * for that path.
	 */
	public void saveZipFiles(JSONFileArrayDecs jsonarray) {	
		SharedPreferenceUtils.setStringValue(mContext, jsonarray.mFilePath, jsonarray.mJSONArrayObj.toString());
	}
	
	/**
	 * Returns null when nothing is stored for the path, otherwise the decoded map from name to
	 * size; openFile treats null the same as an empty map.
	 */
	public Map<String, Long> loadZipFiles(String filepath) {
		
		String jsonString = SharedPreferenceUtils.getStringValue(mContext, filepath);
		
		Map<String, Long> jsonMap;
		
		if (null == jsonString) {
			jsonMap = null;
		} else {
			JSONFileArrayDecs jsonFileArrayDesc = new JSONFileArrayDecs(jsonString, filepath);
			jsonMap = jsonFileArrayDesc.getZipFiles();
		}
	
		return jsonMap;	
	}
	
}
