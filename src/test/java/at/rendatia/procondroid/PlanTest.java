/*
 * Robolectric tests for opening a PDF plan from a pane of the Alarm screen. storePlan writes a
 * file named after the plan whose text also holds that name, so the string tapAndRead returns
 * shows which file the app offered. Each test stores a BMZ and panel records in the database,
 * starts MainActivity and waits for the reload. Only then does it tap panes, storing plans in
 * between to see which file the lookup picks.
 */
package at.rendatia.procondroid;

import static at.rendatia.procondroid.ReloadTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Tapping a pane of the Alarm screen opens the BMZ's fire-protection plan. */
public class PlanTest extends AppTest {

    /**
     * Writes into Documents/proconfire/4711 under the public storage folder that storeBMZ sets up.
     * FileOutputStream creates no missing folders, so the 4711 folder must already exist when this
     * runs.
     */
    static void storePlan(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "proconfire/4711");
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The body names the file, so storePlan("PL7.pdf") writes "%PDF PL7.pdf" and a
            // read-back tells one plan from another.
            out.write(("%PDF " + name).getBytes());
        }
    }

    /** Taps the pane and returns the text of the PDF the chooser offers. */
    static String tapAndRead(MainActivity activity, int pane) throws Exception {
        Fragment alarm = activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment");
        // The Alarm fragment holds its panes in child fragments; the first one's view holds the
        // pane ids R.id.first and R.id.second.
        View page = alarm.getChildFragmentManager().getFragments().get(0).getView();
        page.findViewById(pane).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // No started activity means no plan was found; the caller then checks the toast instead.
        if (chooser == null) return null;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(chooser.getFlags() + "", (chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        // The URI must come from the app's own FileProvider, whose authority equals the package
        // name.
        assertEquals(activity.getPackageName(), uri.getAuthority());
        return new String(activity.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void tappingAPaneOpensThePlanOfItsMessage() throws Exception {
        storeBMZ("4711", MAC);
        put("DATA/" + MAC + "/a", "4711", "110", "012/03", "PL7 Lager", "10:00:00");
        put("DATA/" + MAC + "/b", "4711", "110", "013/03", "EG", "10:01:00");
        storePlan("PL7.pdf");
        storePlan("012.pdf");
        MainActivity activity = startMain();
        awaitReload();

        // Both PL7.pdf and 012.pdf exist for this record (text4 "012/03", text5 "PL7 Lager"), and
        // the file named by text5 wins.
        assertEquals("%PDF PL7.pdf", tapAndRead(activity, R.id.first)); // the older alarm, by its plan number
        // The newer record's position 013 has no file, so no chooser starts.
        assertNull(tapAndRead(activity, R.id.second));
        assertEquals("Kein Brandmeldeplan hinterlegt!", ShadowToast.getTextOfLatestToast());

        storePlan("PL9.pdf");
        message("4711", "110", "014/03", "10:02:00 01.02.24", "text5", "PL9"); // a plan number alone
        assertEquals("%PDF PL9.pdf", tapAndRead(activity, R.id.second));
    }

    @Test
    public void planByPositionThenWildcardThenDefault() throws Exception {
        storeBMZ("4711", MAC);
        put("DATA/" + MAC + "/a", "4711", "110", "012/03", "EG", "10:00:00");
        MainActivity activity = startMain();
        awaitReload();

        storePlan("x.pdf");
        // Only x.pdf exists, so the record at 012/03 falls back to it; each later file matches
        // more digits of 012 and takes over: 0XX, then 01X, then the exact 012.
        assertEquals("%PDF x.pdf", tapAndRead(activity, R.id.first));
        storePlan("0XX.pdf");
        assertEquals("%PDF 0XX.pdf", tapAndRead(activity, R.id.first));
        storePlan("01X.pdf");
        assertEquals("%PDF 01X.pdf", tapAndRead(activity, R.id.first));
        storePlan("012.pdf");
        assertEquals("%PDF 012.pdf", tapAndRead(activity, R.id.first));
    }
}
