/*
 * On receipt of a broadcast, deletes old notification channels whose ID is the ChannelIDold string
 * followed by an event name from Events.getEventsNoLog or by the silent channel ID. This runs only
 * on API 26 and later, where notification channels exist; on older versions the receiver only
 * logs.
 */
package at.rendatia.procondroid;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReInstallReceiver extends BroadcastReceiver {
	public ReInstallReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("UpdateTag", "App Upgraded or Reinstalled. Restarting service");
        System.out.println("UpdateReceiver called after app update");

        Events ev=new Events();
        List<String> items = new ArrayList<String>(Arrays.asList(ev.getEventsNoLog()));
        items.add(context.getString(R.string.ChannelID_silent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for(int i=0;i<items.size();i++) {
                String id =context.getString(R.string.ChannelIDold) + items.get(i);
                // The lookup skips IDs that were never created, so only existing channels are
                // deleted and logged.
                if(mNotificationManager.getNotificationChannel(id)!=null) {
                    mNotificationManager.deleteNotificationChannel(id);
                    System.out.println("Delete Channel "+id);
                }
            }
        }
	}
}
