// Stand-in for Firebase Realtime Database (not served here), plain and with no behaviour: the app only asks it to
// keep a path synced.
package com.google.firebase.database;

public class DatabaseReference {
    DatabaseReference() {
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference();
    }

    public void keepSynced(boolean keepSynced) {
    }
}
