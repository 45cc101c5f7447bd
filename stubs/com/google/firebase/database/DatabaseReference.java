// Stand-in for the Firebase realtime database, which is not served from Maven Central: a place
// in the in-memory tree that can be written to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(String[] path) {
        super(path);
    }

    /** Accepts one key or a relative path such as "a/b"; empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        List<String> newPath = new ArrayList<>(Arrays.asList(path));
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                DataTree.checkKey(segment);
                newPath.add(segment);
            }
        }
        return new DatabaseReference(newPath.toArray(new String[0]));
    }

    /**
     * Returns a child with a new unique key. Keys are the time in milliseconds and a counter,
     * both fixed width, so a later key always sorts after an earlier one.
     */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /**
     * Stores a String, Boolean, Number (kept as Long, or Double when not whole) or a Map, whose
     * entries become child nodes. Null deletes the value.
     */
    public void setValue(Object value) {
        DataTree.set(path, value);
    }

    public void removeValue() {
        DataTree.set(path, null);
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCount = 0;
        } else {
            pushCount++;
            if (pushCount > 999999) {
                lastPushTime++;
                pushCount = 0;
            }
        }
        return String.format("-%013d%06d", lastPushTime, pushCount);
    }
}
