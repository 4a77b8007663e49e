// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): QueryDocumentSnapshot.
package com.google.firebase.firestore;

import java.util.Map;

/** A document a query returned; it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String path, Map<String, Object> data) {
        super(path, data);
    }
}
