/*
 * Builds and posts a status notification for one incoming message, choosing icon, notification ID
 * and channel from the message's tab number and gating it by per-event switches read from
 * settings. The constructor derives title and text and calls displayNotification right away, so
 * creating an instance is what posts the notification. On Android O and later only channel, title,
 * text and tap intent are set. On older versions sound, vibration, large icon and lights are set
 * here, and once the notification is posted, speech output may be started through
 * TriggerText2Speach.
 */
package at.rendatia.procondroid;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

public class CreateNotification_wear {

    private Context ctx;
    private ObjMessage msg;
    /**
     * Set by the tab switch in displayNotification (1001 to 1004 or 1006); it serves both as the
     * notification ID and as the PendingIntent request code.
     */
    private int NOTIFICATION_ID;

    /**
     * Created at the start of displayNotification and set to null at its end, so it only holds a
     * value during that call.
     */
    private settings save;

    CreateNotification_wear(Context con, ObjMessage message) {
        ctx = con;
        msg = message;

        String Text = msg.getText4() + "   " + msg.getText5();
        // Falls back to text2 when text1 is empty or a single space; the non-short-circuit |
        // evaluates both tests.
        String Title = msg.getText1().isEmpty() | msg.getText1().equalsIgnoreCase(" ") ?
                msg.getText2() : msg.getText1();

        displayNotification(Title, Text, message);
    }

    /**
     * Cancels every notification this app has posted, not only the ones posted by this class.
     */
    public void clearAlarm() {
        ((NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }


    private void displayNotification(String Title, String Message, ObjMessage objMsg) {

        NotificationManager mNotifyManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The level gates output below: the notification is posted only for level under 3,
        // vibration is set only under 2, and sound only at 0 (the last two only before Android O).
        int level = Integer.valueOf(objMsg.getID1());

        Intent resultIntent = new Intent(this.ctx, MainActivity.class);
        resultIntent.putExtra("StartUP", "Notification");
        resultIntent.putExtra("Tab", String.valueOf(objMsg.getTab()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bitmap icon;

        String channel = this.ctx.getString(R.string.ChannelIDnew);
        save = new settings(this.ctx);
        Events events = new Events();

        // With speech enabled for this event the silent suffix is appended instead of the event
        // name; e.g. tab 0 with speech off yields the base ID followed by "Alarm".
        if (save.getSpeach(events.Event(objMsg.getTab()))) {
            channel = channel + this.ctx.getString(R.string.ChannelID_silent);
        } else {
            channel = channel + events.Event(objMsg.getTab());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyManager.getNotificationChannel(channel);

        // Tabs 1 and 2 share ID 1002, and tabs 5, 6 and any other value share 1006, so a new
        // message replaces the notification already posted under the same ID.
        switch (objMsg.getTab()) {

            case 0:
                // Icon für Alarm
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_rot);
                NOTIFICATION_ID = 1001;
                break;
            case 1:
            case 2:
                // Icon für Störung und Abschaltung
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_gelb);
                NOTIFICATION_ID = 1002;
                break;
            case 3:
                // Icon für Steuerung
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_green);
                NOTIFICATION_ID = 1003;
                break;
            case 4:
                // Icon für Meldung
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_blue);
                NOTIFICATION_ID = 1004;
                break;
            case 5:
            case 6:
                // Icon für Inspektion
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_mint);
                NOTIFICATION_ID = 1006;
                break;
            default:
                // Default
                icon = BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher_mint);
                NOTIFICATION_ID = 1006;
                break;
        }

