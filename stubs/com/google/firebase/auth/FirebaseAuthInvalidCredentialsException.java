// Stand-in for Firebase Auth (a sign-in service, not served here): the error for a wrong password or a malformed email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
