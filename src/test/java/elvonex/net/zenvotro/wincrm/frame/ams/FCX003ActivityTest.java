/*
 * Drives the photo-matching screen end to end under Robolectric. Clicking the camera button must
 * fire an image-capture intent. The test then writes a PNG to the file that intent names and feeds
 * a successful result back. It starts the match screen from the next intent and checks the
 * screen's two pictures, its caption and its share button. Each test gets an application from
 * ShopEnv.start, and the stub server is stopped afterwards.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;

import server.StubServer;

/** "拍照配对" (FC_X003): a photo from the camera is matched with a model and a car, and can be shared. */
@RunWith(RobolectricTestRunner.class)
public class FCX003ActivityTest {

    /**
     * Created with each test instance: setUp hands it to ShopEnv.start and tearDown stops it, so
     * every test runs against a server of its own.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void cameraPhotoIsMatchedAndShared() throws Exception {
        FCX003Activity face = ShopEnv.<FCX003Activity>open(mApp, "FC_X003", null, "elvonex_ams_face").get();
        face.findViewById(R.id.fromCamera).performClick();
        Intent camera = shadowOf(face).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where it was told
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture is written before the result is delivered, so whatever reads that path on
        // RESULT_OK finds a PNG there; a blank 40 by 60 bitmap is enough for the drawable checks
        // below.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // Receiving the result makes the face screen start the next activity; that intent is taken
        // from the shadow and launched through ShopEnv.start, so the match screen gets the extras
        // the face screen put in it.
        MatchResultActivity match = ShopEnv.start(MatchResultActivity.class, shadowOf(face).getNextStartedActivity());
        assertNotNull(((ImageView) match.findViewById(R.id.myPic)).getDrawable());
        assertNotNull(((ImageView) match.findViewById(R.id.carPic)).getDrawable());
        String line = ((TextView) match.findViewById(R.id.reasonText)).getText().toString();
        // The caption is not fixed: it only has to be one of the lines of the ams_haiku array, and
        // the assertion message is the line itself, so a failure shows which text was picked.
        assertTrue(line, Arrays.asList(mApp.getResources().getStringArray(R.array.ams_haiku)).contains(line));
        match.findViewById(R.id.rightbtn).performClick();
        Intent share = shadowOf(match).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        // The share goes to ShareListActivity with an imgPath extra whose file name is
        // match_result.png.
        assertTrue(share.getStringExtra("imgPath").endsWith("match_result.png"));
    }
}
