// Stand-in for Firebase Auth (a sign-in service, not served here): an account, as FirebaseAuth keeps and signs it in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseUser {
    String uid;
    final String email;
    String password;
    boolean emailVerified;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The user object is the stored account itself, so there is nothing to fetch. */
    public Task<Void> reload() {
        return FirebaseAuth.complete(null, null);
    }

    /** Does not verify the email: a real user would click the link in the mail. Offline it fails, as Firebase's. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.complete(null, FirebaseAuth.online() ? null
                : new FirebaseNetworkException("A network error has occurred."));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        Exception error = !FirebaseAuth.key(credential.email).equals(FirebaseAuth.key(email))
                ? new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The credential is for another user.")
                : !credential.password.equals(password) ? FirebaseAuth.wrongPassword() : null;
        return FirebaseAuth.complete(null, error);
    }

    public Task<Void> updatePassword(String password) {
        if (FirebaseAuth.checkNotEmpty(password).length() < 6) {
            return FirebaseAuth.complete(null, FirebaseAuth.weakPassword());
        }
        this.password = password;
        return FirebaseAuth.complete(null, null);
    }
}
