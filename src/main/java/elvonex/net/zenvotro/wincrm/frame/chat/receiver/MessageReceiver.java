/*
 * Passes the msg extra of a broadcast with the ws message-received action to
 * MsgReceiverDealService, which parses it off the main thread; broadcasts with any other action
 * are ignored.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description 监听推送消息广播并接收的广播监听类
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED")) {
            String msg = intent.getStringExtra("msg");
            Intent itent = new Intent(context, MsgReceiverDealService.class);
            // Only msg is copied; no isSave extra is set, so the service reads its default of
            // false.
            itent.putExtra("msg", msg);
            context.startService(itent);
        }
    }

}
