/*
 * Tests AudioPlayManager end to end against a stub HTTP server. The first play of a voice that is
 * not on the device only downloads it into the business resource folder. Each later play toggles a
 * single MediaPlayer between playing and paused. A second test shows that a partial ".tmp" file
 * left from an earlier download is extended rather than replaced. setUp clears the manager's
 * singleton, so every test starts with a new manager and no player.
 */
package elvonex.net.zenvotro.wincrm.component.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.DirConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayManagerTest {

    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        // AudioPlayManager is a singleton. Without this call, a player or download state from an
        // earlier test would leak into the next one.
        Singletons.clear(AudioPlayManager.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A voice not yet on the phone is downloaded into the business folder by the first play; the next
     *  play starts it and the one after pauses it. */
    @Test
    public void playDownloadsThenPlaysAndPauses() throws Exception {
        final File file = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + "tips.mp3");
        // Deleting the target first means the first play has to download, whatever an earlier run
        // left behind.
        file.delete();
        // Robolectric's ShadowMediaPlayer only prepares data sources it has MediaInfo for.
        // Registering the local file's URI with a 2000 ms duration and no preparation delay lets
        // the downloaded file be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        // Every player the code creates is recorded. This lets the checks below prove that the
        // download-only call made none and that the later plays use one player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        AudioPlayManager audio = AudioPlayManager.getInstance(mApp);
        String url = mServer.getBaseUrl() + "/files/tips.mp3";
        audio.play(url);
        byte[] served = Files.readAllBytes(new File("stubs/server/files/tips.mp3").toPath());
        // The download is asynchronous, so the length is polled until it equals the served file.
        // The byte comparison that follows then catches content that is complete in size but
        // wrong.
        assertTrue(TestEnv.waitFor(() -> file.length() == served.length));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertTrue(players.isEmpty());

        audio.play(url);
        // The second play creates the one player and starts it. The third play pauses that same
        // player, and the fourth starts it again, so play acts as a toggle once the file is local.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        audio.play(url);
        assertTrue(!players.get(0).isPlaying());
        audio.play(url);
        assertTrue(players.get(0).isPlaying());
        // release() frees the player, so no MediaPlayer outlives the test.
        audio.release();
    }

    /** A download broken off earlier goes on from the end of its temporary file. */
    @Test
    public void brokenDownloadResumes() throws Exception {
        File file = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + "tips.mp3");
        file.delete();
        byte[] served = Files.readAllBytes(new File("stubs/server/files/tips.mp3").toPath());
        // Only the first 1000 served bytes are written to the sibling ".tmp" file. For the final
        // file to equal the served bytes exactly, the rest has to be joined from offset 1000
        // onward with no gap and no overlap.
        Files.write(new File(file.getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(served, 1000));

        AudioPlayManager.getInstance(mApp).play(mServer.getBaseUrl() + "/files/tips.mp3");
        assertTrue(TestEnv.waitFor(() -> file.length() == served.length));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }
}
