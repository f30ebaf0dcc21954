// Part of the in-memory Firestore replacement (firebase-firestore is not served): where a read is answered from.
package com.google.firebase.firestore;

public enum Source { DEFAULT, SERVER, CACHE }
