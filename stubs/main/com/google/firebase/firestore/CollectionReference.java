// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): CollectionReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, new ArrayList<>());
        // Empty segments pass this check ("a//b" splits into three), unlike Firestore, which
        // rejects any path containing "//".
        if (path.isEmpty() || path.split("/", -1).length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference: " + path);
        }
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collectionPath + "/" + documentPath);
    }

    /** A new document with a generated id. */
    public DocumentReference document() {
        return document(DocumentStore.autoId());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }
}
