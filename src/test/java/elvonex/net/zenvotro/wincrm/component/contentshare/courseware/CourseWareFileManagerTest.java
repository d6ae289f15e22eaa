/*
 * Tests CourseWareFileManager and the page cache of the courseware viewer. The open helper copies
 * a stub package into the files folder, and openFile unzips it under the web folder. The callbacks
 * record each result in mOpened by courseware id, and the page index is parsed into a
 * CourseWareModel. The cache test wires a CourseWareCache as the content screen does. It loads
 * page bitmaps through a listener, evicts pages when full and retries unreadable keys. A third
 * test builds the cache on a thread that has no Looper.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.DirConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.CourseWareCache;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.PreloadDataCache;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl.RemoveTypeLastUsedTimeFirst;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.BitmapCacheModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWarePage;

@RunWith(RobolectricTestRunner.class)
public class CourseWareFileManagerTest {

    private Application mApp;
    /**
     * The test thread polls this map while the manager's callbacks fill it, so it must be
     * thread-safe. A success is stored under the courseware id as {folder path, model}. A failure
     * is stored under the file path as {"failed", null}.
     */
    private final Map<String, Object[]> mOpened = new ConcurrentHashMap<String, Object[]>();

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        // A new manager for every test, so one test's opened courseware cannot affect another.
        Singletons.clear(CourseWareFileManager.class);
    }

    /** A downloaded package is unzipped under the web folder and its page index read; opened again,
     *  the unzipped folder is used as it is. */
    @Test
    public void openFileUnzipsAndReadsTheIndex() throws Exception {
        CourseWareFileManager manager = CourseWareFileManager.getInstance(mApp);
        open(manager, "lesson1.zpt");
        open(manager, "lesson2.zpt");
        // The two packages open asynchronously, so the test waits until both callbacks have been
        // recorded.
        assertTrue(TestEnv.waitFor(() -> mOpened.size() == 2));

        Object[] one = mOpened.get("lesson1");
        // The success callback reports the unzip folder as the web folder plus the package name
        // without ".zpt" and a trailing slash. For example, "lesson1.zpt" becomes "lesson1/".
        assertEquals(DirConstants.DEFAULT_WEB_DIR + "lesson1/", one[0]);
        CourseWareModel model = (CourseWareModel) one[1];
        assertEquals(0, model.getType());
        List<CourseWarePage> pages = model.getPages();
        assertEquals(2, pages.size());
        assertEquals("欢迎", pages.get(0).getTitle());
        assertEquals("p1.mp3", pages.get(0).getSound());
        // A page without sound or a questionnaire yields null for each, not an empty value.
        assertNull(pages.get(1).getSound());
        assertNull(pages.get(1).getQuestionnaire());
        assertTrue(new File(DirConstants.DEFAULT_WEB_DIR + "lesson1/p1.png").isFile());

        CourseWareModel two = manager.getCourseWare("lesson2");
        assertEquals(1, two.getType());
        assertEquals("q2.html", two.getPages().get(1).getQuestionnaire().getName());
        assertTrue(new File(DirConstants.DEFAULT_WEB_DIR + "lesson2/q2.html").isFile());

        // One unzipped file is removed before lesson1 is opened again. If the package were
        // unpacked again, p1.png would reappear, so its absence shows that the existing folder is
        // reused.
        new File(DirConstants.DEFAULT_WEB_DIR + "lesson1/p1.png").delete();
        mOpened.clear();
        open(manager, "lesson1.zpt");
        assertTrue(TestEnv.waitFor(() -> mOpened.size() == 1));
        assertFalse(new File(DirConstants.DEFAULT_WEB_DIR + "lesson1/p1.png").exists());
    }

    /** Page images load on the cache's threads and reach the page views; a full cache drops a page and
     *  tells its view; a page that cannot be read is tried twice and never delivered. */
    @Test
    public void pageCacheLoadsEvictsAndRetries() throws Exception {
        CourseWareFileManager manager = CourseWareFileManager.getInstance(mApp);
        open(manager, "lesson2.zpt");
        assertTrue(TestEnv.waitFor(() -> mOpened.size() == 1));
        // The cache reads images from the folder the open callback reported, not from a path built
        // here.
        final String dir = (String) mOpened.get("lesson2")[0];
        final List<CourseWarePage> pages = manager.getCourseWare("lesson2").getPages();

        // set up as CourseWareContentActivity does
        CourseWareCache cache = new CourseWareCache(1);
        final AtomicInteger reads = new AtomicInteger();
        // This listener is the cache's loader and runs on the cache's threads. It counts every
        // attempt. For keys past the last page it returns null, which stands for a page that
        // cannot be read.
        cache.setOnGetDataListener(new PreloadDataCache.OnGetDataListener<Integer, BitmapCacheModel>() {
            @Override
            public CacheObject<BitmapCacheModel> onGetData(Integer key) {
                reads.incrementAndGet();
                if (key >= pages.size()) {
                    return null;
                }
                Bitmap b = BitmapFactory.decodeFile(dir + pages.get(key).getName());
                return new CacheObject<BitmapCacheModel>(new BitmapCacheModel(key, b));
            }
        });
        final List<Integer> loaded = new CopyOnWriteArrayList<Integer>();
        final List<Integer> recycled = new CopyOnWriteArrayList<Integer>();
        cache.setOnImageSDCallbackListener(new CourseWareCache.OnImageSDCallbackListener() {
            @Override
            public void onImageLoaded(int pagerIndex, Bitmap bitmap, View view, boolean fromCache) {
                loaded.add(pagerIndex);
            }

            @Override
            public void recycle(int pagerIndex) {
                recycled.add(pagerIndex);
            }
        });
        // With the least recently used page removed first and a capacity of one page, the page
        // held before is always the one dropped.
        cache.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<BitmapCacheModel>());
        cache.setOpenWaitingQueue(false);
        cache.setValidTime(-1);
        View view = new View(mApp);

        // A miss returns false and starts a background load that ends in onImageLoaded.
        assertFalse(cache.get(0, view));
        assertTrue(TestEnv.waitFor(() -> loaded.size() == 1));
        // The hit returns true and also reports the page to the listener. This is why the count
        // below reaches three: page 0 loaded, page 0 from cache, then page 1.
        assertTrue(cache.get(0, view));
        assertFalse(cache.get(1, view));
        // Loading page 1 fills the one slot, so page 0 is evicted and its recycle callback runs.
        // The third delivery is page 1.
        assertTrue(TestEnv.waitFor(() -> loaded.size() == 3 && recycled.size() == 1));
        assertEquals(0, (int) recycled.get(0));
        assertEquals(1, (int) loaded.get(2));
        assertNull(cache.getFromCache(0));

        reads.set(0);
        // Key 5 is past the two pages, so the loader returns null. The count of two reads shows
        // that the cache tried once more before giving up.
        assertFalse(cache.get(5, view));
        assertTrue(TestEnv.waitFor(() -> reads.get() == 2));
        // The pause and the main-looper flush let any delivery posted to the main thread run, so
        // the unchanged count of three proves that the failed page was never reported.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(3, loaded.size());
        // shutdown() stops the cache's worker threads, so none keep running after the test.
        cache.shutdown();
    }

    /** The page cache can be made on a worker thread, which has no looper of its own yet. */
    @Test
    public void pageCacheMadeOnAWorkerThread() throws Exception {
        // An array slot carries a throwable out of the lambda. Otherwise an exception on the
        // worker would end only that thread and the test would still pass.
        final Throwable[] failed = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                // Building and shutting down on a plain Thread covers a constructor that must not
                // need the calling thread to have a Looper.
                new CourseWareCache(1).shutdown();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        worker.start();
        // join() ensures the worker has finished and its write to failed[0] is visible before the
        // check.
        worker.join();
        assertNull(failed[0]);
    }

    private void open(CourseWareFileManager manager, String name) throws Exception {
        File zpt = new File(DirConstants.DEFAULT_FILES_DIR, name);
        // Copying with REPLACE_EXISTING gives every open the same starting package, even after an
        // earlier test or call left a copy.
        Files.copy(new File("stubs/server/files/" + name).toPath(), zpt.toPath(), StandardCopyOption.REPLACE_EXISTING);
        manager.openFile(zpt.getPath(), new CourseWareFileManager.IOpsListener() {
            @Override
            public void onSuccess(String cwid, String filePath, CourseWareModel courseWareModel) {
                mOpened.put(cwid, new Object[] {filePath, courseWareModel});
            }

            @Override
            public void onFail(String filePath) {
                mOpened.put(filePath, new Object[] {"failed", null});
            }
        });
    }
}
