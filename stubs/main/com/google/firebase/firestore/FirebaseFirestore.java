// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): FirebaseFirestore.
package com.google.firebase.firestore;

/**
 * One in-memory database shared by the whole process: what one part writes, every other part
 * reads and hears about through its listeners (on the main thread).
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Drops every document and listener. For tests only; not part of Firestore's API. */
    public static void resetForTests() {
        DocumentStore.reset();
    }
}
