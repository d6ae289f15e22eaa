/*
 * Describes one downloadable file built from a JSON object. instance reads each key into a public
 * field only when the key is present, derives the file type, thumbnail paths and replacement name
 * from mUrl, and toString prints the result for logs. Fields such as mDbId, the progress counters
 * and mState are never set by instance and keep their defaults until something else assigns them.
 * Because of the URL-derived values, the url key must come through for those keys to resolve.
 */
package net.zenvotro.winbase.parser.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadItemModel {

	public static final String SINFO = "info";
	public static final String SURL = "url";
	public static final String SID = "id";
	public static final String SFT = "ft";
	public static final String SVERSION = "version";
	public static final String STYPE = "type";
	public static final String SMD5 = "md5";
	public static final String STHUMBNAIL = "thumbnail";
	public static final String SDESC = "desc";	
	public static final String STAG = "tag";	

	public String mInfo;
	public String mDesc;
	public String mUrl;
	public String mItemId;
	public String mMd5;
	public int mVersion;
	public String mCategory;
	public List<String> mThumbnails = new ArrayList<String>();
	/**
	 * Stays DOWNLOAD_TYPE_POLICY unless the JSON has a type key.
	 */
	public int mDownloadType = DOWNLOAD_TYPE_POLICY;
	public static final int DOWNLOAD_TYPE_IMM = 0; //立刻下载
	public static final int DOWNLOAD_TYPE_POLICY = 1; //根据运营策略下载
	public static final int DOWNLOAD_TYPE_CONFIRM = 2;

	public static final int FILE_NORMAL = 0;
	public static final int FILE_AES_ENCRYPTED = 1;


	/*
	 * 扩展
	 */
	public static final String SNW = "nw";
	public static final String SACTIVE = "time";
	public static final String STWIN = "twin";
	public static final String SSTART = "start";
	public static final String SEND = "end";
    public static final String SDST = "dst";
    public static final String SREPLACE = "replace";
    public static final String SVENDOR = "vendor";
    public static final String SENCRYPT = "encrypt";
    public static final String SSALT = "salt";
    public static final String SENCLEN = "length";
    public static final String SSIZE = "size";


	public static final int NETWORK_TYPE_ALL = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_3G_WIFI = 2;

	/**
	 * Keeps 99 unless the ft key is present.
	 */
	public int mFileType = 99; //文件类型
	public int mNw; //网络类型
	public long mActive; //生效时间
	/**
	 * mStart and mEnd stay -1 unless a twin entry supplies start or end.
	 */
	public int mStart = -1; //时间窗开始小时
	public int mEnd = -1; //时间窗结束小时
	public String mDst; //下载文件位置

	public long mDbId;

	public long mTotal;
	public long mComplete;
	public long mProgress;
	public int mState;
	
	public String mReplace;
	public String mVendor;

	/*
	 * 加密的使用
	 */
	public int mEncrypted = 0; //文件是否加密
	public String mSalt; //加密使用的salt
	public int mEncLength;
	public String mUnzipDir;
	public String mTag;
	public int mSize;
	
	/**
	 * All exceptions are caught and printed, so a failure at one key leaves that key and every
	 * later one at its default.
	 */
	public void instance(String src) {
		
		try {
			String orgpath = null;
			JSONObject js = new JSONObject(src);

			if (js.has(SID)) {
				this.mItemId = js.getString(SID);
			}

			if (js.has(STYPE)) {
				this.mDownloadType = js.getInt(STYPE);
			}

			if (js.has(SINFO)) {
				this.mInfo = js.getString(SINFO);
			}

			if (js.has(SDESC)) {
				this.mDesc = js.getString(SDESC);
			}

			if (js.has(SVERSION)) {
				this.mVersion = js.getInt(SVERSION);
			}

			if (js.has(SURL)) {
				this.mUrl = js.getString(SURL);
			}

			if (js.has(SFT)) {
				// Only the presence of ft matters here: the type is derived from mUrl, which was
				// read just above.
				this.mFileType = FileHelper.getFileType(null, Uri.parse(mUrl));
			}

			if (js.has(SMD5)) {
				this.mMd5 = js.getString(SMD5);
			}

			if (js.has(STHUMBNAIL)) {
				JSONArray jsa = js.getJSONArray(STHUMBNAIL);
				JSONObject jso = null;
				String url = null;
				orgpath = "";
				if (this.mUrl.contains(File.separator)) {
				    orgpath = this.mUrl.substring(0, this.mUrl.lastIndexOf(File.separator) + 1);
				}
				if (jsa != null && jsa.length() > 0) {
					for(int i = 0; i < jsa.length();) {
						// The index advances inside the get call, and entries without a non-empty
						// url are skipped.
						jso = (JSONObject) jsa.get(i++);
						if (jso != null && jso.has("url")) {
							url = jso.getString("url");
							if (!TextUtils.isEmpty(url)) {
								mThumbnails.add(orgpath + url);
							}
						}
					}
				}
			}

			if (js.has(SNW)) {
				this.mNw = js.getInt(SNW);
			}

			if (js.has(SACTIVE)) {
				// Converted to a long by DateUtils; toString formats it back for display.
				this.mActive = DateUtils.getLongFromyyyyMMddHHmmss(js.getString(SACTIVE));
			}

			if (js.has(STWIN)) {
				JSONArray jsa = js.getJSONArray(STWIN);
				JSONObject jso = null;
				if (jsa != null && jsa.length() > 0) {
					// Each entry overwrites mStart and mEnd, so the last entry supplying a key
					// wins. For example, [{start:8,end:10},{start:20}] gives start 20 and end 10.
					for(int i = 0; i < jsa.length();) {
						jso = (JSONObject) jsa.get(i++);
						if (jso != null && jso.has(SSTART)) {
							this.mStart = jso.getInt(SSTART);
						}

						if (jso != null && jso.has(SEND)) {
							this.mEnd = jso.getInt(SEND);
						}
					}
				}
			}

			if (js.has(SDST)) {
				this.mDst = js.getString(SDST);
			}

			if (js.has(SREPLACE)) {
                String extension = null;
				this.mReplace = js.getString(SREPLACE);
                extension = FileHelper.getExtensionFromUri(mUrl);
                // An empty replace becomes a random UUID name plus the URL's extension. Otherwise
                // the extension is appended unless the name already ends with it, so with
                // extension e, "skin" becomes "skin.e".
                if (TextUtils.isEmpty(mReplace)) {
                    mReplace = UUID.randomUUID() + "." + extension;
                } else if (!mReplace.endsWith(extension)) {
                    mReplace += "." + extension;
                }
			}

			if (js.has(SVENDOR)) {
			    this.mVendor = js.getString(SVENDOR);
			}

            if (js.has(SENCRYPT)) {
                this.mEncrypted = js.getInt(SENCRYPT);
            }

            if (js.has(SSALT)) {
                this.mSalt = js.getString(SSALT);
            }

            if (js.has(SENCLEN)) {
                this.mEncLength = js.getInt(SENCLEN);
            }

            if (js.has(STAG)) {
                this.mTag = js.getString(STAG);
            }

            if (js.has(SSIZE)) {
                this.mSize = js.getInt(SSIZE);
            }


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prints one labelled line per field and one line per thumbnail; mActive is shown through
	 * DateUtils rather than as raw millis.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();

		b.append("id:" + mItemId + "\n");
		b.append("category:" + mCategory + "\n");
		b.append("file type:" + mFileType + "\n");
		b.append("Info:" + mInfo + "\n");
		b.append("description: " + mDesc + "\n");
		b.append("version: " + mVersion + "\n");
		b.append("download url:" + mUrl + "\n");
		if (mThumbnails.size() > 0) {
			for (String t : mThumbnails) {
				b.append("thumbnail:" + t + "\n");
			}
		}

		b.append("network type:" + mNw + "\n");
		b.append("active time:" + DateUtils.getyyyyMMddHHmmss(mActive) + "\n");
		b.append("start time:" + mStart + "\n");
		b.append("end time:" + mEnd + "\n");
		b.append("destination:" + mDst + "\n");
		b.append("replace:" + mReplace + "\n");
		b.append("vendor:" + mVendor + "\n");

		return b.toString();
	}
	
}
