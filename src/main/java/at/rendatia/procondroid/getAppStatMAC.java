/*
 * Reads the node APPSTATUS/<mac>/<resourceID> from the Firebase Realtime Database once. It passes
 * the node's APPSTAT child, as a string, to the callback with timestamp 0 and an empty name. The
 * callback fires only when the node exists; a missing node or a cancelled read reports nothing.
 */
package at.rendatia.procondroid;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class getAppStatMAC {
    DatabaseReference ProConRoot;
    private simpleStringInterface finishedCallback;
    private Map<String, Object> data = new HashMap<>();
    private String ACK;

    getAppStatMAC(String mac, int resourceID, simpleStringInterface callbackInterface) {
        ProConRoot = FirebaseDatabase.getInstance().getReference();

        this.finishedCallback = callbackInterface;

        // The resource ID becomes its decimal string for the last path segment; for example, 7
        // becomes "7".
        ProConRoot.child("APPSTATUS").child(mac).child(Integer.toString(resourceID)).addListenerForSingleValueEvent(new ValueEventListener() {

            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        Object item = childSnapshot.getValue();
                        data.put(childSnapshot.getKey(), item);
                    }
                    String tmpAppStat = data.get("APPSTAT").toString();
                    finishedCallback.callback(tmpAppStat, 0L, "");
                }
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
