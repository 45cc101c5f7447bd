/*
 * Reads the record under IP/<mac> from the Firebase Realtime Database once. It hands the record's
 * IP value, its Time value and the BMZ name given to the constructor to the callback. Passing the
 * name through lets one callback serve lookups for several BMZs.
 */
package at.rendatia.procondroid;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class getIPfromMAC {
    DatabaseReference ProConRoot;
    private simpleStringInterface finishedCallback;
    private Map<String, Object> data = new HashMap<>();
    private String ACK;
    private String BMZ = "";

    getIPfromMAC(String mac, String BMZ, simpleStringInterface callbackInterface) {
        ProConRoot = FirebaseDatabase.getInstance().getReference();
        this.BMZ = BMZ;
        this.finishedCallback = callbackInterface;

        // An empty MAC makes no query, so the callback is never called.
        if (!mac.isEmpty())
            ProConRoot.child("IP").child(mac).addListenerForSingleValueEvent(new ValueEventListener() {

                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            Object item = childSnapshot.getValue();
                            data.put(childSnapshot.getKey(), item);
                        }
                        String tmpIP = data.get("IP").toString();
                        Long tmpTime = 0L;
                        // The callback runs only when the record has a Time child; a Time that is
                        // not a whole number, such as "abc", is passed on as 0.
                        if (data.containsKey("Time")) {
                            try {
                                tmpTime = Long.parseLong(data.get("Time").toString());
                            } catch (NumberFormatException e) {
                            }
                            finishedCallback.callback(tmpIP, tmpTime, BMZ);
                        }
                    }
                }

                public void onCancelled(DatabaseError databaseError) {
                }
            });
    }

}
