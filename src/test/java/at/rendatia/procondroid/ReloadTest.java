package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;

import androidx.core.content.FileProvider;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Loading messages from the realtime database, and the host helpers of the views' tests (CategoriesTest, PlanTest, ExportTest). */
public class ReloadTest extends AppTest {
    static final String MAC = "001122334455";

    /**
     * Stores and selects a BMZ with the settings calls BMARegister_Firebase makes (user id 2, so its
     * filter is 4), on a device where the app ran before: Documents/proconfire exists and the update
     * info was seen. As on a device, the public folders lie in the external storage and the app's
     * FileProvider is installed when its process starts.
     */
    static void storeBMZ(String id, String mac) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(FileProvider.class);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "proconfire").mkdirs();
        settings s = new settings(RuntimeEnvironment.getApplication());
        s.setVersionCode(Integer.MAX_VALUE);
        s.setSelectedBMZ(id);
        s.addBMZID(id);
        s.setBMZUserID(id, "2");
        s.setRST(id, "3");
        s.setMAC(id, mac);
    }

    /** Puts a panel record at DATA/<mac>/<key> (or any path) of the database stand-in. */
    static void put(String path, String bmz, String id2, String text4, String text5, String time) {
        Map<String, Object> m = new HashMap<>();
        String[] kv = {"ID1", "1", "ID2", id2, "BMZID", bmz, "IP", "127.0.0.1", "MessageID", "7", "text1", "T" + id2,
                "text2", "", "text3", "Gruppe", "text4", text4, "text5", text5, "text6", time + " 01.02.24"};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        FirebaseDatabase.getInstance().getReference().child(path).setValue(m);
    }

    /** Lets the reload threads finish and their broadcasts reach the activity. */
    static void awaitReload() throws InterruptedException {
        for (boolean again = true; again; ) {
            idle();
            again = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof FireBasedataThread) {
                    t.join();
                    again = true;
                }
            }
        }
    }

    /** ID2 (and origin) of each message, as "110 DB,120 DB". */
    static String ids(ObjMessage[] list) {
        StringBuilder sb = new StringBuilder();
        for (ObjMessage m : list) sb.append(sb.length() > 0 ? "," : "").append(m.getID2()).append(" ").append(m.getOrigin());
        return sb.toString();
    }

    static String ids(ListAdapter adapter) {
        ObjMessage[] list = new ObjMessage[adapter.getCount()];
        for (int i = 0; i < list.length; i++) list[i] = (ObjMessage) adapter.getItem(i);
        return ids(list);
    }

    @Test
    public void signInStoresRecordsWithOriginDbAndHidesSync() throws Exception {
        storeBMZ("4711", MAC);
        put("DATA/" + MAC + "/a", "4711", "110", "012/03", "EG", "10:00:00");
        put("DATA/" + MAC + "/b", "4711", "120", "013/01", "OG", "10:05:00");
        put("DATA/" + MAC + "/c", "4711", "11", "", "", "10:06:00"); // a global command: skipped
        put("TESTMELDUNGEN/" + MAC + "/4", "4711", "5", "014/01", "KG", "10:07:00");
        MainActivity activity;
        synchronized (MessageDBHelper.class) { // holds the reload before it stores its first record
            activity = startMain();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.Sync).getVisibility());
        }
        awaitReload();

        assertEquals(View.GONE, activity.findViewById(R.id.Sync).getVisibility());
        ObjMessage[] stored = MessageDBHelper.getInstance(activity).getMessages("4711", 6, 0);
        assertEquals("5 DB,120 DB,110 DB", ids(stored));
        assertEquals("3", stored[2].getID1());
    }

    @Test
    public void restartRequestAndConnectionSwitchReload() throws Exception {
        storeBMZ("4711", MAC);
        MainActivity activity = startMain();
        awaitReload(); // nothing stored in DATA: the bar hides all the same
        View sync = activity.findViewById(R.id.Sync);
        assertEquals(View.GONE, sync.getVisibility());
        MessageDBHelper db = MessageDBHelper.getInstance(activity);

        put("DATA/" + MAC + "/a", "4711", "110", "012/03", "EG", "10:00:00");
        push("ID2", "301", "BMZID", "4711", "IP", "127.0.0.1");
        awaitReload();
        assertEquals("110 DB", ids(db.getMessages("4711", 6, 0)));
        assertEquals(View.GONE, sync.getVisibility());

        put("DATA/" + MAC + "/b", "4711", "120", "013/01", "OG", "10:05:00");
        open(activity, R.id.Einstellungen);
        View connection = activity.findViewById(R.id.BMZConnect);
        connection.performClick(); // off: all messages deleted
        assertEquals(0, db.MessagesCount("4711"));
        connection.performClick(); // on: reloaded
        awaitReload();
        assertEquals("120 DB,110 DB", ids(db.getMessages("4711", 6, 0)));
    }
}
