package at.rendatia.procondroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class SendData2FirebaseDB {

    /**
     * Appends the app version to tString and stores the result as a new entry under POSTS, keyed
     * by the BMZ's MAC or by MAC_imei.
     */
    SendData2FirebaseDB(Context ctx, String MAC, String imei, int num, String tString) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            tString += "App:" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            tString += "App:Fail" + "\r";
            e.printStackTrace();
        }

        String key;
        // An empty imei gives the key MAC alone; otherwise "A1" and "42" give "A1_42".
        if(imei.isEmpty()) {
            key = MAC;
        }
        else key = MAC + "_" +imei;

        // push() creates a new unique child, so every call adds a record instead of replacing the
        // last one.
        mDatabase.child("POSTS").child(key).push().setValue(tString);
    }
}
