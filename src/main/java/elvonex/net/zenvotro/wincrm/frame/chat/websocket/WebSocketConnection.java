/*
 * Wraps a Java-WebSocket client so that one caller thread receives connection events through a
 * WebSocketConnectionHandler. connect checks the URI and its scheme, stores the URI and handler,
 * captures the caller's looper (or the main looper) and calls open, which replaces any previous
 * Client; reconnect reuses the stored URI. Each Client callback runs on the library's thread and
 * posts a Runnable to the captured looper. That Runnable delivers the event only if its Client is
 * still mClient, so a replaced client goes silent. Sends are dropped while the connection is not
 * open.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket client connection (Java-WebSocket underneath). connect() returns at once; the
 * handler hears of the open, the messages and the close on the thread that called connect. A new
 * connect or reconnect replaces the connection before it, which then reports nothing more.
 */
public class WebSocketConnection {

    private static final String TAG = WebSocketConnection.class.getSimpleName();

    /**
     * Codes passed to the handler's onClose, not protocol close codes; Client.onClose maps the
     * protocol codes down to these three.
     */
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;

    private URI mUri;
    private WebSocketConnectionHandler mHandler;
    private Handler mThreadHandler;
    private Client mClient;

    /**
     * Throws only for an unparsable URI or a scheme other than ws or wss; later failures are
     * reported through the handler, not thrown.
     */
    public void connect(String uri, WebSocketConnectionHandler handler) throws WebSocketException {
        try {
            mUri = new URI(uri);
        } catch (Exception e) {
            throw new WebSocketException("invalid uri: " + uri);
        }
        if (!"ws".equals(mUri.getScheme()) && !"wss".equals(mUri.getScheme())) {
            throw new WebSocketException("unsupported scheme: " + uri);
        }
        mHandler = handler;
        Looper looper = Looper.myLooper();
        // Events are posted to this looper; a caller thread without a looper gets them on the main
        // thread.
        mThreadHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        open();
    }

    /**
     * Connects again to the last URI with the last handler; false when connect was never called or
     * the connection is open.
     */
    public boolean reconnect() {
        // isOpen is also false during the handshake, so a reconnect while a connect is still
        // pending replaces that attempt.
        if (mUri == null || isConnected()) {
            return false;
        }
        open();
        return true;
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void disconnect() {
        if (mClient != null) {
            // Marks the close as requested, so onClose reports code 1 whatever close code comes
            // back.
            mClient.mByUser = true;
            mClient.close();
        }
    }

    /**
     * Drops the payload when not open; nothing is queued for later.
     */
    public void sendTextMessage(String payload) {
        if (isConnected()) {
            mClient.send(payload);
        }
    }

    public void sendBinaryMessage(byte[] payload) {
        if (isConnected()) {
            mClient.send(payload);
        }
    }

    private void open() {
        Client old = mClient;
        // only the newest client reports to the handler
        mClient = new Client(mUri);
        // The new client is installed before the old one is closed, so the old one's close event
        // finds itself replaced and is never delivered.
        if (old != null) {
            old.close();
        }
        // WebSocketClient.connect starts its own thread and returns at once.
        mClient.connect();
    }

    private void post(Runnable r) {
        mThreadHandler.post(r);
    }

    private class Client extends WebSocketClient {

        /**
         * Written by disconnect on the caller's thread and read in onClose on the client's thread,
         * which is why it is volatile.
         */
        private volatile boolean mByUser;
        /**
         * Separates a failed handshake (code 2) from a connection that dropped after opening (code
         * 3).
         */
        private volatile boolean mOpened;

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mOpened = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the looper's thread at delivery time, so an event posted before a
                    // replacement is dropped as well.
                    if (mClient == Client.this) {
                        mHandler.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this) {
                        mHandler.onTextMessage(message);
                    }
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copied into an array of exactly the remaining bytes before posting, so the Runnable
            // holds its own bytes whatever later happens to the buffer's position.
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this) {
                        mHandler.onBinaryMessage(payload);
                    }
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode;
            // Order of checks: a user disconnect or a normal close frame gives 1, otherwise 2 if
            // onOpen never ran, else 3. For example, an unreachable server never opens and gives
            // 2.
            if (mByUser || code == CloseFrame.NORMAL) {
                closeCode = CLOSE_NORMAL;
            } else if (!mOpened) {
                closeCode = CLOSE_CANNOT_CONNECT;
            } else {
                closeCode = CLOSE_CONNECTION_LOST;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this) {
                        mHandler.onClose(closeCode, reason);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, "websocket error: " + ex);
        }
    }
}
