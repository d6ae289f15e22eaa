/*
 * A model for one list or grid row: row id, text and name, icon, file and cover paths, read flag,
 * extra info, vote count, selectability, and an optional download request with a downloaded flag.
 * The item views read it in bindView. Equality uses the row id alone, while ordering uses the
 * text.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.graphics.drawable.Drawable;

import net.zenvotro.winbase.download.DownloadRequest;

public class IconTextBrand implements Comparable<IconTextBrand> {

	private long rowId;

	private String mText = "";
	private Drawable mIcon;
	/**
	 * Set true only by setIcon; the constructors leave it false even when they receive a drawable.
	 */
	private boolean mhasIcon;
	private String url;
	private boolean downloaded;
	private DownloadRequest request;
	private String isRead;
	private String mPath;
	private String mCoverPath;

	private String mName;

	private String mExtraInfo = null;

	private int voteCount;

	/**
	 * Rows are selectable unless setSelectable(false) is called.
	 */
	private boolean mSelectable = true;

	public IconTextBrand() {
		mhasIcon = false;
	}

	public IconTextBrand(long id) {
		rowId = id;
	}

	public IconTextBrand(long id, String text, Drawable bullet) {
		rowId = id;
		mIcon = bullet;
		mText = text;
		mhasIcon = false;
	}

	public IconTextBrand(String text, Drawable bullet) {
		mIcon = bullet;
		mText = text;
		mhasIcon = false;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public boolean hasIcon() {
		return mhasIcon;
	}

	public int getVoteCount() {
		return voteCount;
	}
	
	public void setVoteCount(int count) {
		voteCount = count;
	}

	public DownloadRequest getRequest() {
		return request;
	}

	public void setRequest(DownloadRequest request) {
		this.request = request;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
		mhasIcon = true;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public void setCoverPath(String path) {
		mCoverPath = path;
	}

	public String getCovnerPath() {
		return mCoverPath;
	}

	public void setExtraInfo(String extra) {
		mExtraInfo = extra;
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	@Override
	public int compareTo(IconTextBrand other) {
		if (mText != null) {
			return mText.compareTo(other.getText());
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IconTextBrand)
				&& (((IconTextBrand) o).getRowId() == this.rowId);
	}
}
