/*
 * Runs on its own thread and marks as temporary each stored BMZ whose MAC lookup reports a
 * last-online time more than 48 hours old. Each lookup answers later through its callback,
 * possibly after run has returned.
 */
package at.rendatia.procondroid;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class findTempBMZ extends Thread {

    private Context ctx;

    findTempBMZ(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        final settings Setting = new settings(ctx);

        //look on all BMZ
        String[] BMZList = Setting.getBMZID();

        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.HOUR, -48);
        final Date passedDate = c1.getTime();

        for (int l = 0; l < BMZList.length; l++)    //loop BMZ
        {
            new getIPfromMAC(Setting.getMAC(BMZList[l]), BMZList[l], new simpleStringInterface() {
                public void callback(String data, Long timestamp, String BMZName) {
                    Date BMZlastOnl = new Date(timestamp);
                    // For example, a record 72 hours old is marked; one 24 hours old is left as it
                    // is.
                    if (BMZlastOnl.before(passedDate))
                        Setting.setTempBMZ(BMZName, true);
                }
            });

        }
    }
}
