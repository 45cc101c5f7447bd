package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.provider.Settings;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Erkundung and Alarm rücksetzen on the Alarm screen, gated by RST and the geofence. */
public class AlarmActionTest extends AppTest {
    // A square around 48.05 N 16.05 E; 0x05 stands for the quotes, as the panel sends them.
    static final String KML = "<?xml version=\u00051.0\u0005?><kml><Placemark><Polygon><outerBoundaryIs><LinearRing>"
            + "<coordinates>16.0,48.0,0 16.1,48.0,0 16.1,48.1,0 16.0,48.1,0 16.0,48.0,0</coordinates>"
            + "</LinearRing></outerBoundaryIs></Polygon></Placemark></kml>";

    static String now() {
        return new SimpleDateFormat("HH:mm:ss dd.MM.yy").format(new Date());
    }

    /** A registered BMZ "B1" (user 3, RST as given) whose registration push brought KML and PIN. */
    static void registered(String rst) {
        settings s = new settings(RuntimeEnvironment.getApplication());
        s.addBMZID("B1");
        s.setBMZUserID("B1", "3");
        s.setMAC("B1", "MAC1");
        s.setRST("B1", rst);
        s.setSelectedBMZ("B1");
        push("ID2", "16", "BMZID", "B1", "IP", "127.0.0.1", "ID1", "1", "text1", "Anmeldung OK",
                "text6", now(), "kml", KML, "PIN", "1234");
    }

    /** The host's location fix; the OS reports mock locations off. */
    static void at(MainActivity activity, double lat, double lon) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        appLocation.getInstance(activity).setActualPos(location);
        idle();
    }

    static void alarm(String id2, String messageId, String time) {
        byte xor = 0;
        for (byte b : KML.replace('\u0005', '"').getBytes()) xor ^= b;
        push("ID2", id2, "BMZID", "B1", "IP", "127.0.0.1", "ID1", "1", "MessageID", messageId, "KMLPS", "" + xor,
                "text1", "Alarm", "text2", "Gruppe", "text3", "12", "text4", "3", "text5", "Küche", "text6", time);
    }

    static Fragment alarmPage(MainActivity activity) {
        Fragment adapter = activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment");
        for (Fragment f : adapter.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageView) return f;
        }
        throw new AssertionError("no MessageView");
    }

    @Test
    public void alarmInsideGeofenceEnablesExplorationAndResetWithPin() {
        MainActivity activity = startMain();
        registered("2");
        at(activity, 48.05, 16.05);
        alarm("111", "5", now());

        Fragment page = alarmPage(activity);
        Button erk = page.getView().findViewById(R.id.Erkstart);
        Button res = page.getView().findViewById(R.id.AlRet);
        assertTrue(erk.isEnabled());
        assertTrue(res.isEnabled());

        erk.performClick();
        idle();
        assertTrue(posts("MAC1").contains("BMZUserID:3ERK:3Filt:0001"));
        assertEquals("Erkundungszeit wird gestartet!", ShadowToast.getTextOfLatestToast());

        res.performClick();
        idle();
        answer("9999");
        assertEquals("Code ist falsch!", ShadowToast.getTextOfLatestToast());
        assertFalse(posts("MAC1").toString().contains("RES"));

        res.performClick();
        idle();
        answer("1234");
        assertTrue(posts("MAC1").contains("BMZUserID:3RES:4Filt:0001"));
        assertEquals("Alarm wird zurückgesetzt!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rstAndGeofenceGateTheButtonsAndAnAlarmStaysEnabledOnceInside() {
        MainActivity activity = startMain();
        registered("2");
        at(activity, 48.2, 16.05);
        alarm("111", "5", "10:00:00 01.06.25");
        Fragment page = alarmPage(activity);
        Button erk = page.getView().findViewById(R.id.Erkstart);
        Button res = page.getView().findViewById(R.id.AlRet);
        assertFalse(erk.isEnabled() || res.isEnabled());
        new settings(activity).setRST("B1", "1");
        at(activity, 48.05, 16.05);
        assertFalse(erk.isEnabled() || res.isEnabled());
        new settings(activity).setRST("B1", "2");
        at(activity, 48.05, 16.05);
        assertTrue(erk.isEnabled() && res.isEnabled());
        at(activity, 48.2, 16.05);
        assertTrue(erk.isEnabled() && res.isEnabled());

        // A later 110 alarm resets the 111 one; Erkundung is offered for 111 (and 1) only.
        alarm("110", "6", "10:05:00 01.06.25");
        assertFalse(erk.isEnabled() || res.isEnabled());
        at(activity, 48.05, 16.05);
        assertFalse(erk.isEnabled());
        assertTrue(res.isEnabled());
    }
}
