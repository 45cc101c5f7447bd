/*
 * Seeds data records for one or two BMZs, starts MainActivity and reads back what each drawer
 * screen and its badge show. screen() opens a drawer entry, or takes the screen already shown, and
 * flattens that fragment's child pages into one string: the class name, then for each page either
 * the history list's ids or the header texts of its two panes. Records must be stored before
 * startMain. awaitReload must follow both the start and every BMZ switch, so screens are read only
 * after loading has finished.
 */
package at.rendatia.procondroid;

import static at.rendatia.procondroid.ReloadTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The drawer's category screens, their badges and the BMZ chooser. */
public class CategoriesTest extends AppTest {

    /** The pages of the shown screen: a MessageView's two panes, or a HistoryView's list. */
    static String screen(MainActivity activity, int drawerId) {
        // A drawerId of 0 reads the current screen without navigating; the tests use it for the
        // start screen and for the screen left in place after the spinner change.
        Fragment shown = drawerId != 0 ? open(activity, drawerId)
                : activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment");
        StringBuilder sb = new StringBuilder(shown.getClass().getSimpleName());
        // Pages come in the child fragment manager's order, so each expected string lists the pane
        // page before the list page, as the pager holds them.
        for (Fragment page : shown.getChildFragmentManager().getFragments()) {
            if (page instanceof HistoryView) {
                sb.append(" | ").append(ids(((HistoryView) page).getListAdapter()));
            } else {
                // Any page that is not a HistoryView is read as two panes, R.id.first and
                // R.id.second.
                sb.append(" | ").append(pane(page.getView(), R.id.first)).append(" / ").append(pane(page.getView(), R.id.second));
            }
        }
        return sb.toString();
    }

    static CharSequence pane(View page, int id) {
        // The header is looked up inside the pane container rather than the whole page, because
        // both panes hold a view with the same alarm_header id.
        return ((TextView) page.findViewById(id).findViewById(R.id.alarm_header)).getText();
    }

    static CharSequence badge(MainActivity activity, int drawerId) {
        // The drawer item's action view carries the count as text; it is empty when nothing is
        // counted.
        return ((TextView) drawerItem(activity, drawerId).getActionView()).getText();
    }

    @Test
    public void drawerShowsEachCategoryWithActiveBadges() throws Exception {
        storeBMZ("4711", MAC);
        // Nine records: two alarms (110), one 120, two type-4 records for the same detector
        // 015/01, then 150, 5, 6 and 220, each a minute apart.
        String[][] records = {{"110", "012/01", "10:00:00"}, {"110", "013/01", "10:01:00"}, {"120", "014/01", "10:02:00"},
                {"4", "015/01", "10:03:00"}, {"4", "015/01", "10:04:00"}, {"150", "016/01", "10:05:00"},
                {"5", "017/01", "10:06:00"}, {"6", "018/01", "10:07:00"}, {"220", "019/01", "10:08:00"}};
        for (String[] r : records) put("DATA/" + MAC + "/" + r[2].replace(':', '-'), "4711", r[0], r[1], "EG", r[2]);
        // With Meldung notifications off, its badge comes out empty, which gives the trailing
        // space after "2 1 1 1" below. Its screen still lists the type-5 record.
        new settings(RuntimeEnvironment.getApplication()).setNotify("Meldung", false);
        MainActivity activity = startMain();
        awaitReload();

        assertEquals("MessageViewAdapter | T110  Gruppe 012/01 / T110  Gruppe 013/01 | 110 DB,110 DB", screen(activity, 0));
        // Alarm counts both 110 records. Abschaltung counts 1, not 2, because the 10:04 record for
        // 015/01 replaces the 10:03 one.
        assertEquals("2 1 1 1 ", "" + badge(activity, R.id.Alarm) + " " + badge(activity, R.id.Stoerung) + " "
                + badge(activity, R.id.Abschaltung) + " " + badge(activity, R.id.Steuerung) + " " + badge(activity, R.id.Meldung));
        assertEquals("", badge(activity, R.id.Inspektion).toString()); // inspections are never active
        assertEquals("MessageViewAdapter_2 | 120 DB | 120 DB", screen(activity, R.id.Stoerung));
        assertEquals("MessageViewAdapter_2 | 4 DB | 4 DB,4 DB", screen(activity, R.id.Abschaltung)); // the earlier one ended
        assertEquals("MessageViewAdapter_2 | 150 DB | 150 DB", screen(activity, R.id.Steuerung));
        assertEquals("MessageViewAdapter_2 | 5 DB | 5 DB", screen(activity, R.id.Meldung));
        // Inspektion shows only a list page, with no pane page.
        assertEquals("MessageViewAdapter_2 | 6 DB", screen(activity, R.id.Inspektion));
        String log = screen(activity, R.id.Log);
        // Only the Log's first page is checked exactly; the 220 record, shown on no category
        // screen, only has to appear somewhere.
        assertTrue(log, log.startsWith("MessageViewAdapter_2 | 5 DB,150 DB,4 DB,120 DB,110 DB,110 DB | ") && log.contains("220 DB"));
        assertEquals("MessageViewAdapter | T110  Gruppe 012/01 / T110  Gruppe 013/01 | 110 DB,110 DB", screen(activity, R.id.Alarm));
    }

    @Test
    public void choosingAnotherBmzShowsItsMessages() throws Exception {
        storeBMZ("4712", "665544332211");
        // 4711 is stored last, and the first Störung screen shows its single record.
        storeBMZ("4711", MAC);
        put("DATA/" + MAC + "/a", "4711", "120", "012/01", "EG", "10:00:00");
        put("DATA/665544332211/a", "4712", "120", "013/01", "EG", "10:01:00");
        put("DATA/665544332211/b", "4712", "120", "014/01", "EG", "10:02:00");
        MainActivity activity = startMain();
        awaitReload();
        assertEquals("MessageViewAdapter_2 | 120 DB | 120 DB", screen(activity, R.id.Stoerung));

        Spinner spinner = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.BMZSpinner);
        // The index comes from the settings' BMZ order, not from the order of storeBMZ calls. With
        // real spinner selection, setSelection fires the selection listener.
        List<String> bmz = java.util.Arrays.asList(new settings(activity).getBMZID());
        spinner.setSelection(bmz.indexOf("4712"));
        awaitReload();

        // After the switch the Störung screen stays shown and lists 4712's two records. The badge
        // and the toolbar title follow the new BMZ.
        assertEquals("MessageViewAdapter_2 | 120 DB,120 DB | 120 DB,120 DB", screen(activity, 0));
        assertEquals("2", badge(activity, R.id.Stoerung).toString());
        assertEquals("4712", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
