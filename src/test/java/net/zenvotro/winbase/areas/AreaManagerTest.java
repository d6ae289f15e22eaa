/*
 * Checks how AreaManager loads tab-separated area files and answers province and city queries,
 * which must name a source. Before each test the singleton is reset through reflection so that it
 * is built over the current test's context. load() calls addAreaFile and then joins the loader
 * thread it started. The second test writes its own file to show which lines are skipped and that
 * loading one source twice leaves only one copy of its rows.
 */
package net.zenvotro.winbase.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;

import net.zenvotro.winbase.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaManagerTest {

    private Context mContext;
    private AreaManager mAreas;

    @Before
    public void setUp() throws Exception {
        mContext = TestEnv.start();
        // its database belongs to an earlier test's application
        Field instance = AreaManager.class.getDeclaredField("sAreaManager");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target; clearing it makes the next
        // getInstance build a new manager.
        instance.set(null, null);
        mAreas = AreaManager.getInstance(mContext);
    }

    /** addAreaFile as Initiator calls it, waiting for its loader thread */
    private void load(String file) throws Exception {
        // Threads are snapshotted before the call, and each thread that appears afterwards with
        // priority one below normal is treated as the loader and joined for up to 10 seconds. A
        // loader thread started at any other priority would not be waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        mAreas.addAreaFile(file);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getPriority() == Thread.NORM_PRIORITY - 1) {
                t.join(10000);
            }
        }
    }

    /** column values of the rows, joined with "," */
    private static String column(Cursor c, String column) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // A comma goes before every value except the first; the cursor is used up and closed
            // here, so each call needs a fresh cursor.
            sb.append(sb.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex(column)));
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void bundledAreaFileAnswersProvinceAndCityQueries() throws Exception {
        load(AreaManager.AREA_FILE);
        String[] source = {AreaManager.AREA_FILE};
        // 34 provinces and 60 cities are the counts expected from the bundled file when it is
        // filtered by its source.
        assertEquals(34, mAreas.getProvince(null, "source=?", source, null, null, null).getCount());
        assertEquals(60, mAreas.getCity(null, "source=?", source, null, null, null).getCount());

        Cursor bj = mAreas.getProvince(null, "code=? AND source=?", new String[] {"110000", AreaManager.AREA_FILE},
                null, null, null);
        assertEquals("beijingshi", column(bj, AreaColumns.PINYIN));
        // Sorted by AreaColumns.CODE, so the three city names must come back in ascending code
        // order.
        Cursor hebei = mAreas.getCity(null, "province=? AND source=?", new String[] {"130000", AreaManager.AREA_FILE},
                null, null, AreaColumns.CODE);
        assertEquals("石家庄市,唐山市,保定市", column(hebei, AreaColumns.NAME));
    }

    @Test
    public void fileRulesCommentsEndAndReloadsOfOneSource() throws Exception {
        File file = new File(mContext.getFilesDir(), "areas.txt");
        // The file has a "#" comment line, a "start\t3" line, two cities of one province, a blank
        // line, "end" and one more row after it, all ending in CRLF. The expected results show
        // that the comment, blank line and row after "end" are not loaded, and that a repeated
        // province gives a single province row.
        Files.write(file.toPath(), ("# provCode\tprovName\tcityCode\tcityName\r\nstart\t3\r\n"
                + "11\t甲省\t1101\t乙市\r\n11\t甲省\t1102\t丙市\r\n\r\n12\t丁省\t1201\t戊市\r\nend\r\n"
                + "13\t己省\t1301\t庚市\r\n").getBytes("UTF-8"));
        String[] source = {file.getPath()};
        // Both passes expect the same rows, which shows that reloading a source replaces its rows
        // instead of adding duplicates.
        for (int i = 0; i < 2; i++) {
            load(file.getPath());
            assertEquals("甲省,丁省", column(mAreas.getProvince(null, "source=?", source, null, null, "code"),
                    AreaColumns.NAME));
            assertEquals("yishi,bingshi,wushi", column(mAreas.getCity(null, "source=?", source, null, null, "code"),
                    AreaColumns.PINYIN));
        }
        try {
            // A city query that does not restrict source must throw IllegalArgumentException.
            mAreas.getCity(null, "province=?", new String[] {"11"}, null, null, null);
            fail("a query without source");
        } catch (IllegalArgumentException e) {
        }
    }
}
