package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;

public class WatchTest extends BmzTest {

    /** Without Play services the data item cannot reach a watch; the switch is stored and used. */
    @Test
    public void wearSecFromRegistrationIsStoredAndForcesAlarmNotify() {
        register("B1", "1", "M1", "");
        startMain();

        confirm("B1", "WEARSEC", "TRUE");
        assertTrue(settings().getWearSec());

        MainActivity a = SettingsTest.openSettings();
        Switch notify = a.findViewById(R.id.sNotify); // event Alarm
        assertTrue(notify.isChecked());
        assertFalse(notify.isEnabled());
        assertEquals(30, settings().getVibduration("Alarm"));
    }
}
