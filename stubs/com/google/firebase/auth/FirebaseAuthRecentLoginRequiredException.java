// Stand-in for Firebase Auth (a sign-in service, not served here): the error for an action that needs a recent
// sign-in (the stand-in never raises it).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String code, String message) {
        super(code, message);
    }
}
