package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startsOnAlarmScreenWithDrawerChannelsAndSignIn() {
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment") instanceof MessageViewAdapter);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Alarm", menu.findItem(R.id.Alarm).getTitle().toString());
        assertTrue(menu.findItem(R.id.Meldung).getActionView() instanceof TextView);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (String channel : new String[]{"Alarm", "Störung", "Inspektion", "Sprachausgabe"}) {
            assertNotNull(channel, nm.getNotificationChannel("PCD2_" + channel));
        }
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
