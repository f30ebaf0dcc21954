package callback;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Told once when a write ends: onSuccess after it is stored, onFailure with the error otherwise.
 */
public interface ResultCallback {
    void onSuccess(DocumentSnapshot documentSnapshot);

    void onFailure(Exception e);
}
