/*
 * Callback that the request tasks call on the UI thread for a cancel, a result or an error.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

public interface IHttpRqsCallback {

    void handleCancel();

    void handleSuccess(String result);

    void handleFail(Exception e);
}
