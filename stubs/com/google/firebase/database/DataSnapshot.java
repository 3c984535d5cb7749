// Replacement for the Firebase Realtime Database client's DataSnapshot (a server that can't be had here): the value
// read at a path, as strings, numbers, booleans and maps; null when nothing is stored there.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