        // Using the notification ID as request code keeps one PendingIntent per ID;
        // FLAG_UPDATE_CURRENT overwrites its extras with this message's tab.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.ctx, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android O the channel's own settings govern sound and importance, so the silent
            // or per-event channel chosen above decides how this alert sounds.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.ctx, channel)
                            .setSmallIcon(R.mipmap.ic_launcher_n) // notification icon
                            .setContentTitle(Title)
                            .setContentText(Message)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                            .setChannelId(channel) // Channel ID
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true);

            // This branch never starts speech output.
            if (save.getNotify(events.Event(objMsg.getTab())) && (level<3)) {
                // Issue the notification.
                NotificationManagerCompat mNotify = NotificationManagerCompat.from(this.ctx);
                mNotify.notify(this.NOTIFICATION_ID, mBuilder.build());
            }
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.ctx, channel);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_n);
            if (icon != null) {
                mBuilder.setLargeIcon(icon);
            }

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setContentTitle(Title);


            mBuilder.setContentText(Message);

            Events event = new Events(objMsg.getTab());

            //Sound
            if(objMsg.getTab()<5) {
                // Sound needs a tab below 5, sound enabled for the event and level 0; an empty
                // stored sound name sets no sound, otherwise the stored URI plays on the alarm
                // stream.
                if (save.getSound(event.Event()) && (level < 1)) {

                    if (save.getSoundName(event.Event()).isEmpty())
                        mBuilder.setSound(null);
                    else{
                        Uri soundUri = Uri.parse(save.getSoundName(event.Event()));
                        mBuilder.setSound(soundUri, AudioManager.STREAM_ALARM);
                    }
                }
            }else{
                mBuilder.setSound(null);
            }

            //Vibration
            if(level<2) {
                List<Integer> vibPattern = new ArrayList<Integer>();
                int stop;

                stop = 0;
                int next = 0;
                int Vibduration = save.getVibduration(event.Event());

                // An initial 0 ms delay is followed by 1000/500 ms pairs until their running sum
                // exceeds the duration; e.g. 2 s gives 1500, then 3000 > 2000, so
                // [0,1000,500,1000,500], while 1 s gives one pair. A duration of 0 or less sets no
                // vibration.
                if (save.getVibduration(event.Event()) > 0) {
                    vibPattern.add(0);
                    do {

                        vibPattern.add(1000);
                        // Vibrationszeit
                        vibPattern.add(500);
                        // Pausenzeit
                        next = 1000 + 500;
                        // Wiederholung
                        stop = stop + next;
                    } while (stop <= (Vibduration * 1000));

                    long[] vibArray = new long[vibPattern.size()];
                    for (int i = 0; i < vibPattern.size(); i++) {
                        vibArray[i] = vibPattern.get(i);
                    }

                    // delay,play,pause,play...
                    mBuilder.setVibrate(vibArray);
                }
            }

            // Make this notification automatically dismissed when the user touches it
            mBuilder.setAutoCancel(true);

            //Show LED-Light
            mBuilder.setLights(Color.RED, 300, 300);

            if (save.getNotify(event.Event()) && (level<3)) {

                // Issue the notification
                mNotifyManager.notify(this.NOTIFICATION_ID, mBuilder.build());
                // Speech is only started when the notification itself was posted, and only on this
                // pre-O branch.
                TriggerText2Speach(save.getSpeach(event.Event()));
            }
        }
        save = null;
    }

    /**
     * Uses the message stored by the constructor and hands the joined sentence to
     * ReadtheMessageService under the MESSAGE extra; each slash in text4 is spoken as " Melder ".
     */
    private void TriggerText2Speach(boolean speak){
        if(speak) {
            String melder = msg.getText4();
            String Speach = msg.getText1() + " " + msg.getText2() + " " + msg.getText3() + " "
                    + melder.replace("/", " Melder ") + " " + msg.getText5();

            Intent serviceIntent = new Intent(this.ctx.getApplicationContext(), ReadtheMessageService.class);
            serviceIntent.putExtra("MESSAGE", Speach);
            this.ctx.startService(serviceIntent);

        }
    }

    /**
     * Takes one of the IDs used by displayNotification (1001 to 1004 or 1006) to remove that tab's
     * notification.
     */
    public void cancelNotification(int notifyId) {
        NotificationManager notificationManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }
}
