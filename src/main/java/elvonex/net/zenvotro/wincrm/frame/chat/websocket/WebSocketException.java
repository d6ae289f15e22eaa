package elvonex.net.zenvotro.wincrm.frame.chat.websocket;

/**
 * Thrown by WebSocketConnection.connect when the connection cannot be set up (e.g. a bad URI).
 */
public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }
}
