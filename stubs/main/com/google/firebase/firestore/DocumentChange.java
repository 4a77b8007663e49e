// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): DocumentChange.
package com.google.firebase.firestore;

public class DocumentChange {
    /**
     * The kinds of change. A class of three constants rather than an enum: the callers' `when`
     * statements name only some kinds, which Kotlin (1.7 and later) rejects for an enum subject.
     */
    public static final class Type {
        public static final Type ADDED = new Type("ADDED");
        public static final Type MODIFIED = new Type("MODIFIED");
        public static final Type REMOVED = new Type("REMOVED");

        private final String name;

        private Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() { return type; }

    /** The document after the change (for REMOVED, as it was last seen). */
    public QueryDocumentSnapshot getDocument() { return document; }
}
