// Stand-in for Firebase Auth (a sign-in service, not served here): email and password accounts kept in memory,
// per application, answering with the real error codes and exception classes. No mail is really sent.
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Application app;
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = currentApplication();
        // State lives only in this object, so a new Application starts with no accounts and nobody
        // signed in. Firebase itself keeps the signed-in user on disk between launches.
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    /**
     * The stand-in's seeding hook, as the Firebase console adds a user: adds an account, or gives the account
     * with this email the uid, password and verification flag given. Signs nobody in.
     */
    public void addAccount(String uid, String email, String password, boolean emailVerified) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null) accounts.put(key(email), user = new FirebaseUser(uid, email, password));
        user.uid = uid;
        user.password = password;
        user.emailVerified = emailVerified;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** Mails are not sent, so the language they would be written in is not kept. */
    public void setLanguageCode(String languageCode) {
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(password);
        FirebaseUser user = accounts.get(key(checkNotEmpty(email)));
        Exception error = !isEmail(email) ? invalidEmail()
                : user == null ? userNotFound()
                : !user.password.equals(password) ? wrongPassword() : null;
        if (error != null) return complete(null, error);
        currentUser = user;
        return complete(() -> user, null);
    }

    /** Creates the account, email not verified, and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(password);
        Exception error = !isEmail(checkNotEmpty(email)) ? invalidEmail()
                : password.length() < 6 ? weakPassword()
                : accounts.containsKey(key(email)) ? emailInUse() : null;
        if (error != null) return complete(null, error);
        // New uids here are 32 hexadecimal characters from a random UUID, not the shorter ids
        // Firebase assigns.
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(key(email), user);
        currentUser = user;
        return complete(() -> user, null);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        Exception error = !isEmail(checkNotEmpty(email)) ? invalidEmail()
                : !accounts.containsKey(key(email)) ? userNotFound() : null;
        return complete(null, error);
    }

    public void signOut() {
        currentUser = null;
    }

    /** Online while the device has an active network, as for the Firestore replacement. */
    static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) getInstance().app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetwork() != null;
    }

    static <T> Task<T> complete(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String checkNotEmpty(String s) {
        if (TextUtils.isEmpty(s)) throw new IllegalArgumentException("Empty email or password");
        return s;
    }

    static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static Exception invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "Not a valid email address.");
    }

    private static Exception emailInUse() {
        return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "Another account uses this email.");
    }

    private static Exception userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No account has this email.");
    }

    static Exception wrongPassword() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is wrong.");
    }

    static Exception weakPassword() {
        return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "Passwords need 6 characters or more.");
    }
}
