// Stand-in for Firebase Auth (a sign-in service, not served here): the error for an unknown (or disabled) account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
