// Part of the in-memory Firestore replacement (firebase-firestore is not served): handle of a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
