/*
 * Drives the chat screen end to end against the stub box that ChatTestEnv starts. A second
 * WebSocketConnection plays the other device, so both directions of a conversation can be watched.
 * Each test starts the environment and this peer, then builds ChatActivity and checks the rows of
 * its list. ChatActivity is built either from an intent naming the stored contact, or through the
 * notice detail screen or the menu dialog. Row counts include a header and a footer around the
 * messages. Socket traffic arrives on other threads, so the tests poll with TestEnv.waitFor
 * instead of asserting at once.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.AppRun;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct.NoticeDetailsActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnection;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnectionHandler;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ChatTestEnv mEnv;
    private WebSocketConnection mPeer;
    /**
     * Every text frame the peer receives, in arrival order; a copy-on-write list because the
     * socket callback may add while the test thread polls and reads it.
     */
    private final List<String> mPeerGot = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
        // the other device, a contact the app knows
        ContactModel bob = new ContactModel(mEnv.mApp);
        // The id and the device number are both peer, the same value the peer's socket gives as
        // imei, so the app can match that device to this stored contact.
        bob.setField("id", "peer");
        bob.setField("name", "Bob");
        bob.setField("devicenum", "peer");
        bob.save();
        mPeer = new WebSocketConnection();
        // Connects straight to the box's plugin socket with imei=peer, so the box can route
        // messages for that device number to this connection.
        mPeer.connect("ws://127.0.0.1:8091/boxplugin/connect?type=203&imei=peer", new WebSocketConnectionHandler() {
            @Override
            public void onTextMessage(String payload) {
                mPeerGot.add(payload);
            }
        });
        // Blocks until the peer's socket is open, so a test's first sendTextMessage does not go
        // out before the connection exists.
        assertTrue(TestEnv.waitFor(mPeer::isConnected));
    }

    @After
    public void tearDown() {
        // The peer disconnects before the environment stops the stub server it is connected to.
        mPeer.disconnect();
        mEnv.stop();
    }

    /** Pull-down loads the history (325); a text goes out as 530 and is confirmed; the peer's answer
     *  arrives as 531 and is shown; smiley texts are shown as pictures. */
    @Test
    public void historySendAndReceive() throws Exception {
        // Seeds the box's history: the peer sends a 530 addressed to the app's device number, the
        // IMEI that ChatTestEnv gave the shadowed TelephonyManager.
        mPeer.sendTextMessage("{\"type\":\"530\",\"messageid\":\"h1\",\"user\":\"Bob\",\"content\":\"earlier\","
                + "\"messagetype\":\"contact\",\"contact\":{\"devicenum\":\"" + ChatTestEnv.IMEI + "\"}}");
        // Waits until the box has recorded the message and the peer has one frame back, so the
        // history exists before the chat screen asks for it.
        assertTrue(TestEnv.waitFor(() -> mEnv.mServer.getMessageSocket().history().size() == 1 && mPeerGot.size() == 1));
        mPeerGot.clear(); // the send's confirmation
        Intent intent = new Intent(mEnv.mApp, ChatActivity.class).putExtra("contactId", "peer").putExtra("contactName", "Bob");
        // The adapter is read once here and polled later, so the assertions rely on the screen
        // updating this same adapter as rows arrive.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListAdapter list = ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter();
        final ListView lv = (ListView) chat.findViewById(R.id.chat_lv);

        chat.onRefresh();
        assertTrue(TestEnv.waitFor(() -> list.getCount() == 3)); // header, "earlier", footer
        assertEquals("earlier", text(lv, 1));

        // The first entry of the app's smiley text array, so the typed message carries exactly one
        // smiley code.
        String smile = chat.getResources().getStringArray(R.array.default_smiley_texts)[0];
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello " + smile);
        chat.findViewById(R.id.btn_send).performClick();
        // The peer's list was cleared after the seed's confirmation, so its first frame now is the
        // text just sent.
        assertTrue(TestEnv.waitFor(() -> mPeerGot.size() == 1));
        JSONObject got = new JSONObject(mPeerGot.get(0));
        // What the app sends reaches the other device as a 531, and its content keeps the smiley
        // as typed text; only the screen turns it into a picture.
        assertEquals("531", got.getString("type"));
        assertEquals("hello " + smile, got.getString("content"));
        // Index 1 of the stored messages for contact peer is taken as the text just sent, behind
        // the history message at index 0. The wait ends when its status turns to 1 after the box
        // confirms the send.
        assertTrue(TestEnv.waitFor(() -> "1".equals(new MessageModel(mEnv.mApp).queryType("contact", "peer").get(1).getField("status"))));

        mPeer.sendTextMessage("{\"type\":\"530\",\"messageid\":\"m2\",\"user\":\"Bob\",\"content\":\"hi Ann\","
                + "\"messagetype\":\"contact\",\"contact\":{\"devicenum\":\"" + ChatTestEnv.IMEI + "\"}}");
        // Five rows: header, history, sent text, the incoming reply at position 3, and footer.
        assertTrue(TestEnv.waitFor(() -> list.getCount() == 5));
        assertEquals("hi Ann", text(lv, 3));
        // Position 2 is the sent text; getView with no view to reuse inflates a fresh row to read
        // what is shown.
        CharSequence shown = ((TextView) list.getView(2, null, lv).findViewById(R.id.tv_chatcontent)).getText();
        // Exactly one ImageSpan shows that the single smiley code was drawn as a picture.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** The reply to a notice chats with its replier (王芳, 322/320 as the notice tab loads them): two texts go out
     *  over the bound socket and are listed, an empty one is refused, and a text the box pushes is listed once. */
    @Test
    public void replyToANoticeSendsAndReceives() throws Exception {
        // Opens the notice tab in a bare host activity and waits for its two notices, so notice n1
        // is loaded from the box before its detail screen opens.
        TabSpecInterface tab = ShopEnv.openTab(Robolectric.buildActivity(Activity.class).setup().get(), "FC_5100", "FV_1000",
                "elvonex_chat_notice");
        ListView notices = tab.getLayoutView().findViewById(R.id.lv_notice);
        assertTrue(TestEnv.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 2));
        tab.onPause(); // the 消息 tab under the notice's screen
        NoticeDetailsActivity notice = Robolectric.buildActivity(NoticeDetailsActivity.class,
                new Intent(mEnv.mApp, NoticeDetailsActivity.class).putExtra("noticeId", "n1")).setup().get();
        TextView title = notice.findViewById(R.id.notice_title);
        // The title fills in later; waiting for it makes sure the notice has loaded before its
        // reply button is pressed.
        assertTrue(TestEnv.waitFor(() -> "营业时间".contentEquals(title.getText())));
        notice.findViewById(R.id.rightbtn).performClick();
        // The reply button only records the ChatActivity intent; that intent is replayed through
        // Robolectric to build the chat screen.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        assertEquals("王芳", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ListView lv = chat.findViewById(R.id.chat_lv);
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Both texts are sent back to back without waiting, so the checks below cover two sends
        // queued on the same socket.
        for (String text : new String[]{"你好，请问周日几点开门？", "我周六来店里"}) {
            input.setText(text);
            chat.findViewById(R.id.btn_send).performClick();
        }
        assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 4)); // header, two texts, footer
        assertEquals("我周六来店里", text(lv, 2));
        // The box recorded both sends, each once.
        assertEquals(2, mEnv.mServer.getMessageSocket().history().size());

        // A text of only whitespace counts as empty, so the send is refused and the input hint is
        // toasted.
        input.setText(" ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.chat_input_info), ShadowToast.getTextOfLatestToast());
        // The box pushes a 531 straight to the app's device number as a message from the notice's
        // replier; no connection sent it.
        mEnv.mServer.getMessageSocket().push(ChatTestEnv.IMEI, new JSONObject().put("type", "531").put("messageid", "w1")
                .put("messagetype", "contact").put("format", "text").put("content", "周日十点开门").put("time", "20261216100000")
                .put("contact", new JSONObject().put("id", "s1001").put("name", "王芳")));
        // One row more, not two, shows the push is listed once; it sits at position 3, ahead of
        // the footer.
        assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 5));
        assertEquals("周日十点开门", text(lv, 3));
        // The push never entered the box's history, and the refused blank added nothing, so the
        // count still holds only the two sends.
        assertEquals(2, mEnv.mServer.getMessageSocket().history().size());
    }

    /** The menu's search (search_able) filters the shown messages ignoring case; a shorter text brings back the
     *  messages that match it, an empty text all. */
    @Test
    public void searchFiltersMessages() throws Exception {
        // Three received messages for contact peer, each with a distinct messageid taken from its
        // content; two contain hello in different case.
        for (String content : new String[]{"Hello Bob", "see you", "hello again"}) {
            MessageModel msg = new MessageModel(mEnv.mApp);
            msg.setField("messageid", content);
            msg.setField("content", content);
            msg.setField("format", "text");
            msg.setField("messagetype", "contact");
            msg.setField("chatId", "peer");
            msg.setField("isSend", "0");
            msg.setField("sendTime", "20261216100000");
            msg.save();
        }
        Intent menu = new Intent(mEnv.mApp, RightTopDialog.class).putExtra("contactId", "peer").putExtra("contactName", "Bob");
        Activity dialog = Robolectric.buildActivity(RightTopDialog.class, menu).setup().get();
        // The search item starts ChatActivity with the search_content field used below; the
        // started intent is used to build it.
        dialog.findViewById(R.id.search_msg).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        ListAdapter list = ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter();
        assertEquals(5, list.getCount()); // header, three messages, footer
        ((EditText) chat.findViewById(R.id.search_content)).setText("HELLO B");
        // HELLO B matches only Hello Bob once case is ignored: header, one message, footer.
        assertEquals(3, list.getCount());
        ((EditText) chat.findViewById(R.id.search_content)).setText("HELLO");
        // The shorter HELLO matches Hello Bob and hello again, so filtering starts from all
        // messages again, not from the previous result.
        assertEquals(4, list.getCount());
        ((EditText) chat.findViewById(R.id.search_content)).setText("");
        // An empty query lists all three again.
        assertEquals(5, list.getCount());
    }

    /** A picture picked from the gallery is posted (329) and reaches the peer as an image message. */
    @Test
    public void pictureIsUploadedAndSent() throws Exception {
        // A real 40 by 30 PNG in the cache directory gives the gallery a file to point at.
        File picture = new File(mEnv.mApp.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file's path to AppRun.Gallery before the provider is registered.
        AppRun.Gallery.sPath = picture.getPath();
        Robolectric.setupContentProvider(AppRun.Gallery.class, "media");
        Intent intent = new Intent(mEnv.mApp, ChatActivity.class).putExtra("contactId", "peer").putExtra("contactName", "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.short_words_ibn).performClick();
        // The button must open the picker with startActivityForResult, or there would be no
        // pending request to answer.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the picker as if a picture had been chosen, with a URI under the registered
        // authority.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // The peer gets the image only after the file is posted to the box (329), so this one wait
        // covers both the upload and the send.
        assertTrue(TestEnv.waitFor(() -> mPeerGot.size() == 1));
        JSONObject got = new JSONObject(mPeerGot.get(0));
        assertEquals("image", got.getString("format"));
        // The content carries the box's file address of the upload, not local picture data.
        assertTrue(got.getString("content").contains("/boxplugin/files/"));
        final ListAdapter list = ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter();
        // Three rows: header, the image message, footer.
        assertTrue(TestEnv.waitFor(() -> list.getCount() == 3));
    }

    /** A picked picture whose content URI gives no file path (no _data column) is not sent; the failure is toasted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a phone's decoder, which reads no picture from no path
    public void pictureWithoutPathIsRefused() throws Exception {
        // Registers NoPathGallery under the same authority, so the picked URI resolves to rows
        // without a file path.
        Robolectric.setupContentProvider(NoPathGallery.class, "media");
        Intent intent = new Intent(mEnv.mApp, ChatActivity.class).putExtra("contactId", "peer").putExtra("contactName", "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.short_words_ibn).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Polls for the failure toast, since it may come after the result has been delivered.
        assertTrue(TestEnv.waitFor(() -> chat.getString(R.string.chat_get_img_fail).equals(ShadowToast.getTextOfLatestToast())));
        // The picture never left the app: the peer got no frame.
        assertEquals(0, mPeerGot.size());
    }

    /** A gallery whose rows carry a display name but no _data column. */
    public static class NoPathGallery extends AppRun.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection and the selection and returns one row holding only a display
            // name, so a lookup of the _data column finds none.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"shot.png"});
            return cursor;
        }
    }

    /**
     * Reads the shown text of a chat row by inflating a fresh view for that position from the
     * adapter.
     */
    private static String text(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_chatcontent)).getText().toString();
    }
}
