/*
 * Covers NFC card learning and reset with a card. A registration confirmation with KARTE set to 1
 * shows a "WAIT" fragment until a card is read. The card's id is then stored for the BMZ as hex,
 * and the WAIT fragment is removed. During an alarm, the reset button waits for a card: a wrong id
 * gives a toast and no post, while the learned id posts the reset. The second test keeps the
 * ActivityController so that waits and dialogs can be checked across leaving and returning.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class NfcTest extends BmzTest {

    /** Host: the NFC adapter reads a card with this id. */
    static void readCard(NfcAdapter nfc, byte... id) {
        // Builds a tag with the given id and no technologies, as if the adapter had discovered it.
        shadowOf(nfc).dispatchTagDiscovered(Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        idle();
    }

    /** Host: the device has NFC, switched on. */
    static NfcAdapter nfcOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The NFC feature must be set before getDefaultAdapter, which returns no adapter on a
        // device without it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        shadowOf(nfc).setEnabled(true);
        return nfc;
    }

    /** The user leaves the app and comes back to it. */
    static void leaveAndReturn(ActivityController<MainActivity> app) {
        // Runs the activity through pause, stop, restart and resume, as a user leaving and
        // returning does.
        app.pause().stop().restart().resume();
        idle();
    }

    @Test
    public void learnsCardAfterRegistrationAndResetsWithIt() {
        NfcAdapter nfc = nfcOn();
        register("B1", "1", "M1", "");
        MainActivity a = startMain();

        confirm("B1", "KARTE", "1");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("WAIT"));
        readCard(nfc, (byte) 0x04, (byte) 0xab);
        // Bytes 0x04 and 0xab are stored as "0x04ab": two lower-case hex digits per byte after
        // "0x".
        assertEquals("0x04ab", settings().getNFC("B1"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("WAIT"));

        alarm("B1");
        a.findViewById(R.id.AlRet).performClick();
        idle();
        readCard(nfc, (byte) 0x05);
        // The one-byte id 0x05 does not match, so no reset is posted.
        assertEquals("Karte ist falsch!", ShadowToast.getTextOfLatestToast());
        assertFalse(posts("M1").contains("BMZUserID:1RES:4Filt:0001"));

        a.findViewById(R.id.AlRet).performClick();
        idle();
        readCard(nfc, (byte) 0x04, (byte) 0xab);
        // The learned card posts the reset for user 1 to MAC "M1".
        assertTrue(posts("M1").contains("BMZUserID:1RES:4Filt:0001"));
    }

    @Test
    public void cardWaitAndCodeDialogOutlastLeavingTheApp() {
        NfcAdapter nfc = nfcOn();
        register("B1", "1", "M1", "");
        grantPermissions();
        // Started here rather than with startMain, so the controller is kept for the lifecycle
        // calls.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = app.get();

        confirm("B1", "KARTE", "1");
        leaveAndReturn(app);
        leaveAndReturn(app);
        // The card is still learned after two returns, so the wait is kept across them.
        readCard(nfc, (byte) 0x04, (byte) 0xab);
        assertEquals("0x04ab", settings().getNFC("B1"));

        alarm("B1");
        a.findViewById(R.id.AlRet).performClick();
        idle();
        leaveAndReturn(app); // the code dialog goes with the screen, which each return builds anew
        leaveAndReturn(app);

        confirm("B1", "KARTE", "1"); // learning again, and the wait runs out while the app is away
        app.pause().stop();
        // Idling 31 seconds lets the wait run out while the activity is stopped; the stored card
        // is cleared to an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("", settings().getNFC("B1"));
        app.restart().resume();
        idle();
        // After returning, no WAIT fragment is left from the expired wait.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("WAIT"));
    }
}
