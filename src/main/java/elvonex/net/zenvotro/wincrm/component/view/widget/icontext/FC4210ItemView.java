/*
 * A list item that shows an icon, a name, an optional grey extra line, a video marker and a status
 * icon for unread items. It never downloads: hasDownload returns false, so the base runnables do
 * nothing, and bindView never registers listeners.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

public class FC4210ItemView extends DownloadableLayout {

	private ImageView mStatus;
	private ImageView mIcon;
	private TextView mText;
	private TextView mExtraInfo;
	private String mName;
	private String mRead;
	
    private ImageView vedioIcon;

	public FC4210ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FC4210ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FC4210ItemView(Context context) {
		super(context);
	}

	@Override
	protected boolean hasDownload() {
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mStatus = (ImageView) findViewById(R.id.fb_status_icon);
		mIcon = (ImageView) findViewById(R.id.fb_item_icon);
		mText = (TextView) findViewById(R.id.fb_itme_txt);
		vedioIcon = (ImageView) findViewById(R.id.vedio_icon);
		mExtraInfo = (TextView) findViewById(R.id.fb_extra_txt);
	}

	public final void bindView(IconTextBrand txt) {
		mIcon.setImageDrawable(txt.getIcon());
		mText.setText(txt.getName());
		mName = txt.getName();
		
		mRead = txt.getIsRead();
		
		// An empty or null extra text hides the line with GONE so it takes no space.
		if (!TextUtils.isEmpty(txt.getExtraInfo())) {
			mExtraInfo.setVisibility(View.VISIBLE);
			mExtraInfo.setText(txt.getExtraInfo());
			mExtraInfo.setTextColor(this.getResources().getColor(R.color.light_grey));
		} else {
			mExtraInfo.setVisibility(View.GONE);
		}
		setVideoIcon(vedioIcon, txt.getPath());
		
		// Only the exact string "read" hides the status icon (INVISIBLE, keeping its space); null,
		// empty or any other value shows it.
		if (!TextUtils.isEmpty(mRead) && mRead.equals("read")) {
			mStatus.setVisibility(View.INVISIBLE);
		} else {
			mStatus.setVisibility(View.VISIBLE);
		}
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
}
