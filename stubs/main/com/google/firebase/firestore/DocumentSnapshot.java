// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): DocumentSnapshot.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.util.CustomClassMapper;

import java.util.Map;

/** A document's fields as read; a missing document has no fields. */
public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields (stored values: String, Boolean, Long, Double, Timestamp, Map, List); null when missing. */
    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : DocumentStore.copy(data);
    }

    @Nullable
    public Object get(String field) {
        // The field name is looked up literally, so "a.b" is not field b of map a, unlike
        // Firestore, which reads dotted field paths.
        return data == null ? null : DocumentStore.copyValue(data.get(field));
    }

    @Nullable
    public String getString(String field) {
        return (String) get(field);
    }

    @Nullable
    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /** The document as an object of this class; null when the document is missing. */
    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.convertToCustomClass(DocumentStore.copy(data), valueType);
    }
}
