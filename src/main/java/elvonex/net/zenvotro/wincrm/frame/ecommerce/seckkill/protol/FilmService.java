package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import net.zenvotro.winbase.msg.MsgCenter;

import elvonex.net.zenvotro.wincrm.MsgID;

/**
 * House query service (Elvonex): loads the building areas (651) and the houses on sale in the
 * current city (652) when the app starts, so the seckill pages have data at once. When the user
 * picks another city (FC_CitySelectActivity), ACTION_SPECIAL_TICKET_REFRESH fetches that city's
 * houses again, and ACTION_NOTIFY_REFRESH has the open seckill pages redraw (city name) at once.
 */
public class FilmService extends Service
{
    public static final String ACTION_SPECIAL_TICKET_REFRESH = "elvonex.net.zenvotro.wincrm.ACTION_SPECIAL_TICKET_REFRESH";

    public static final String ACTION_NOTIFY_REFRESH = "elvonex.net.zenvotro.wincrm.ACTION_NOTIFY_REFRESH";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ACTION_SPECIAL_TICKET_REFRESH.equals(intent.getAction()))
            {
                // the reply fires 22000 itself
                RequestHelper.request652(null);
            }
            else if (ACTION_NOTIFY_REFRESH.equals(intent.getAction()))
            {
                MsgCenter.fire(MsgID.MSG_PROTOCOL_386_RESULT, TicketData.getResult652(null));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_SPECIAL_TICKET_REFRESH);
        filter.addAction(ACTION_NOTIFY_REFRESH);
        registerReceiver(mReceiver, filter);
        TicketData.getResult651(null);
        RequestHelper.request652(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
