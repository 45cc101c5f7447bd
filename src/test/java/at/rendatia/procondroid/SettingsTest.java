/*
 * Robolectric tests for the Settings screen. A change to the notify or connection switch is stored
 * and posted to the node of each registered BMZ, either its MAC or MAC_tag. Turning the connection
 * off deletes stored messages, and turning it back on reloads every BMZ's DATA records. Another
 * test covers the test notification, the last-push toast from a long press and the removal of a
 * temporary BMZ.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends BmzTest {

    /**
     * Used by WatchTest too; the BMZs must be registered before this starts the activity.
     */
    static MainActivity openSettings() {
        MainActivity a = startMain();
        open(a, R.id.Einstellungen);
        return a;
    }

    @Test
    public void notifyAndConnectionSwitchesPostToEveryBmz() throws Exception {
        register("B1", "1", "M1", "");
        register("B2", "2", "M2", "5");
        alarm("B1");
        MainActivity a = openSettings();

        ((Switch) a.findViewById(R.id.sNotify)).setChecked(false); // event Alarm
        assertFalse(settings().getNotify("Alarm"));
        // A BMZ registered with tag "5" posts to "M2_5", the other to plain "M1".
        assertTrue(posts("M1").contains("BMZUserID:1Alarm:0"));
        assertTrue(posts("M2_5").contains("BMZUserID:2Alarm:0"));

        Switch connect = a.findViewById(R.id.BMZConnect);
        connect.setChecked(false);
        assertFalse(settings().getBMZconnectionStatus());
        assertTrue(posts("M1").contains("BMZUserID:1APPSTATE:OFF"));
        assertTrue(posts("M2_5").contains("BMZUserID:2APPSTATE:OFF"));
        // The alarm stored for B1 before the screen opened is gone once the connection is off.
        assertEquals(0, MessageDBHelper.getInstance(a).MessagesCount("B1"));

        // The records are stored while the connection is off, so only the switch back on loads
        // them.
        ReloadTest.put("DATA/M1/a", "B1", "110", "012/03", "EG", "10:00:00");
        ReloadTest.put("DATA/M2/a", "B2", "120", "013/01", "OG", "10:05:00");
        connect.setChecked(true);
        assertTrue(posts("M1").contains("BMZUserID:1APPSTATE:ON"));
        assertTrue(posts("M2_5").contains("BMZUserID:2APPSTATE:ON"));
        ReloadTest.awaitReload(); // every BMZ's messages are loaded again
        assertEquals(1, MessageDBHelper.getInstance(a).MessagesCount("B1"));
        assertEquals(1, MessageDBHelper.getInstance(a).MessagesCount("B2"));
    }

    @Test
    public void testNotificationLongPressAndRemoveTempBmz() {
        register("B1", "1", "M1", "");
        register("B2", "2", "M2", "");
        long seen = System.currentTimeMillis() - 3600_000L;
        // Time is one hour before now, so the toast shows that moment as SetupView.convertTime
        // formats it.
        put("IP/M1", "IP", "127.0.0.1", "Time", seen);
        put("IP/M2", "IP", "127.0.0.2", "Time", seen);
        MainActivity a = openSettings();

        a.findViewById(R.id.testNotification).performClick();
        // The test notification is posted with id 1001.
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals("Test Alarm", n.extras.getString(Notification.EXTRA_TITLE));

        a.findViewById(R.id.BMZID_text).performLongClick();
        idle();
        assertEquals(" Letzter Push DB um: " + new SetupView().convertTime(seen), ShadowToast.getTextOfLatestToast());

        View remove = a.findViewById(R.id.TempBMZ);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // After the click the settings hold no BMZ at all.
        remove.performClick();
        idle();
        assertEquals(0, settings().getBMZCount());
    }
}
