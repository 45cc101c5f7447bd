/*
 * Redeems a registration code against the Firebase Realtime Database. The constructor starts a
 * one-shot read of ANMELDUNG/<code>. onDataChange then copies the entry's children into a map,
 * stores the panel's data through settings, sends the messaging token and per-event notify flags,
 * and deletes the entry. The callback reads ctx and RegCode, so both are set before the read
 * starts.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class BMARegister_Firebase implements ValueEventListener {
    DatabaseReference ProConRoot = FirebaseDatabase.getInstance().getReference();

    private String RegCode = "";
    private DatabaseReference Registration = null;
    private Map<String,Object> registrationValues = new HashMap<>();

    private Context ctx;

    /**
     * The read starts here, so creating the object runs the whole registration. onDataChange fires
     * once, with either the entry or a snapshot that does not exist.
     */
    BMARegister_Firebase(Context c,String RegistrationCode){
        this.RegCode = RegistrationCode;

        this.ctx=c;

        Registration=ProConRoot.child("ANMELDUNG").child(RegistrationCode);
        Registration.addListenerForSingleValueEvent(this);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists())
        {
            // Each child of the entry becomes one map entry under its key. BMZID, BMZUSERID, MAC,
            // RST and TELNO are read below, while TAG is optional and falls back to an empty
            // string.
            for (DataSnapshot ds : snapshot.getChildren())
            {
                Object item = ds.getValue();
                registrationValues.put(ds.getKey(), item);
            }

            final String _BMZID = registrationValues.get("BMZID").toString();
            final String bmzUserID = registrationValues.get("BMZUSERID").toString();
            final String MAC = registrationValues.get("MAC").toString();
            final String RST = registrationValues.get("RST").toString();
            final String telNo = registrationValues.get("TELNO").toString();
            final String tag;
            if (registrationValues.containsKey("TAG")){
                tag = registrationValues.get("TAG").toString();
            }
            else {
                tag = "";
            }

            settings setting = new settings(ctx);
            // If the device has no stored phone number yet, it takes the entry's TELNO, so the
            // comparison below then matches for this code.
            if (setting.getMyPhoneNo().isEmpty()){
                setting.setMyPhoneNo(telNo);
            }

            boolean isMyPhone = setting.getMyPhoneNo().equals(telNo);
            // If TELNO is set and differs from the stored number, nothing is stored, no message
            // appears and the entry stays in the database.
            if (telNo.isEmpty() | isMyPhone) {

                if (!setting.BMZExists(_BMZID)) {
                    //Ok BMZID ist neu
                    setting.addBMZID(_BMZID);
                    setting.setBMZUserID(_BMZID, bmzUserID);
                    setting.setRST(_BMZID, RST);
                    setting.setMAC(_BMZID, MAC);
                    setting.setTempBMZ(_BMZID, true);
                    if (!tag.isEmpty()){
                        setting.setIMEI(_BMZID, tag);
                    }

                    // Without a stored token, a fresh one is requested asynchronously; the
                    // callback stores it and sends it again. The sendToken call below runs at once
                    // with whatever token is stored at that moment.
                    if (setting.getToken().isEmpty()) {
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            System.out.println("Houston Token Problem!");
                                            return;
                                        }

                                        // Get new FCM registration token
                                        String token = task.getResult();
                                        setting.setToken(token);
                                        setting.sendToken(_BMZID);
                                    }
                                });
                    }
                    setting.sendToken(_BMZID);

                    // Each event's notify setting is sent as a message such as
                    // BMZUserID:42Stoerung:1, for user id 42 with Störung enabled. The umlaut
                    // spelling is sent as Stoerung.
                    Events events = new Events();
                    for (int ii = 0; ii < events.size(); ii++) {
                        String eventStr = events.Event(ii).equalsIgnoreCase("St\u00f6rung") ? "Stoerung" : events.Event(ii);
                        if (setting.getNotify(events.Event(ii))) {
                            new SendData2FirebaseDB(ctx, setting.getMAC(_BMZID), setting.getIMEI(_BMZID), 1, "BMZUserID:" + setting.getBMZUserID(_BMZID) + eventStr + ":1");
                        } else {
                            new SendData2FirebaseDB(ctx, setting.getMAC(_BMZID), setting.getIMEI(_BMZID), 1, "BMZUserID:" + setting.getBMZUserID(_BMZID) + eventStr + ":0");
                        }
                    }

                    // Deleting the entry makes the code usable only once.
                    this.Registration.removeValue();

                } else {
                    // For a panel already known, only the tag and the token are sent again. Unlike
                    // the new-panel branch, setIMEI is called here even when the tag is empty.
                    Toast.makeText(this.ctx, "Diese Analge ist bereits registriert." + _BMZID, Toast.LENGTH_LONG).show();
                    setting.setIMEI(_BMZID, tag);
                    setting.sendToken(_BMZID);

                    this.Registration.removeValue();
                }
            }
        }
        else{
            Toast.makeText(this.ctx, "Keine Daten f\u00fcr diesen Code hinterlegt: " + this.RegCode, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
