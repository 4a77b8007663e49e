// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.util.CustomClassMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty()) throw new IllegalArgumentException("Invalid document reference: " + path);
        }
        if (path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference: " + path);
        }
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, DocumentStore.read(path)));
    }

    /** Replaces the document with the object's properties (or the map's entries). */
    public Task<Void> set(Object data) {
        DocumentStore.write(path, fields(data));
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        if (!options.merge) {
            return set(data);
        }
        synchronized (DocumentStore.LOCK) {
            Map<String, Object> old = DocumentStore.read(path);
            DocumentStore.write(path, merge(old == null ? new LinkedHashMap<>() : old, fields(data)));
        }
        return Tasks.forResult(null);
    }

    /** Sets one field ("a.b" is field b of map a); fails when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Task<Void> update(String field, Object value) {
        synchronized (DocumentStore.LOCK) {
            Map<String, Object> old = DocumentStore.read(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            Map<String, Object> updated = DocumentStore.copy(old);
            Map<String, Object> target = updated;
            // Field paths are not checked here: "a..b" yields an empty key and a trailing dot is
            // dropped by split, unlike Firestore, which rejects empty segments and leading or
            // trailing dots.
            String[] parts = field.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object inner = target.get(parts[i]);
                if (!(inner instanceof Map)) {
                    inner = new LinkedHashMap<String, Object>();
                    target.put(parts[i], inner);
                }
                target = (Map<String, Object>) inner;
            }
            target.put(parts[parts.length - 1], CustomClassMapper.serialize(value));
            DocumentStore.write(path, updated);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object data) {
        Object serialized = CustomClassMapper.serialize(data);
        if (!(serialized instanceof Map)) {
            throw new IllegalArgumentException("a document must be an object or a map");
        }
        return (Map<String, Object>) serialized;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> fresh) {
        Map<String, Object> merged = DocumentStore.copy(old);
        for (Map.Entry<String, Object> e : fresh.entrySet()) {
            Object before = merged.get(e.getKey());
            if (before instanceof Map && e.getValue() instanceof Map) {
                merged.put(e.getKey(), merge((Map<String, Object>) before, (Map<String, Object>) e.getValue()));
            } else {
                merged.put(e.getKey(), e.getValue());
            }
        }
        return merged;
    }
}
