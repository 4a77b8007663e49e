// Stand-in for Firebase Realtime Database (com.google.firebase.database): DataSnapshot.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.util.CustomClassMapper;

/** A node as read: a Map for an object, else a String, Boolean, Long or Double; null when absent. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public boolean exists() { return value != null; }

    @Nullable
    public Object getValue() { return value; }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(value, valueType);
    }
}
