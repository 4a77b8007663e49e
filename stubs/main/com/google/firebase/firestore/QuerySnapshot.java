// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): QuerySnapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/** The documents matching a query, by id, and what changed since the listener's last snapshot. */
public class QuerySnapshot {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> documentChanges;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> documentChanges) {
        this.documents = documents;
        this.documentChanges = documentChanges;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public List<DocumentChange> getDocumentChanges() {
        return documentChanges;
    }
}
