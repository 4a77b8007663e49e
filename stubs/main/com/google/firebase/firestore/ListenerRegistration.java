// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): ListenerRegistration.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; snapshots not yet delivered are dropped. */
    void remove();
}
