// Stand-in for Firebase Realtime Database (com.google.firebase.database): DatabaseReference.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.util.CustomClassMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> keys = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
    }

    public String getKey() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    /** Replaces the whole node with the value (an object is stored as a map of its properties; null deletes). */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("cannot replace the root");
        }
        Object stored = CustomClassMapper.serialize(value);
        synchronized (database.lock) {
            Map<String, Object> node = database.root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            // Only null deletes here, so an empty map is kept and reads back as existing, unlike
            // the Realtime Database, which drops nodes without children.
            if (stored == null) {
                node.remove(getKey());
            } else {
                node.put(getKey(), stored);
            }
        }
        return Tasks.forResult(null);
    }

    /** The node as it is now. */
    @SuppressWarnings("unchecked")
    public Task<DataSnapshot> get() {
        synchronized (database.lock) {
            Object node = database.root;
            for (String key : keys) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
            return Tasks.forResult(new DataSnapshot(getKey(), copy(node)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
