// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): Query.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.util.CustomClassMapper;

import java.util.ArrayList;
import java.util.List;

/** The documents directly in a collection whose fields equal the given values. */
public class Query {
    final String collectionPath;
    private final List<Object[]> filters;

    Query(String collectionPath, List<Object[]> filters) {
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, CustomClassMapper.serialize(value)});
        return new Query(collectionPath, more);
    }

    /** Snapshots on the main thread: first every match as ADDED, then ADDED/MODIFIED/REMOVED as documents change. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return DocumentStore.listen(collectionPath, filters, listener);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = DocumentStore.query(collectionPath, filters);
        // The change list is empty here, unlike Firestore, where a fetched snapshot lists every
        // document as an ADDED change.
        return Tasks.forResult(new QuerySnapshot(docs, new ArrayList<>()));
    }
}
