/*
 * Robolectric tests for incoming push messages and the app's reaction to them. The push and
 * message helpers deliver one message. The tests then read the outcome in several places: stored
 * messages through MessageDBHelper, notifications from the shadow NotificationManager, broadcasts
 * and started services from the shadow application, and settings. Most tests first call register
 * so that a BMZ with a user id and MAC exists and is selected. Other tests cover the panel reply
 * reader, a new FCM token posted to each registered BMZ, and the channel cleanup after a
 * reinstall.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/** Push messages (with the acknowledgement's call dialog), a new push token and the reinstall. */
public class PushTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /** Stores a BMZ with the settings calls the registration makes, and selects it. */
    void register(String bmz, String user, String mac) {
        settings s = new settings(app);
        s.addBMZID(bmz);
        s.setBMZUserID(bmz, user);
        s.setMAC(bmz, mac);
        s.setTempBMZ(bmz, true);
        s.setSelectedBMZ(bmz);
        // Runs the work the settings calls queued on the main looper before the test sends a push.
        idle();
    }

    ObjMessage[] active(String bmz, int tab) {
        // Returns what MessageDBHelper lists for the tab; the tests count tab 0 as the active
        // alarms.
        return MessageDBHelper.getInstance(app).getMessages(bmz, tab, 1);
    }

    int storedCount() {
        // Always counts BMZ B1, the one every test here registers first.
        return MessageDBHelper.getInstance(app).MessagesCount("B1");
    }

    List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The latest broadcast that carries the extra (read by index: a reload thread may add more). */
    Intent broadcastWith(String extra) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest intent back, so a later broadcast with the same extra wins; it
        // returns null if none carries the extra.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra(extra)) return sent.get(i);
        }
        return null;
    }

    @Test
    public void alarmIsStoredNotifiedAndShown() {
        register("B1", "0", "MAC1");
        MainActivity activity = startMain();

        // The extra pair "Filter","5" becomes the stored message's filter mask 5.
        message("B1", "110", "001/02", "10:00:00 01.02.24", "Filter", "5");

        assertEquals("110", active("B1", 0)[0].getID2());
        assertEquals(5, active("B1", 0)[0].getFilterMask());
        assertEquals("PCD2_Alarm", notifications().get(0).getChannelId());
        assertEquals("YES", broadcastWith("Refresh").getStringExtra("Refresh"));
        TextView badge = (TextView) ((NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.Alarm).getActionView();
        // The drawer's Alarm item shows the count of active alarms in its action view.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void resetRulesMarkOlderMessagesOfTheSameBMZ() {
        register("B1", "0", "MAC1");
        // Same position 001/02: the 110 at 10:00 leaves one active message, and the 210 at 10:05
        // leaves none.
        message("B1", "111", "001/02", "09:00:00 01.02.24");
        message("B1", "110", "001/02", "10:00:00 01.02.24");
        assertEquals(1, active("B1", 0).length);   // the new alarm reset the last one
        message("B1", "210", "001/02", "10:05:00 01.02.24");
        assertEquals(0, active("B1", 0).length);   // the same detector's reset ends the alarm

        register("B2", "0", "MAC2");
        message("B2", "1", "002/01", "11:00:00 01.02.24");
        // A B1 message after B2's alarm leaves B2's message in tab 0, so the rule keeps to one
        // BMZ.
        message("B1", "2", "001/02", "11:05:00 01.02.24");
        assertEquals(1, active("B2", 0).length);   // another BMZ's alarm stays
    }

    @Test
    public void registrationConfirmedStoresItsSettings() {
        register("B1", "0", "MAC1");
        // A type 16 push carries the registration's key-value pairs; KARTE 1 must both allow NFC
        // and send the Karte broadcast.
        push("ID2", "16", "BMZID", "B1", "IP", "127.0.0.1", "ID1", "0", "text1", "Anmeldung OK",
                "text6", "10:00:00 01.02.24", "kml", "<kml/>", "PIN", "1234", "TAG", "T9",
                "KARTE", "1", "WEARSEC", "TRUE");

        settings s = new settings(app);
        assertTrue(app.getFileStreamPath("B1.kml").exists());
        assertEquals("1234", s.getPIN("B1"));
        // The TAG value is read back through getIMEI.
        assertEquals("T9", s.getIMEI("B1"));
        assertFalse(s.isTempBMZ("B1"));
        assertTrue(s.isNFCAllowed());
        assertTrue(s.getWearSec());
        assertEquals("Einlernen", broadcastWith("Karte").getStringExtra("Karte"));
        // The confirmation queues work on the background executor as well as storing one message.
        assertTrue(background.hasQueuedTasks());
        assertEquals(1, storedCount());
    }

    /** Host: the phone's contacts, with one contact whatever the number looked up. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and URI; MatrixCursor.addRow throws unless the row has as many values
         * as the projection has columns, so the lookup must ask for exactly two.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Max Muster", 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void acknowledgementAsksToCallWhoAccepted() {
        // Registers the provider under the contacts authority, so the app's phone lookup reaches
        // it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        register("B1", "0", "MAC1");
        MainActivity activity = startMain();

        // Type 13 opens a dialog naming the contact; its positive button must start a dial intent.
        push("ID2", "13", "BMZID", "B1", "IP", "127.0.0.1");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Meldung angenommen von: \r\nMax Muster", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void panelReplyIsReadUpToItsCrOrItsEnd() throws Exception {
        SendACK2BMZ ack = new SendACK2BMZ("127.0.0.1", "MAC1", app);
        // Reading stops at the CR, so "OK\rrest" gives "OK".
        assertEquals("OK", ack.readInputStreamAsString(new ByteArrayInputStream("OK\rrest".getBytes())));
        String[] read = new String[1];
        // A stream with no CR must end at its end; the read runs on its own thread so a read that
        // never returns leaves read[0] null and fails the test within five seconds.
        Thread reader = new Thread(() -> {
            try {
                read[0] = ack.readInputStreamAsString(new ByteArrayInputStream("OK".getBytes()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if the read hangs.
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertEquals("OK", read[0]);
    }

    @Test
    public void deleteReloadFtpAndRemoval() {
        register("B1", "0", "MAC1");
        message("B1", "110", "001/02", "10:00:00 01.02.24");
        // Type 300 with an empty position leaves no stored message for B1.
        message("B1", "300", "", "10:05:00 01.02.24");
        assertEquals(0, storedCount());

        push("ID2", "301", "BMZID", "B1", "IP", "127.0.0.1");
        assertEquals("true", broadcastWith("FireBaseReload").getStringExtra("FireBaseReload"));

        // Type 22 starts ftpdownload with the FTP pairs, the BMZ id and the registered user id
        // "0", and stores nothing.
        push("ID2", "22", "BMZID", "B1", "IP", "127.0.0.1", "MessageID", "5", "Filter", "1",
                "FtpHost", "127.0.0.1", "FtpUser", "u", "FtpPass", "p", "FtpPort", "2121", "FtpDir", "/plan");
        Intent ftp = shadowOf(app).getNextStartedService();
        assertEquals(ftpdownload.class.getName(), ftp.getComponent().getClassName());
        assertEquals("127.0.0.1|u|p|2121|/plan|5|B1|0|1", ftp.getStringExtra("FtpHost") + "|"
                + ftp.getStringExtra("FtpUser") + "|" + ftp.getStringExtra("FtpPass") + "|"
                + ftp.getStringExtra("FtpPort") + "|" + ftp.getStringExtra("FtpDir") + "|"
                + ftp.getStringExtra("MessageID") + "|" + ftp.getStringExtra("BMZID") + "|"
                + ftp.getStringExtra("BMZUserID") + "|" + ftp.getStringExtra("Filter"));
        assertEquals(0, storedCount());

        // Type 9 removes the BMZ from the settings.
        message("B1", "9", "", "10:10:00 01.02.24");
        assertFalse(new settings(app).BMZExists("B1"));
    }

    @Test
    public void storesNothingForIpUpdateUnknownTypeBadDateOrAnotherUsersMessage() {
        register("B1", "0", "MAC1");
        // Types 7 and 14, unknown type 999, the unparsable date "gestern" and NOSIG bit 0 for user
        // 0 each store nothing and notify nothing.
        push("ID2", "7", "BMZID", "B1", "IP", "127.0.0.1", "ID1", "0");
        push("ID2", "14", "BMZID", "B1", "IP", "127.0.0.1", "ID1", "0");
        message("B1", "999", "001/02", "10:00:00 01.02.24");
        message("B1", "110", "001/02", "gestern");
        message("B1", "110", "001/02", "10:00:00 01.02.24", "NOSIG", "1");   // bit 0: user 0
        assertEquals(0, storedCount());
        assertEquals(0, notifications().size());

        // NOSIG 2 sets only bit 1, so user 0 still gets the message.
        message("B1", "110", "001/02", "10:00:00 01.02.24", "NOSIG", "2");   // bit 1: user 1 only
        assertEquals(1, storedCount());
    }

    @Test
    public void notificationFollowsItsEventSwitch() {
        register("B1", "0", "MAC1");
        settings s = new settings(app);
        s.setNotify("Störung", false);
        // With Störung off a 120 posts no notification; after the switch flips, the next 120
        // notifies on PCD2_Störung even with Alarm off.
        message("B1", "120", "001/02", "10:00:00 01.02.24");
        assertEquals(0, notifications().size());

        s.setNotify("Störung", true);
        s.setNotify("Alarm", false);
        message("B1", "120", "001/03", "10:01:00 01.02.24");
        assertEquals("PCD2_Störung", notifications().get(0).getChannelId());
    }

    @Test
    public void newTokenIsStoredAndSentToEveryBMZ() {
        FCMMessages service = Robolectric.setupService(FCMMessages.class);
        // With no BMZ registered the token is only stored; nothing is posted.
        service.onNewToken("tok1");
        assertEquals("tok1", new settings(app).getToken());
        assertTrue(posts("MAC1").isEmpty());

        register("B1", "0", "MAC1");
        register("B2", "3", "MAC2");
        service.onNewToken("tok2");
        assertEquals("tok2", new settings(app).getToken());
        // Each BMZ gets its own post with its user id, so "BMZUserID:3GCM:tok2TelNo:" goes to
        // MAC2.
        assertTrue(posts("MAC1").get(0).toString().startsWith("BMZUserID:0GCM:tok2TelNo:"));
        assertTrue(posts("MAC2").get(0).toString().startsWith("BMZUserID:3GCM:tok2TelNo:"));
    }

    @Test
    public void reinstallDeletesOldPrefixChannels() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (String id : new String[]{"PCD_Alarm", "PCD_Inspektion", "PCD_Sprachausgabe", "PCD2_Alarm"}) {
            nm.createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH));
        }

        // The package-replaced broadcast must drop every "PCD_" channel and keep those with the
        // "PCD2_" prefix.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();

        assertNull(nm.getNotificationChannel("PCD_Alarm"));
        assertNull(nm.getNotificationChannel("PCD_Inspektion"));
        assertNull(nm.getNotificationChannel("PCD_Sprachausgabe"));
        assertNotNull(nm.getNotificationChannel("PCD2_Alarm"));
    }
}
