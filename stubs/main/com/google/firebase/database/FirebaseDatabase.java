// Stand-in for Firebase Realtime Database (com.google.firebase.database): FirebaseDatabase.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** One in-memory tree of values shared by the whole process. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Object lock = new Object();
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The node at a slash-separated path ("session/attendee"). */
    public DatabaseReference getReference(String path) {
        // The path's characters are not checked here, unlike the Realtime Database, which rejects
        // '.', '#', '$', '[' and ']'.
        return new DatabaseReference(this, path);
    }

    /** Drops every value. For tests only; not part of the Realtime Database's API. */
    public static void resetForTests() {
        synchronized (INSTANCE.lock) {
            INSTANCE.root.clear();
        }
    }
}
