package at.rendatia.procondroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host's part shared by the tests: a fresh process, permissions, a push delivery. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The app's AsyncTasks (remote logging, update check) go to the maker's hosts: they are queued
     * here and run only where a test says so.
     */
    final PausedExecutorService background = new PausedExecutorService();

    /** Each test is a new app process: the app's singletons and the database stand-in start empty. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{MessageDBHelper.class, appLocation.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        FirebaseApp.clearInstancesForTest();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Spinners select as Android's do: setSelection(-1) selects nothing and calls back nothing.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void endProcess() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts MainActivity as the launcher does, with the permissions granted. */
    static MainActivity startMain() {
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Reads a node of the database stand-in. */
    static Object db(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return out[0];
    }

    /** The texts posted for a BMZ (key MAC or MAC_tag), without the appended app version. */
    @SuppressWarnings("unchecked")
    static List<String> posts(String key) {
        List<String> out = new ArrayList<>();
        Object node = db("POSTS/" + key);
        if (node != null) {
            for (Object v : ((Map<String, Object>) node).values()) out.add(v.toString().replace("App:5.0", ""));
        }
        return out;
    }

    static MenuItem drawerItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** Chooses an item in the drawer; returns the screen it shows. */
    static Fragment open(MainActivity activity, int item) {
        activity.onNavigationItemSelected(drawerItem(activity, item));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment");
    }

    /** A panel message of type id2 for bmz with the detector text4 at time text6, plus extra pairs. */
    static void message(String bmz, String id2, String text4, String text6, String... extra) {
        List<String> data = new ArrayList<>(List.of("ID2", id2, "BMZID", bmz, "IP", "127.0.0.1",
                "ID1", "0", "MessageID", "7", "text1", "Brand", "text2", "EG", "text3", "Melder",
                "text4", text4, "text5", "Lager", "text6", text6));
        data.addAll(List.of(extra));
        push(data.toArray(new String[0]));
    }

    /** Types text into the shown input dialog and presses its positive button. */
    static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a push message with the given data (key, value, key, value ...) to the app's service. */
    static void push(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.setupService(FCMMessages.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
    }
}
