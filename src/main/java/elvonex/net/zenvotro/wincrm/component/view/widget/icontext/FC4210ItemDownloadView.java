/*
 * A downloadable list item with icon, name, video marker, button and progress bar. bindView copies
 * the model's icon, name, row id and request, swaps listeners when the request URL changes, and
 * for items not yet downloaded registers listeners and posts button and progress updates through
 * the base class. hasDownload always returns true.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.winbase.download.DownloadManager;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;

public class FC4210ItemDownloadView extends DownloadableLayout {

	public static String TAG = FC4210ItemDownloadView.class.getSimpleName();

	private ImageView mIcon;
	private TextView mText;
	private ImageView vedioIcon;
	private Context context;

	private IconTextBrand mModel;
	private String mName;

	public FC4210ItemDownloadView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FC4210ItemDownloadView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Fetched at construction as well as in the base onFinishInflate, so the manager is set
		// before inflation finishes.
		mDownloadManager = DownloadManager.getDownLoadManager(context
				.getApplicationContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIcon = (ImageView) findViewById(R.id.fb_item_icon);
		mText = (TextView) findViewById(R.id.fb_item_txt);
		vedioIcon = (ImageView) findViewById(R.id.vedio_icon);

		mDownloadButton = (Button) findViewById(R.id.download_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		// A placeholder maximum; ProgressRunnable replaces it with the scaled byte total.
		mProgressBar.setMax(100);
	}

	public void setText(String words) {
		mText.setText(words);
	}

	public String getText() {
		return mText.getText().toString();
	}

	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public final void bindView(IconTextBrand newModel) {
		mIcon.setImageDrawable(newModel.getIcon());
		mName = newModel.getName();
		mText.setText(mName);

		// The row id is set before listeners are registered, so event callbacks already match the
		// new row.
		mRowId = newModel.getRowId();

		// Listeners are removed only when both the old and the new model have a request and their
		// URLs differ, while mRequest is still the old one. On the same URL nothing is removed
		// before registering again.
		if (mModel != null) {
			if (mModel.getRequest() != null && newModel.getRequest() != null
					&& !mModel.getRequest().getActualDownloadURL().equals(newModel.getRequest().getActualDownloadURL())) {
				unregisterListeners();
			}
		}	
		mRequest = newModel.getRequest();
		mModel = newModel;

		// A downloaded item registers nothing and leaves the button and bar as an earlier binding
		// left them.
		if (!newModel.isDownloaded()) {
			registerListeners();
			updateAction();
			updateProgress();
		}
		setVideoIcon(vedioIcon, newModel.getPath());
		// On these projects the button is hidden last, after the posted updates are queued; it
		// keeps its space, though ProgressRunnable can still set it GONE on completion.
		if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
			this.mDownloadButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected boolean hasDownload() {
		return true;
	}
}
