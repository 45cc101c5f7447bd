/*
 * Robolectric tests for registering a BMZ from a code. A code comes from the Settings dialog or
 * from shared text; record puts its panel record at ANMELDUNG/<code>. The tests check the stored
 * settings, the posts sent to the panel's MAC node and the drawer's BMZ spinner. They also check
 * whether the ANMELDUNG record is deleted or kept for codes that are unknown, already registered
 * or not taken.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RegisterTest extends BmzTest {

    /**
     * The BMZ spinner sits in the navigation drawer's first header view, not in the activity's
     * content.
     */
    static Spinner bmzSpinner(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.BMZSpinner);
    }

    /**
     * Opens Settings through the drawer, taps register and idles so the first dialog is showing.
     */
    static void openRegistration(MainActivity a) {
        open(a, R.id.Einstellungen);
        a.findViewById(R.id.idRegister).performClick();
        idle();
    }

    @Test
    public void registersByCodeFromSettings() {
        // The token is set first so the registration's GCM post carries tok1.
        Robolectric.setupService(FCMMessages.class).onNewToken("tok1");
        record("4711", "B1", "3", "M1", "Tablet Flur", "7");
        MainActivity a = startMain();

        openRegistration(a);
        // "Tablet Flur 12" is cut to its first 11 characters, "Tablet Flur", which appears after
        // TelNo: in the post.
        answer("Tablet Flur 12"); // device name, cut to 11 characters
        answer("4711");

        settings s = settings();
        assertEquals("3", s.getBMZUserID("B1"));
        assertEquals("2", s.getRST("B1"));
        assertEquals("M1", s.getMAC("B1"));
        assertEquals("7", s.getIMEI("B1"));
        assertTrue(s.isTempBMZ("B1"));
        // The record's last value 7 becomes the IMEI and the suffix of the post node, "M1_7".
        List<String> posts = posts("M1_7");
        assertTrue(posts.contains("BMZUserID:3GCM:tok1TelNo:Tablet Flur"));
        assertTrue(posts.contains("BMZUserID:3Alarm:1"));
        assertTrue(posts.contains("BMZUserID:3Stoerung:1"));
        assertEquals(8, posts.size());
        // A successful registration deletes the code's record.
        assertNull(db("ANMELDUNG/4711"));
        assertEquals(1, bmzSpinner(a).getCount());
        assertEquals("B1", bmzSpinner(a).getSelectedItem());
    }

    @Test
    public void registersFromSharedText() {
        record("4711", "B1", "3", "M1", "+43 1", "");
        grantPermissions();
        // The code 4711 follows "BMZID:" in the shared URL's query.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://panel.example/reg?FS20=BMZID:4711");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        idle();

        assertEquals("M1", settings().getMAC("B1"));
        assertEquals("+43 1", settings().getMyPhoneNo()); // the first record's number becomes the device's
        // An empty last value gives the post node plain "M1" with no suffix.
        assertNotNull(db("POSTS/M1"));
        assertEquals("B1", bmzSpinner(a).getSelectedItem());
    }

    @Test
    public void unknownKnownAndForeignCodes() {
        MainActivity a = startMain();
        openRegistration(a);
        answer("Tablet");
        answer("999");
        // An unknown code stores no BMZ and writes no POSTS node.
        assertEquals("Keine Daten für diesen Code hinterlegt: 999", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings().getBMZCount());
        assertNull(db("POSTS"));

        record("4711", "B1", "3", "M1", "Tablet", "7");
        // The device name stored by the first try skips the name question, so only the code is
        // answered.
        openRegistration(a); // the name is stored: the code is asked at once
        answer("4711");
        assertEquals(1, settings().getBMZCount());

        record("4712", "B1", "3", "M1", "", "8");
        openRegistration(a);
        answer("4712");
        // Code 4712 points at the registered B1, so the app shows the toast but still takes the
        // new IMEI 8 and deletes the record.
        assertEquals("Diese Analge ist bereits registriert.B1", ShadowToast.getTextOfLatestToast());
        assertEquals("8", settings().getIMEI("B1"));
        assertNull(db("ANMELDUNG/4712"));

        record("4713", "B2", "4", "M2", "Handy", "");
        openRegistration(a);
        answer("4713");
        // Code 4713 with name "Handy" leaves B2 unregistered and its record in place.
        assertFalse(settings().BMZExists("B2"));
        assertNotNull(db("ANMELDUNG/4713"));
    }
}
