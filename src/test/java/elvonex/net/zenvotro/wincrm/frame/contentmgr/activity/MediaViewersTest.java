/*
 * Drives the picture and video viewers the way a content file is opened. A plain activity asks
 * MessageControl for the intent it starts, and the matching viewer is built from that intent.
 * Listeners on message 30000 are then replaced, so mRead counts only the viewer's reports. The
 * picture test idles the main looper one second to see the count go from 0 to 1. The video test
 * seeds the "progress" preference with 5000, checks that the video starts there, then fires
 * completion and expects one report with the progress back at 0.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.msg.MsgCenter;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.MessageControl;

/**
 * A picture and a video opened as MessageControl opens a content file: each reports "read to the
 * end" (30000); the video resumes at the saved position and clears it when it completes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    /**
     * Args of each message 30000 received; its size is the number of reports a viewer sent.
     */
    private final List<Object[]> mRead = new ArrayList<>();
    /**
     * Activity that MessageControl starts the viewers from; its shadow records the intent that
     * opened() returns.
     */
    private Activity mList;

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
        // Clears the MessageControl singleton before any test calls getInstance.
        Singletons.clear(MessageControl.class);
        mList = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The intent MessageControl starts for the file type; then only this test listens to 30000. */
    private Intent opened(int type, String path, String name) {
        MessageControl.getInstance(mList).intentForDirect(mList, 7, path, "4001", type, name);
        // Clearing first drops every listener registered so far, including any added while
        // building the intent, so only mRead's lambda hears 30000 afterwards.
        MsgCenter.clear();
        MsgCenter.addListener(30000, (sender, msg, args) -> mRead.add(args));
        // Takes the intent off the shadow's queue of started activities.
        return shadowOf(mList).getNextStartedActivity();
    }

    @Test
    public void pictureIsShownAndReadAfterASecond() throws Exception {
        String path = new File("stubs/server/files/pic_red.png").getAbsolutePath();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, opened(3, path, "Red")).setup().get();
        // A non-null bitmap shows the png file was decoded into the view.
        assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.common_imageControlIV)).getDrawable()).getBitmap());
        assertEquals(0, mRead.size());
        // No report comes at setup; advancing the looper one second releases exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, mRead.size());
    }

    @Test
    public void videoResumesAndCompletes() throws Exception {
        // Seeded before the player is built so its setup finds a saved position of 5000.
        SharedPreferenceUtils.setIntValue(mList, "progress", 5000);
        VideoPlayerManagerActivity player = Robolectric.buildActivity(VideoPlayerManagerActivity.class,
                opened(1, "/sdcard/lesson.mp4", "Lesson")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/sdcard/lesson.mp4", video.getVideoPath());
        // Position 5000 means the saved progress was sought to before playback started.
        assertEquals(5000, ((VideoView) player.findViewById(R.id.video_view)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Fires the completion listener the player registered, as the shadow never plays to the
        // end.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(1, mRead.size());
        // Completion both reports the read and resets the saved position to 0.
        assertEquals(0, SharedPreferenceUtils.getIntValue(mList, "progress"));
    }
}
