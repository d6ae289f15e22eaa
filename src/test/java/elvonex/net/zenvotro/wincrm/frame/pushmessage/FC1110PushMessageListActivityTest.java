/*
 * Checks the activity message list, which shows the type-503 actions held in BaseDBOperator. In
 * the first test those are written straight into the database. In the second they come from the
 * server's strategy, fetched by SyncService. Both tests open the list from the more page's 活动消息
 * row, and each checks which rows start WebContentActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.sync.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC1110PushMessageListActivityTest {

    /**
     * The server is stopped in tearDown, because other test classes bind the same port.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The stored 503 actions are listed newest first, once per action id; a web page opens in the
     *  web content screen, an app page opens nothing here. */
    @Test
    public void storedMessagesAreListedOncePerAction() throws Exception {
        BaseDBOperator db = BaseDBOperator.getInstance(mApp);
        // Four records go in. The first test expects two rows: a1 from its newest copy, "Autumn
        // sale" at timestamp 3, then a2 at timestamp 2. The older a1 copy at 1 is dropped as a
        // duplicate id. a3 at 4 is left out because its type is 501.
        db.addActionRecord(action(503, "a1", "Old copy", "http://127.0.0.1:18090/files/news.html", "0", 1));
        db.addActionRecord(action(503, "a1", "Autumn sale", "http://127.0.0.1:18090/files/news.html", "0", 3));
        db.addActionRecord(action(503, "a2", "Member day", "elvonex_more_msgs", "1", 2));
        db.addActionRecord(action(501, "a3", "Not a message", "", "0", 4));

        FC1110PushMessageListActivity msgs = MoreTab.open(MoreTab.openMore(mApp).get(), "活动消息", FC1110PushMessageListActivity.class).get();
        ListView list = msgs.findViewById(R.id.pmListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Autumn sale", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());

        // Row 1 is a2, whose page type is "1", and it starts nothing. Row 0 is a1's web page and
        // opens WebContentActivity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(msgs).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(msgs).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
    }

    /** The campaign messages of the server's strategy (302, asked for by the sync as the app starts it)
     *  are listed; the web one opens its page. */
    @Test
    public void campaignMessagesOfTheStrategyAreListedAndOneOpens() throws Exception {
        // Starting SyncService with the sync action makes it fetch the strategy (302) from the
        // StubServer and store its actions.
        Robolectric.buildService(SyncService.class,
                new Intent(SyncConstants.getSyncAction()).setClass(mApp, SyncService.class)).create().startCommand(0, 1);
        // The expected rows are the 503 entries of the server's own strategy.json, so the counts
        // follow whatever that file holds.
        JSONArray actions = new JSONArray();
        JSONArray all = mServer.readJson("strategy.json").getJSONArray("action");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("type") == 503) {
                actions.put(all.getJSONObject(i));
            }
        }
        BaseDBOperator db = BaseDBOperator.getInstance(mApp);
        // The sync writes asynchronously, so this polls until the database holds as many 503 rows
        // as the file.
        assertTrue(TestEnv.waitFor(() -> db.getActionItemModels("type=?", new String[] {"503"}, null, null, null, 0).size() == actions.length()));

        FC1110PushMessageListActivity msgs = MoreTab.open(MoreTab.openMore(mApp).get(), "活动消息", FC1110PushMessageListActivity.class).get();
        ListView list = msgs.findViewById(R.id.pmListView);
        assertEquals(actions.length(), list.getAdapter().getCount());
        // The file's first 503 entry is taken as the web message. Every row whose text equals its
        // msg is clicked, and the page URL must arrive as the contentdir extra.
        JSONObject web = actions.getJSONObject(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (web.getString("msg").contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText())) {
                list.performItemClick(null, i, i);
            }
        }
        Intent page = shadowOf(msgs).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(web.getString("page"), page.getStringExtra("contentdir"));
    }

    /**
     * Builds a bare action record. The timestamp orders the list, and id plus type decide dedup
     * and filtering.
     */
    private static ActionItemModel action(int type, String id, String msg, String page, String pageType, long time) {
        ActionItemModel item = new ActionItemModel();
        item.mType = type;
        item.mActionId = id;
        item.mMsg = msg;
        item.mPage = page;
        item.mPageType = pageType;
        item.mTimeStamp = time;
        return item;
    }
}
