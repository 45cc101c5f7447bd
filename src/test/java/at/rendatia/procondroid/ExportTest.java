/*
 * Stores two records for one BMZ, switches the pager to its list page and triggers the share item.
 * It then reads the file behind the shared URI through the content resolver. Every field from the
 * fourth on comes back prefixed with an apostrophe. That includes values starting with "=", "-" or
 * "@", which a spreadsheet would otherwise read as formulas.
 */
package at.rendatia.procondroid;

import static at.rendatia.procondroid.ReloadTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** The menu item "Teilen" shares the shown list as a CSV file. */
public class ExportTest extends AppTest {
    @Test
    public void sharesTheShownHistoryAsCsv() throws Exception {
        storeBMZ("4711", MAC);
        put("DATA/" + MAC + "/a", "4711", "110", "012/03", "=A1 Küche", "10:00:00");
        put("DATA/" + MAC + "/b", "4711", "110", "-1/2", "@Lager", "10:01:00");
        MainActivity activity = startMain();
        awaitReload();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The item is hidden while the first pager page is shown.
        assertFalse(menu.findItem(R.id.sharedata).isVisible()); // the Alarm page is no list

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1); // "Verlauf"
        idle();
        assertTrue(menu.findItem(R.id.sharedata).isVisible());
        menu.performIdentifierAction(R.id.sharedata, 0);
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the URI, whose authority is the app's package
        // name.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName(), uri.getAuthority());
        // The newer record is written first, and lines end with the platform separator (%n).
        // Decoding as Cp1252 checks that "ü" is written in that charset.
        assertEquals(String.format("T110;;Gruppe;'-1/2;'@Lager;'10:01:00 01.02.24;'4711;'110%n"
                        + "T110;;Gruppe;'012/03;'=A1 Küche;'10:00:00 01.02.24;'4711;'110%n"),
                new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), "Cp1252"));
    }
}
