/*
 * Robolectric tests for checks that run when MainActivity starts. One test sends the update check
 * through a proxy at a closed local port, so the server cannot be reached. It then checks that the
 * version code is stored without a dialog once background work runs. The other test gives each BMZ
 * a last IP time and checks that a BMZ unseen for more than 48 hours becomes temporary again.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateInfoTest extends BmzTest {

    @After
    public void noProxy() {
        // The proxy properties are JVM-wide; clearing them keeps later tests from sending their
        // HTTP requests to the closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The update server is out of reach (a proxy setting points at a closed local port): the new
     * version code is stored, no dialog.
     */
    @Test
    public void newVersionIsStoredWithoutDialogWhenServerUnreachable() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        startMain();
        // The check has not run yet, so the code is still -1 until the background tasks run.
        assertEquals(-1, settings().getVersionCode());

        background.runAll();
        idle();
        assertEquals(50, settings().getVersionCode());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInMarksBmzUnseenFor48HoursTemporary() {
        register("B1", "1", "M1", "");
        register("B2", "2", "M2", "");
        confirm("B1");
        confirm("B2");
        assertFalse(settings().isTempBMZ("B1"));
        long now = System.currentTimeMillis();
        // 49 hours is past the 48-hour limit, while B2's one hour is within it.
        put("IP/M1", "IP", "127.0.0.1", "Time", now - 49 * 3600_000L);
        put("IP/M2", "IP", "127.0.0.2", "Time", now - 3600_000L);
        // B2 is selected, yet B1 is still marked, so the check covers BMZs that are not selected.
        settings().setSelectedBMZ("B2");

        startMain();

        assertTrue(settings().isTempBMZ("B1"));
        assertFalse(settings().isTempBMZ("B2"));
    }
}
