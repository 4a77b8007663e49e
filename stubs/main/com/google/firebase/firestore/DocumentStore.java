// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): the documents of this process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Documents by path ("sessions/abc", "sessions/abc/participants/x"), each a map of stored values
 * that is replaced, never changed in place. Every write refreshes the query listeners.
 */
final class DocumentStore {
    static final Object LOCK = new Object();

    private static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private static final List<QueryListener> listeners = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private DocumentStore() {
    }

    static Map<String, Object> read(String path) {
        synchronized (LOCK) {
            return documents.get(path);
        }
    }

    /** Stores the fields (null deletes) and tells the listeners. */
    static void write(String path, Map<String, Object> fields) {
        synchronized (LOCK) {
            if (fields == null) {
                documents.remove(path);
            } else {
                documents.put(path, Collections.unmodifiableMap(fields));
            }
            for (QueryListener l : new ArrayList<>(listeners)) {
                l.refresh();
            }
        }
    }

    /** The documents directly in the collection whose fields equal every filter, by id. */
    static List<QueryDocumentSnapshot> query(String collectionPath, List<Object[]> filters) {
        synchronized (LOCK) {
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            String prefix = collectionPath + "/";
            for (Map.Entry<String, Map<String, Object>> e : documents.subMap(prefix, collectionPath + "0").entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
                boolean matches = true;
                for (Object[] filter : filters) {
                    // A missing field reads as null here, so whereEqualTo(field, null) also
                    // matches documents without the field, unlike Firestore, which matches only
                    // fields stored as null.
                    matches &= valuesEqual(e.getValue().get((String) filter[0]), filter[1]);
                }
                if (matches) {
                    result.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
                }
            }
            return result;
        }
    }

    static ListenerRegistration listen(String collectionPath, List<Object[]> filters, EventListener<QuerySnapshot> listener) {
        synchronized (LOCK) {
            QueryListener l = new QueryListener(collectionPath, filters, listener);
            listeners.add(l);
            l.refresh();
            return l;
        }
    }

    static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    static void reset() {
        synchronized (LOCK) {
            for (QueryListener l : listeners) {
                l.active = false;
            }
            listeners.clear();
            documents.clear();
        }
    }

    static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            copy.put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copy((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        return value;
    }

    private static boolean valuesEqual(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return Objects.equals(stored, wanted);
    }

    /** A query's listener: the first snapshot has every match as ADDED, later ones what changed. */
    private static final class QueryListener implements ListenerRegistration {
        private final String collectionPath;
        private final List<Object[]> filters;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> seen;
        volatile boolean active = true;

        QueryListener(String collectionPath, List<Object[]> filters, EventListener<QuerySnapshot> listener) {
            this.collectionPath = collectionPath;
            this.filters = filters;
            this.listener = listener;
        }

        void refresh() {
            List<QueryDocumentSnapshot> docs = query(collectionPath, filters);
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            List<DocumentChange> changes = new ArrayList<>();
            boolean first = seen == null;
            Map<String, Map<String, Object>> before = first ? Collections.emptyMap() : seen;
            for (QueryDocumentSnapshot doc : docs) {
                String path = collectionPath + "/" + doc.getId();
                Map<String, Object> fields = documents.get(path);
                now.put(path, fields);
                if (!before.containsKey(path)) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                } else if (!before.get(path).equals(fields)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                }
            }
            for (Map.Entry<String, Map<String, Object>> e : before.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(e.getKey(), e.getValue())));
                }
            }
            seen = now;
            if (first || !changes.isEmpty()) {
                QuerySnapshot snapshot = new QuerySnapshot(docs, changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        }

        @Override
        public void remove() {
            synchronized (LOCK) {
                active = false;
                listeners.remove(this);
            }
        }
    }
}
