/*
 * Checks MsgCenter's static registry of listeners per message id. It covers delivery order,
 * removal for one id or for all ids, and that a listener which throws or changes registrations
 * during a round leaves the rest of the round to the others. recorder() logs each call as name,
 * id, sender and first argument.
 */
package net.zenvotro.winbase.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {

    // ids no app code uses, so the test leaves the app's own listeners alone
    private static final int MSG1 = 91000, MSG2 = 91100, MSG3 = 91200;

    private final List<String> mGot = new ArrayList<String>();

    private MsgListener recorder(final String name) {
        return new MsgListener() {
            @Override
            public void onMsg(Object sender, int msg, Object... args) {
                // An empty string stands for no arguments; a null sender is logged as "null".
                mGot.add(name + ":" + msg + ":" + sender + ":" + (args.length > 0 ? args[0] : ""));
            }
        };
    }

    @Test
    public void listenersGetTheMessagesTheyAddedForUntilRemoved() {
        MsgListener a = recorder("a");
        MsgListener b = recorder("b");
        // Two registration forms are used: the listener followed by several ids, or a single id
        // followed by the listener.
        MsgCenter.addListener(a, MSG1, MSG2);
        MsgCenter.addListener(MSG2, b);

        MsgCenter.fire("screen", MSG2, "wifi");
        MsgCenter.fire(MSG1);
        MsgCenter.fire(MSG3, "nobody");
        // Listeners of one id are called in the order they were added; MSG3 has no listener, so
        // nothing is recorded for it; fire without a sender passes null.
        assertArrayEquals(new String[] {"a:91100:screen:wifi", "b:91100:screen:wifi", "a:91000:null:"},
                mGot.toArray());

        mGot.clear();
        // remove(id, listener) drops a only for MSG2, so a still gets MSG1; remove(listener) then
        // drops a listener from every id.
        MsgCenter.remove(MSG2, a);
        MsgCenter.fire(MSG2);
        MsgCenter.fire(MSG1);
        MsgCenter.remove(b);
        MsgCenter.remove(a);
        MsgCenter.fire(MSG2);
        MsgCenter.fire(MSG1);
        assertArrayEquals(new String[] {"b:91100:null:", "a:91000:null:"}, mGot.toArray());
    }

    @Test
    public void aFailingOrChangingListenerLeavesTheRoundToTheOthers() {
        final MsgListener late = recorder("late");
        MsgListener thrower = new MsgListener() {
            @Override
            public void onMsg(Object sender, int msg, Object... args) {
                // During delivery the listener removes itself, adds late and then throws.
                MsgCenter.remove(this);
                MsgCenter.addListener(MSG3, late);
                throw new IllegalStateException("listener fails");
            }
        };
        MsgListener after = recorder("after");
        MsgCenter.addListener(MSG3, thrower);
        MsgCenter.addListener(MSG3, after);

        MsgCenter.fire(MSG3);
        // The exception does not reach the caller of fire and after still gets the message, while
        // late, added during the round, is only called from the next round on.
        assertEquals("[after:91200:null:]", mGot.toString());
        mGot.clear();
        MsgCenter.fire(MSG3);
        assertEquals("[after:91200:null:, late:91200:null:]", mGot.toString());
        // The registry is static, so listeners are removed to keep them out of other tests.
        MsgCenter.remove(after);
        MsgCenter.remove(late);
    }
}
