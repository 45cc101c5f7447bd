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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NfcTest extends BmzTest {

    /** Host: the NFC adapter reads a card with this id. */
    static void readCard(NfcAdapter nfc, byte... id) {
        shadowOf(nfc).dispatchTagDiscovered(Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        idle();
    }

    @Test
    public void learnsCardAfterRegistrationAndResetsWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        shadowOf(nfc).setEnabled(true);
        register("B1", "1", "M1", "");
        MainActivity a = startMain();

        confirm("B1", "KARTE", "1");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("WAIT"));
        readCard(nfc, (byte) 0x04, (byte) 0xab);
        assertEquals("0x04ab", settings().getNFC("B1"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("WAIT"));

        alarm("B1");
        a.findViewById(R.id.AlRet).performClick();
        idle();
        readCard(nfc, (byte) 0x05);
        assertEquals("Karte ist falsch!", ShadowToast.getTextOfLatestToast());
        assertFalse(posts("M1").contains("BMZUserID:1RES:4Filt:0001"));

        a.findViewById(R.id.AlRet).performClick();
        idle();
        readCard(nfc, (byte) 0x04, (byte) 0xab);
        assertTrue(posts("M1").contains("BMZUserID:1RES:4Filt:0001"));
    }
}
