// Part of the in-memory Firestore replacement (firebase-firestore is not served): a collection, queried as a whole.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference document(String documentPath) {
        String full = path + "/" + documentPath;
        int slash = full.lastIndexOf('/');
        return new DocumentReference(firestore, full.substring(0, slash), full.substring(slash + 1));
    }
}
