// Stand-in for Firebase Cloud Firestore (com.google.firebase.firestore): SetOptions.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** set() then keeps the document's other fields and merges nested maps. */
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
