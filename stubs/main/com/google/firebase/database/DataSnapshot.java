// Stand-in for the Firebase Realtime Database client: a node of the tree that was read.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** A missing child holds null. */
    public DataSnapshot child(String path) {
        JsonElement child = value != null && value.isJsonObject() ? value.getAsJsonObject().get(path) : null;
        return new DataSnapshot(child);
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null || value.isJsonNull() ? null : new Gson().fromJson(value, valueType);
    }
}
