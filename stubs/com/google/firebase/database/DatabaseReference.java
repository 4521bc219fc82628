/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
 * FirebaseDatabase, which does the reading, writing and listening.
 */
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushId;

    final String path;
    private final FirebaseDatabase database;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        DataSnapshot.checkPath(pathString);
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        }
        // Ten characters from a microsecond counter, whereas Firebase's push keys are twenty, with
        // random characters after the timestamp.
        char[] key = new char[10];
        for (int i = key.length - 1; i >= 0; i--, id /= PUSH_CHARS.length()) {
            key[i] = PUSH_CHARS.charAt((int) (id % PUSH_CHARS.length()));
        }
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(this, null, listener, false);
        return listener;
    }

    /**
     * Removes the listener from every path, not only from this location as Firebase does.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(listener);
    }
}
