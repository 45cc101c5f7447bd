/*
 * Starts one Firebase Realtime Database read as soon as it is constructed and hands the snapshot
 * to a new FireBasedataThread, so the data is processed off the callback. The isTestMeldung flag
 * picks the path, either DATA/<BMZID> or TESTMELDUNGEN/<BMZID>/<BMZMsgID>, and the same flag is
 * passed on to the thread.
 */
package at.rendatia.procondroid;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MyFireBaseEventListener implements ValueEventListener {
    private DatabaseReference Data = null;
    private DatabaseReference TestMsg = null;
    private Boolean isTestmeldung = false;
    private Context ctx;
    DatabaseReference ProConRoot= FirebaseDatabase.getInstance().getReference();

    MyFireBaseEventListener(Context ctx_,String BMZID,int BMZMsgID, boolean isTestMeldung_)
    {
        ctx=ctx_;
        isTestmeldung=isTestMeldung_;
        if(!isTestmeldung)
        {
            // getRef() yields the plain location without the ordering, so key ordering is applied
            // again on the next line; BMZMsgID is not used on this branch.
            Data = ProConRoot.child("DATA").child(BMZID).orderByKey().getRef();
            Data.orderByKey().addListenerForSingleValueEvent(this);
        }else
        {
            String MsgId=Integer.toString(BMZMsgID);
            TestMsg=ProConRoot.child("TESTMELDUNGEN").child(BMZID).child(MsgId).getRef();
            TestMsg.addListenerForSingleValueEvent(this);
        }
    }
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A single-value listener fires once, so each instance starts exactly one thread per
        // successful read.
        new FireBasedataThread(ctx, dataSnapshot, isTestmeldung).start();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
