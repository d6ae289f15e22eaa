package elvonex.net.zenvotro.wincrm.frame.chat.websocket;

/**
 * Receives the events of a WebSocketConnection, on the thread that called connect. Override the
 * ones you need.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /**
     * @param code 1 = closed by disconnect() or a normal close of the server, 2 = could not connect,
     *             3 = connection lost
     */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * The UTF-8 bytes of a text message; not delivered by this connection.
     */
    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
