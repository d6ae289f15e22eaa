/*
 * Checks that ResourceLoader fetches a resource tree from the stub server, stores it, and later
 * serves it from the database alone. setUp starts the stub server on port 18090 and then the test
 * application. It clears the ResourceDBOperator and ResourceUpdater singletons so no earlier
 * test's database or queue carries over. It then saves a navigation model and an anonymous account
 * so requests can reach the server. The load helper runs one loader, waits for its callback and
 * returns the object, leaving the error code in mResult for the test to read.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    private StubServer mServer;
    private Application mApp;
    /**
     * Written by the loader's callback and polled by TestEnv.waitFor on the test thread; volatile
     * so the poll sees the write. Holds {error code, object}.
     */
    private volatile Object[] mResult;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        Singletons.clear(ResourceDBOperator.class, ResourceUpdater.class);
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        // The token is issued by the stub server's own user list, so the server accepts the
        // loader's requests as this account.
        AccountHelper.getInstance(mApp).saveAccount("anonymous", "anonymous_123",
                mServer.getUsers().newToken("anonymous"), "3600", 0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private ResourceObject load(String treecode, boolean fromServer) throws Exception {
        // Cleared first so the wait below cannot pass on the previous call's result.
        mResult = null;
        ResourceLoader loader = new ResourceLoader(mApp, treecode);
        loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
            @Override
            public void onResourceDownloadFinish(int errCode, ResourceObject resObj) {
                mResult = new Object[] {errCode, resObj};
            }
        });
        // fromServer picks loadResourceObjectWithoutCache, which the first test uses to save the
        // tree a second time; otherwise loadResourceObject, which the test expects to answer from
        // the database once the server is stopped.
        if (fromServer) {
            loader.loadResourceObjectWithoutCache();
        } else {
            loader.loadResourceObject();
        }
        assertTrue(TestEnv.waitFor(() -> mResult != null));
        // Index 1 is the object, which is null when the load fails, as unknownTreeCodeFails
        // expects.
        return (ResourceObject) mResult[1];
    }

    /** The root tree comes from the server (393) with one level of children and is saved; saved
     *  again it keeps one row per node; with the server gone it is served from the database, title
     *  objects and parameters included. */
    @Test
    public void rootTreeIsLoadedAndCached() throws Exception {
        String root = WinCRMApp.getRootTreeCode();
        // The expected count is the number of items of the first tree in the server's tree.json,
        // so the check follows the stub data rather than a fixed number.
        int tabs = mServer.readJson("tree.json").getJSONArray("trees").getJSONObject(0).getJSONArray("items").length();
        ResourceObject obj = load(root, false);
        assertEquals(root, obj.getTreeCode());
        assertEquals(tabs, obj.getChildCount());
        assertEquals("首页", obj.getChild(0).getAction().getName());
        assertEquals(0, obj.getChild(0).getChildCount());
        load(root, true);

        // With the server stopped, the next load can only succeed from what was saved; error code
        // 0 then shows the database answered.
        mServer.stop();
        obj = load(root, false);
        assertEquals(0, mResult[0]);
        assertEquals(tabs, obj.getChildCount());
        ResourceObject home = obj.getChild(0);
        assertEquals("FC_0000", home.getFCCode());
        assertFalse(home.getResData().isLeaf());
        assertTrue(obj.getChild(2).getResData().isLeaf());
        assertEquals("2", home.getParam().mParameters.get(0).getValue("max"));
        assertEquals("resname", home.getParam().mParameters.get(1).getData());
        ResourceObjTitle title = obj.getChild(3).getTitle();
        assertEquals("会员中心", title.getCenterTitle());
        assertEquals(5, title.getLeftAction());
        assertEquals(1, title.getRightObjs().size());
        assertEquals("FC_2132", title.getRightObjs().get(0).getFCCode());
        // the title object is no child of the node it belongs to
        assertEquals(0, new ResourceObject("elvonex_member", mApp).getChildCount());
    }

    /** A tree code the server does not know gives its error code and no object. */
    @Test
    public void unknownTreeCodeFails() throws Exception {
        assertNull(load("no_such_tree", false));
        assertEquals(server.Resource393.ERROR_NO_RESOURCE, mResult[0]);
    }
}
