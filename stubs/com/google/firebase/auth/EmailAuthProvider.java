// Stand-in for Firebase Auth (a sign-in service, not served here): builds email and password credentials.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(FirebaseAuth.checkNotEmpty(email), FirebaseAuth.checkNotEmpty(password));
    }
}
