/*
 * Exercises sign-up: tapping the head image starts a camera intent, and the test injects its
 * result. A nick is typed, and the register button posts both and finishes the activity with the
 * nick and a photo url in its result intent. setUp blanks the stored nick so that
 * ContactListActivity asks for a sign-up. The post completes off the main thread, so each test
 * waits on isFinishing. The tests then check that the url serves bytes, that those same bytes are
 * kept as Base64 text, and that the upload thread has ended.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.Constants;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
        // An empty nick is what makes the contact list start the sign-up; the other tests build
        // UserRegisterActivity directly.
        WinBaseShared.setShared(mEnv.mApp, "nick", "");
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** Without a nick the contact list asks for a sign-up: a photo from the camera and a nick are
     *  posted (326); the nick and the served photo url come back and are kept. */
    @Test
    public void signUpWithPhotoAndNick() throws Exception {
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        // getNextStartedActivityForResult keeps the request code together with the intent, and
        // receiveResult later needs both to route the reply to the list.
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(UserRegisterActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(101, ask.requestCode);

        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, ask.intent).setup().get();
        // The head image starts the camera for a result rather than showing the photo.
        register.findViewById(R.id.head_show_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The bitmap goes in the "data" extra, the key IMAGE_CAPTURE uses for its thumbnail; a
        // blank 64x64 image is enough to post.
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        ((EditText) register.findViewById(R.id.nick_et)).setText("Cleo");
        register.findViewById(R.id.register_bn).performClick();
        // Finishing comes only after the reply is handled off the main thread, so it is polled
        // instead of asserted right after the click.
        assertTrue(TestEnv.waitFor(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("Cleo", result.getStringExtra("nick"));
        String url = result.getStringExtra("userpic");
        // Opening the returned url shows the server kept the upload and serves it back; one
        // readable byte is enough.
        try (InputStream photo = new URL(url).openStream()) {
            assertTrue(photo.read() >= 0);
        }

        // Returns the sign-up's result to the list under the same request; the list then writes
        // nick and userpic into shared storage.
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, result);
        assertEquals("Cleo", WinBaseShared.getShared(mEnv.mApp, "nick"));
        assertEquals(url, WinBaseShared.getShared(mEnv.mApp, "userpic"));
    }

    /** The photo a sign-up posts is also kept as text (user_head_view) that gives back the posted bytes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a phone's PNG encoder, whose bytes are no text
    public void signUpKeepsThePhotoBytes() throws Exception {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        register.findViewById(R.id.head_show_iv).performClick();
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // One opaque color, so the encoded image carries real pixel data rather than the blank
        // default.
        photo.eraseColor(0xFF3366CC);
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        ((EditText) register.findViewById(R.id.nick_et)).setText("Cleo");
        register.findViewById(R.id.register_bn).performClick();
        assertTrue(TestEnv.waitFor(register::isFinishing));
        byte[] posted;
        try (InputStream in = new URL(shadowOf(register).getResultIntent().getStringExtra("userpic")).openStream()) {
            // readAllBytes keeps the exact bytes the server received, to compare with the stored
            // copy.
            posted = in.readAllBytes();
        }
        // The Base64 copy is polled for on its own, since nothing here orders its write before
        // finishing.
        assertTrue(TestEnv.waitFor(() -> !TextUtils.isEmpty(WinBaseShared.getShared(mEnv.mApp, Constants.USER_HEAD_BYTES))));
        // Decoding with Base64.DEFAULT and comparing byte arrays shows the stored text and the
        // upload carry identical bytes.
        assertArrayEquals(posted, Base64.decode(WinBaseShared.getShared(mEnv.mApp, Constants.USER_HEAD_BYTES), Base64.DEFAULT));
    }

    /** The sign-up's upload thread ends once the reply is handled. */
    @Test
    public void signUpThreadEnds() throws Exception {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        register.findViewById(R.id.head_show_iv).performClick();
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        ((EditText) register.findViewById(R.id.nick_et)).setText("Cleo");
        register.findViewById(R.id.register_bn).performClick();
        assertTrue(TestEnv.waitFor(register::isFinishing));
        // Inner and anonymous classes of UserRegisterActivity have names starting with its name
        // plus "$", so a frame from one marks a thread still running sign-up code; the wait ends
        // once no live thread has such a frame.
        assertTrue(TestEnv.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(UserRegisterActivity.class.getName() + "$")))));
    }
}
