/*
 * Starts MainActivity as the launcher does and checks its first state. The Alarm screen is the
 * active fragment, and drawer items carry text badges. Notification channels exist, a Firebase
 * user is signed in, and an alarm sound file with content sits in the public alarms folder.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.io.File;

public class MainActivityTest extends AppTest {
    @Test
    public void startsOnAlarmScreenWithDrawerChannelsAndSignIn() {
        MainActivity activity = startMain();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment") instanceof MessageViewAdapter);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Alarm", menu.findItem(R.id.Alarm).getTitle().toString());
        assertTrue(menu.findItem(R.id.Meldung).getActionView() instanceof TextView);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (String channel : new String[]{"Alarm", "Störung", "Inspektion", "Sprachausgabe"}) {
            // Channel ids are the category names prefixed with "PCD2_".
            assertNotNull(channel, nm.getNotificationChannel("PCD2_" + channel));
        }
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        File sound = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "myfeueralarm.mp3");
        // A length above zero checks that content was written, not only that the file exists.
        assertTrue(sound.length() > 0);
    }
}
