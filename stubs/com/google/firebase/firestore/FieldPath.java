// Part of the in-memory Firestore replacement (firebase-firestore is not served); only the document id path.
package com.google.firebase.firestore;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath("__name__");
    final String name;

    private FieldPath(String name) {
        this.name = name;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }
}
