// Stand-in for the Firebase realtime database, which is not served from Maven Central: a read
// of one location of the in-memory tree. Children always come in key order.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {

    final String[] path;

    Query(String[] path) {
        this.path = path;
    }

    /** Children are always delivered in key order, so this only returns a query on the same place. */
    public Query orderByKey() {
        return new Query(path);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /**
     * Calls the listener once on the main thread with the value found there when the call runs.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(
                new DataSnapshot(key(), DataTree.get(path))));
    }

    String key() {
        return path.length == 0 ? null : path[path.length - 1];
    }
}
