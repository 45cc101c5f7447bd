// Stand-in for the Firebase realtime database, which is not served from Maven Central: the error
// type of ValueEventListener.onCancelled. The in-memory tree never fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
