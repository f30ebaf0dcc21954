// Part of the in-memory Firestore replacement (firebase-firestore is not served): snapshot listener callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
