/*
 * Drives the frame.common views through the navigation tree that a stub server serves, with
 * CoreEnv starting the app against it before each test. Screens open in one of two ways. open
 * builds the class named by the intent the app started last. page and bundle build
 * FC_7000_MoreActivity directly from a bundle naming a tree code and an FV code. Each test polls
 * until an adapter shows the expected child count, then taps rows, cells or thumbnails. It reads
 * the tapped child's tree code from the next started intent.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.common.fv5100.MySurfaceView;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import server.StubServer;

/** The FV views of frame.common hosted as FC_0000 under the home row "页面样式" (elvonex_home_pages):
 *  each shows its tree's children, and a tap opens the tapped child. */
@RunWith(RobolectricTestRunner.class)
public class FVViewsTest {

    /**
     * Fixed port: CoreEnv.start is handed this server, and tearDown stops it so the next test can
     * bind the port again.
     */
    private final StubServer mServer = new StubServer(18090);
    /**
     * Returned by CoreEnv.start; the activities the app starts are recorded on its shadow.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mApp = CoreEnv.start(mServer, true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the screen the started intent names. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The class is looked up from the intent's component name, so any screen the app starts
        // can be built without naming its type here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The tree code of the screen started last. */
    private String next() throws Exception {
        Intent[] next = new Intent[1];
        // Like the counts checks, this passes CoreEnv.run a condition that must come true; the
        // one-slot array carries the found intent out of the lambda.
        assertTrue(CoreEnv.run(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null));
        // Tree codes travel inside the "bundledata" bundle extra, not as top-level extras.
        return next[0].getBundleExtra("bundledata").getString("treecode");
    }

