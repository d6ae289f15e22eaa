package elvonex.net.zenvotro.wincrm.component.ws;

/**
 * This is callback interface.
 */
public interface WsCallback {
	/**
	 * This method called when the service status has been changed.
	 * @param status The service status.
	 */
	public void onStatusChanged(int status);
	
	/**
	 * the text message has arrived from the server.
	 * @param message The text message.
	 */
	public void onTextMsg(String message);
	
	/**
	 * the binary message has arrived from the server.
	 * @param message The binary message.
	 */
	public void onBinaryMsg(byte[] message);
}
