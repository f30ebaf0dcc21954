// Part of the in-memory Firestore replacement (firebase-firestore is not served): one document and its sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, collection + "/" + id + "/" + collectionPath);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return new CollectionReference(firestore, collection).whereEqualTo(FieldPath.documentId(), id)
                .addSnapshotListener((snapshot, error) -> listener.onEvent(
                        snapshot.isEmpty() ? firestore.read(collection, id) : snapshot.getDocuments().get(0), error));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.answer(firestore.read(collection, id), null);
    }

    public Task<Void> set(Object data) {
        Map<String, Object> fields = Mapper.toMap(data);
        return firestore.write(collection, id, false, old -> fields);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = Mapper.toMap(data);
        // The options are ignored: every given field replaces the stored one in a shallow merge,
        // while Firestore's SetOptions can limit the fields and merges nested maps.
        return firestore.write(collection, id, false, old -> merge(old, fields));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        // A trailing field without a value is dropped here; Firestore throws instead.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = Mapper.toMap(data);
        return firestore.write(collection, id, true, old -> merge(old, fields));
    }

    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> fields) {
        Map<String, Object> result = old == null ? new LinkedHashMap<>() : old;
        result.putAll(fields);
        return result;
    }
}
