package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UpdateInfoTest extends BmzTest {

    /** The update page's host does not resolve here: the new version code is stored, no dialog. */
    @Test
    public void newVersionIsStoredWithoutDialogWhenServerUnreachable() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        startMain();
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
        put("IP/M1", "IP", "10.0.0.1", "Time", now - 49 * 3600_000L);
        put("IP/M2", "IP", "10.0.0.2", "Time", now - 3600_000L);
        settings().setSelectedBMZ("B2");

        startMain();

        assertTrue(settings().isTempBMZ("B1"));
        assertFalse(settings().isTempBMZ("B2"));
    }
}
