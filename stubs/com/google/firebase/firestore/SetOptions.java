// Part of the in-memory Firestore replacement (firebase-firestore is not served): merge() merges top-level fields.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {}

    public static SetOptions merge() {
        return MERGE;
    }
}
