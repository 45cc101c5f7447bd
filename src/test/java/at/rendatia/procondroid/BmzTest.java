package at.rendatia.procondroid;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Helpers for the registration, settings, NFC, watch and update tests. */
public abstract class BmzTest extends AppTest {

    static settings settings() {
        return new settings(RuntimeEnvironment.getApplication());
    }

    static void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        FirebaseDatabase.getInstance().getReference().child(path).setValue(m);
    }

    /** The panel's registration record: BMZID, BMZUSERID, MAC, RST, TELNO, TAG. */
    static void record(String code, String bmz, String user, String mac, String telNo, String tag) {
        put("ANMELDUNG/" + code, "BMZID", bmz, "BMZUSERID", user, "MAC", mac, "RST", "2", "TELNO", telNo, "TAG", tag);
    }

    /**
     * A BMZ registered through the app's own registration (no phone number check). Host: Firebase's
     * init provider (not in this manifest) has set up FirebaseApp at process start.
     */
    static void register(String bmz, String user, String mac, String tag) {
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        record("1" + user, bmz, user, mac, "", tag);
        new BMARegister_Firebase(RuntimeEnvironment.getApplication(), "1" + user);
        idle();
    }

    /** The panel's registration confirmation (type 16) with extra fields. */
    static void confirm(String bmz, String... extra) {
        String[] data = {"ID2", "16", "BMZID", bmz, "IP", "127.0.0.1", "ID1", "1", "text1", "Anmeldung", "text6", "12:00:00 01.12.26"};
        String[] all = new String[data.length + extra.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(extra, 0, all, data.length, extra.length);
        push(all);
    }

    static void alarm(String bmz) {
        message(bmz, "110", "001 002/01", "12:00:00 01.12.26");
    }

}
