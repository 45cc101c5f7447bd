// Stand-in for the Firebase realtime database, which is not served from Maven Central: the
// callback that receives a value read from the in-memory tree.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