    /**
     * Same lookup as next(), but returns the whole intent for opening or copying.
     */
    private Intent nextIntent() throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(CoreEnv.run(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null));
        return next[0];
    }

    /**
     * A missing adapter counts as not ready, so polling can start before the screen sets one.
     */
    private static boolean counts(AdapterView<?> view, int n) {
        return view.getAdapter() != null && view.getAdapter().getCount() == n;
    }

    private static void tapRow(AdapterView<?> view, int pos) {
        // Builds a fresh row view and passes the position as both position and id;
        // AdapterView.performItemClick calls the listener if one is set and otherwise does
        // nothing.
        view.performItemClick(view.getAdapter().getView(pos, null, (ViewGroup) view), pos, pos);
    }

    /** The home row opens FV_1000 pages down to FV_1002 (two rows without taps, the last two children
     *  as bottom buttons), FV_1003 (spec 2 children in the carousel, the rest as rows after the header) and the
     *  grids FV_2000, FV_2100 (child 0 as the header image) and FV_2200 (no taps). */
    @Test
    public void listsAndGridsOpenTheirChildren() throws Exception {
        Activity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Drains what MainTabActivity starts on setup, so nextIntent afterwards sees only what the
        // navigation starts.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
        }
        final ResourceObject[] loaded = new ResourceObject[1];
        ResourceLoader loader = new ResourceLoader(mApp, "elvonex_home");
        // The callback keeps the loaded root and ignores err; the poll below waits for a non-null
        // object.
        loader.setCallback((err, obj) -> loaded[0] = obj);
        loader.loadResourceObject();
        assertTrue(CoreEnv.run(() -> loaded[0] != null));
        ResourceObject home = loaded[0];
        ResourceObject row = null;
        for (ResourceObject child : home.getAllChilds()) {
            // Keeps the last child with that name; row stays null if none matches.
            row = "页面样式".equals(child.getResData().getName()) ? child : row;
        }
        new NaviEngine(home, row, host).doAction();
        Activity pages = open(nextIntent());
        ListView list = pages.findViewById(R.id.list);
        assertTrue(CoreEnv.run(() -> counts(list, 3)));
        tapRow(list, 0);
        Intent listsIntent = nextIntent();
        // Row 0 of the pages list leads to the lists subtree.
        assertEquals("elvonex_home_pages_lists", listsIntent.getBundleExtra("bundledata").getString("treecode"));
        Activity lists = open(listsIntent);
        ListView rows = lists.findViewById(R.id.list);
        assertTrue(CoreEnv.run(() -> counts(rows, 3)));

        tapRow(rows, 0);
        Activity l2 = open(nextIntent());
        ListView l2list = l2.findViewById(R.id.list);
        assertTrue(CoreEnv.run(() -> counts(l2list, 2)));
        // FV_1002 sets no item listener on its rows; its last two children are reached through the
        // two bottom images instead.
        assertNull(l2list.getOnItemClickListener());
        l2.findViewById(R.id.fv_1002_img1).performClick();
        assertEquals("elvonex_home_list2_2", next());
        l2.findViewById(R.id.fv_1002_img2).performClick();
        assertEquals("elvonex_home_list2_3", next());

        tapRow(rows, 1);
        Activity l3 = open(nextIntent());
        ListView l3list = l3.findViewById(R.id.list);
        assertTrue(CoreEnv.run(() -> counts(l3list, 3)));
        // In FV_1003, row 0 is the header and children 0 and 1 sit in the carousel, so row 1 opens
        // child 2.
        tapRow(l3list, 1);
        assertEquals("elvonex_home_list3_2", next());

        tapRow(rows, 2);
        Activity grid = open(nextIntent());
        GridView images = grid.findViewById(R.id.gv_images);
        assertTrue(CoreEnv.run(() -> counts(images, 4)));
        tapRow(images, 3);
        assertEquals("elvonex_home_grid_3", next());

        // FV_2100 and FV_2200 are opened from a copy of the lists intent, with the tree and FV
        // codes swapped in by bundle().
        Activity g2 = open(new Intent(listsIntent).putExtra("bundledata", bundle(listsIntent, "elvonex_home_grid2", "FV_2100")));
        ListView g2list = g2.findViewById(R.id.fv_2100_listview);
        assertTrue(CoreEnv.run(() -> counts(g2list, 3)));
        // Row 0 is the header image, clicked as a whole view, and opens child 0.
        g2list.getAdapter().getView(0, null, g2list).performClick();
        assertEquals("elvonex_home_grid2_0", next());
        ((ViewGroup) g2list.getAdapter().getView(1, null, g2list)).getChildAt(1).performClick();
        assertEquals("elvonex_home_grid2_2", next());

        Activity icons = open(new Intent(listsIntent).putExtra("bundledata", bundle(listsIntent, "elvonex_home_icons", "FV_2200")));
        GridView vip = icons.findViewById(R.id.vipInfoGV);
        assertTrue(CoreEnv.run(() -> counts(vip, 4)));
        assertNull(vip.getOnItemClickListener());
    }

    /** The FC_0000 page of that tree and FV, as NaviEngine starts it. */
    private Activity page(String treecode, String fv) throws Exception {
        // Fills the bundle NaviEngine would build: tree code, FC_0000, the FV code and the grids
        // page as parent.
        android.os.Bundle data = new android.os.Bundle();
        data.putString("treecode", treecode);
        data.putString("fccode", "FC_0000");
        data.putString("fvcode", fv);
        data.putString("ptreecode", "elvonex_home_pages_grids");
        return open(new Intent(mApp, FC_7000_MoreActivity.class).putExtra("bundledata", data));
    }

    /** FV_2100: the user taps a grid cell, comes back and taps the same cell again; it opens its child both times. */
    @Test
    public void gridCellOpensAgainOnSecondTap() throws Exception {
        Activity grid = page("elvonex_home_grid2", "FV_2100");
        ListView rows = grid.findViewById(R.id.fv_2100_listview);
        assertTrue(CoreEnv.run(() -> counts(rows, 3)));
        View cell = ((ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(1);
        cell.performClick();
        assertEquals("elvonex_home_grid2_2", next());
        // next() consumed the first intent, so this assert sees a second start from the same cell
        // view, not the first one again.
        cell.performClick();
        assertEquals("elvonex_home_grid2_2", next());
    }

    /** FV_5000 pages through the children with "n/total"; FV_5200 shows them in a gallery, the
     *  selected child's own tree as thumbnails, and a thumbnail opens its node. */
    @Test
    public void picturesShowTheirChildren() throws Exception {
        Activity slides = page("elvonex_home_slides", "FV_5000");
        ViewPager pager = slides.findViewById(R.id.viewPager);
        TextView total = slides.findViewById(R.id.totalnumber);
        assertTrue(CoreEnv.run(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        // totalnumber holds only the "/total" part; the current index is shown elsewhere.
        assertEquals("/4", String.valueOf(total.getText()));

        Activity gallery = page("elvonex_home_gallery", "FV_5200");
        AdapterView<?> images = gallery.findViewById(R.id.fv_5200_gallery);
        LinearLayout thumbs = gallery.findViewById(R.id.fv_5200_child_img_layout);
        // Two thumbnails, because the selected child's own tree has two children.
        assertTrue(CoreEnv.run(() -> counts(images, 4) && thumbs.getChildCount() == 2));
        // thumbnails come in as their images load; each is tagged with its picture's file name
        View thumb = thumbs.getChildAt(1);
        thumb.performClick();
        // Thumbnails are added in load order, so index 1's tag decides the child: thumb_0 when it
        // is pic_red.png, thumb_1 otherwise.
        assertEquals("elvonex_home_gallery_0_thumb_" + ("pic_red.png".equals(thumb.getTag()) ? 0 : 1), next());
    }

    /** FV_5100 shows its four children's pictures once loaded, once each however often it is refreshed. */
    @Test
    public void wallShowsItsChildren() throws Exception {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("treecode", "elvonex_home_wall");
        data.putString("fccode", "FC_0000");
        data.putString("fvcode", "FV_5100");
        data.putString("ptreecode", "elvonex_home_pages_pictures");
        org.robolectric.android.controller.ActivityController<FC_7000_MoreActivity> wall = Robolectric.buildActivity(
                FC_7000_MoreActivity.class, new Intent(mApp, FC_7000_MoreActivity.class).putExtra("bundledata", data)).setup();
        // mList is private to MySurfaceView, so it is read by reflection to count the pictures the
        // view holds.
        java.lang.reflect.Field shown = MySurfaceView.class.getDeclaredField("mList");
        shown.setAccessible(true);
        MySurfaceView pictures = wall.get().findViewById(R.id.mySurfaceView);
        assertTrue(CoreEnv.run(() -> ((java.util.List<?>) shown.get(pictures)).size() == 4));
        // Pausing and resuming refreshes the wall; the count staying at 4 shows a refresh does not
        // add the pictures again.
        wall.pause().resume();
        assertEquals(4, ((java.util.List<?>) shown.get(pictures)).size());
    }

    private static android.os.Bundle bundle(Intent like, String treecode, String fv) {
        // Copies the given intent's bundle so that only the tree code, the FV code and the parent
        // change.
        android.os.Bundle data = new android.os.Bundle(like.getBundleExtra("bundledata"));
        data.putString("treecode", treecode);
        data.putString("fvcode", fv);
        data.putString("ptreecode", "elvonex_home_pages_grids");
        return data;
    }
}
