// Part of the in-memory Firestore replacement (firebase-firestore is not served): a document's data at one moment.
package com.google.firebase.firestore;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot {
    static final Object MISSING = new Object();

    private final String id;
    private final Map<String, Object> data; // a private copy; null when the document does not exist

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType, id);
    }

    // getData and get(String) are for the start data's printout
    public Map<String, Object> getData() {
        return data == null ? null : Mapper.toMap(data);
    }

    public Object get(String field) {
        return data == null ? null : Mapper.toStored(data.get(field));
    }

    // the value a query sees; "__name__" is FieldPath.documentId()
    Object value(String field) {
        if (field.equals("__name__")) return id;
        return data != null && data.containsKey(field) ? data.get(field) : MISSING;
    }

    static boolean same(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
        if (a == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).id.equals(b.get(i).id) || !Objects.equals(a.get(i).data, b.get(i).data)) return false;
        }
        return true;
    }
}
