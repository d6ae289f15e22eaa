/*
 * Loads the elvonex_home_grid resource from a StubServer and asks ResourceImageLoader for all of
 * its children's images at 160x120. It then stops the server and runs the same job again,
 * expecting four successful bitmaps served from the files written on the first run.
 * loadChildImages resets the shared results, registers both callbacks and blocks until
 * onLoadJobComplete reports a code.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceImageLoaderTest {

    private final StubServer mServer = new StubServer(18090);
    /**
     * Each entry holds {result code, uri, bitmap} as handed to onLoadImageComplete, and the
     * assertions read them by index.
     */
    private final List<Object[]> mImages = new ArrayList<Object[]>();
    /**
     * volatile because the callbacks set it while the test thread polls it. The wait treats 0 as
     * "no job result yet".
     */
    private volatile int mJob;

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void loadChildImages(Application app, ResourceObject obj) throws Exception {
        // Both results are reset so the second run cannot pass on the first run's images or job
        // code.
        mImages.clear();
        mJob = 0;
        ResourceImageLoader loader = new ResourceImageLoader(app);
        loader.setImageLoaderCallback(new ResourceImageLoader.ImageLoaderCallback() {
            @Override
            public void onLoadImageComplete(int result, String uri, Bitmap bmp) {
                mImages.add(new Object[] {result, uri, bmp});
            }

            @Override
            public void onLoadJobComplete(int result) {
                mJob = result;
            }
        });
        loader.loadAllChildsImage(obj, ResourceUtils.RES_IMAGE_TYPE_RES, new ImageSize(160, 120), null);
        assertTrue(CoreEnv.run(() -> mJob != 0));
    }

    /** The children's images (type 100, resurl) are downloaded into the business folder; later, with
     *  the server gone, the same job is served from those files. */
    @Test
    public void childImagesAreFetchedThenServedFromCache() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        final ResourceObject[] grid = new ResourceObject[1];
        ResourceLoader resLoader = new ResourceLoader(app, "elvonex_home_grid");
        resLoader.setCallback((err, obj) -> grid[0] = obj);
        resLoader.loadResourceObject();
        assertTrue(CoreEnv.run(() -> grid[0] != null));

        loadChildImages(app, grid[0]);
        for (String name : new String[] {"pic_red.png", "pic_green.png", "pic_blue.png", "pic_yellow.png"}) {
            assertTrue(name, new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + name).exists());
        }

        // With the server stopped, any image that loads below can only come from the files
        // downloaded on the first run.
        mServer.stop();
        loadChildImages(app, grid[0]);
        assertEquals(ResourceImageLoader.RESULT_LOAD_DOWNLOAD_FINISH, mJob);
        // The count is polled rather than read once, so image callbacks that arrive after the job
        // code are still counted.
        assertTrue(CoreEnv.run(() -> mImages.size() == 4));
        for (Object[] image : mImages) {
            assertEquals(ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS, image[0]);
            assertNotNull(image[2]);
        }
    }
}
