/*
 * Pairs a page bitmap with its page position so that lists of these entries can be sorted into
 * page order.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model;

import android.graphics.Bitmap;

public class BitmapCacheModel implements Comparable<BitmapCacheModel>{
	// the position to the first page's bitmap
	public int positionInPages;
	public Bitmap bitmap;

	public BitmapCacheModel(int positionInPages, Bitmap bitmap){
		this.positionInPages = positionInPages;
		this.bitmap = bitmap;
	}

	/**
	 * Sorts ascending by page position; for example, positions 3 and 5 compare as -2, so page 3
	 * comes first.
	 */
	@Override
	public int compareTo(BitmapCacheModel another) {
		return this.positionInPages - another.positionInPages;
	}
}
