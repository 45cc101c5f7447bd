/*
 * Reacts to a data item the wearable writes under the response path by sending a reconnect text to
 * each BMZ stored in settings. onDataChanged first connects a Wearable API client, blocking up to
 * 30 seconds, and returns without doing anything if the connection fails. The text combines the
 * wearable's last timestamp with the current time and goes to SendData2FirebaseDB along with each
 * BMZ's MAC and IMEI.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DataListenerServiceWear extends WearableListenerService {

    private static final String Response = "/ProConWearResponse";
    private Context ctx;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        FreezableUtils.freezeIterable(dataEvents);

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        ConnectionResult connectionResult =
                mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            return;
        }

        // Report the lost Android Wear connection to every BMZ once the wearable responds again.
        for (DataEvent event : dataEvents) {

            if (event.getType() == DataEvent.TYPE_CHANGED) {
                {
                    DataItem item = event.getDataItem();

                    // Only changed items on /ProConWearResponse are handled; other paths and
                    // deleted items are skipped.
                    if (item.getUri().getPath().compareTo(Response) == 0) {
                        DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                        String lastTimeStamp = dataMap.getString("TimeStamp");  // Der letzte Zeitstempel von Android Wear

                        String nowTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()); // Aktuelle Zeit
                        this.ctx = this;

                        settings save = new settings(this);

                        String TestMessage = " Verbindung zu Android Wear verloren " + lastTimeStamp + " Verbindung zu Android wieder hergestellt " + nowTime;

                        Log.d("FromWear", "Verbindung verloren " + lastTimeStamp);

                        for (int i = 0; i < save.getBMZCount(); i++) {
                            String BMZName = save.getBMZbyID(i);

                            // The stored user ID is zero-based; adding 1 gives the channel number
                            // in the text, e.g. user ID 0 becomes "Kanal 1".
                            int ChannelID = Integer.valueOf(save.getBMZUserID(BMZName));
                            if (i == 0) {
                                try {

                                    // The 3 second pause runs once, before the first BMZ is sent
                                    // to, and blocks the thread running this callback.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // TestMessage starts with a space, which keeps the channel number and
                            // the text apart.
                            new SendData2FirebaseDB(this.ctx, save.getMAC(BMZName), save.getIMEI(BMZName), 3, "WEAR:" + "Kanal " + (ChannelID + 1) + TestMessage);
                        }
                    }
                }
            }
        }
        mGoogleApiClient.disconnect();
    }
}
