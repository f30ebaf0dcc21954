/*
 * Signs a user in with email and password through Firebase Authentication. onCreate resets the
 * AppConfig session fields, keeps the "Users" database node synced and wires the login and
 * forgot-password controls. signIn clears the session again and calls AppConfig.reset before
 * signing in. On success, an unverified email gets a dialog that can resend verification. A
 * verified user finishes at once when AppConfig has no profile; otherwise AppUtils.setConnected
 * runs first and the screen finishes on its success. showProgress swaps the login button for a
 * spinner while a request is pending.
 */
package imox.condo.app.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import callback.ResultCallback;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;

import app.condo.data.AppConfig;

import dialog.ForgotPasswordDialog;

import app.util.AppUtils;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Locale;
import java.util.Objects;

import com.google.android.gms.tasks.Task;

public class LoginFirebaseActivity extends BaseActivity {

    private FirebaseAuth auth;
    private EditText emailField, passwordField;
    private Button loginButton;
    private ProgressBar progressBar;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_firebase);
        auth = FirebaseAuth.getInstance();
        // Firebase sends its auth emails in this language, including the verification email sent
        // from the dialog below.
        auth.setLanguageCode(Locale.getDefault().getLanguage());

        // Keeps the local copy of the "Users" subtree updated for as long as the process runs.
        FirebaseDatabase.getInstance().getReference().child("Users").keepSynced(true);

        emailField = findViewById(R.id.loginEmailField);
        passwordField = findViewById(R.id.loginPassField);
        loginButton = findViewById(R.id.loginBtn);
        TextView forgotPassword = findViewById(R.id.forgot_password_id);
        progressBar = findViewById(R.id.progressBar);


        loginButton.setOnClickListener(this::onLoginClick);


        forgotPassword.setOnClickListener(this::onForgotPasswordClick);

        AppConfig.getInstance().profile = null;
        // role gets the literal text "NULL", not a null reference, while the other three fields
        // become null.
        AppConfig.getInstance().role = "NULL";
        AppConfig.getInstance().condoId = null;
        AppConfig.getInstance().userName = null;


    }

    private void signIn() {

        AppConfig.getInstance().profile = null;
        AppConfig.getInstance().role = "NULL";
        AppConfig.getInstance().condoId = null;
        AppConfig.getInstance().userName = null;
        AppConfig.getInstance().reset(this);
        // Both fields are trimmed, so a password typed as " pass " is sent as "pass".
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        // Hides the spinner that onLoginClick showed and returns with no message and no Firebase
        // call.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showProgress(false);
            return;
        }

        //login in to firebase
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this::onSignInComplete)
                .addOnFailureListener(this::onSignInFailure);
    }

    private void onResendVerificationClick(DialogInterface dialog, int id) {
        sendVerificationEmail();
    }

    private static void onCloseDialogClick(DialogInterface dialog, int id) {

    }

    private void onSignInComplete(Task task) {

        if (task.isSuccessful()) {
            // reload returns a Task that is not awaited, so the check below reads the verification
            // flag the user object holds at that moment.
            auth.getCurrentUser().reload();
            // The uid is stored before the verification check, so it is set even when the
            // unverified dialog is shown.
            AppConfig.getInstance().userName = auth.getCurrentUser().getUid();
            if (!auth.getCurrentUser().isEmailVerified()) {
                showProgress(false);
                // The dialog cannot be cancelled, so the user must pick Send, which resends
                // verification to the signed-in user, or Close.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.email_not_verified)
                        .setMessage(R.string.email_not_verified_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.send_label, this::onResendVerificationClick)
                        .setNegativeButton(R.string.close_label, LoginFirebaseActivity::onCloseDialogClick);
                builder.show();

            } else {

                // signIn sets profile to null before signing in, so this branch finishes at once
                // unless profile was assigned while sign-in was pending.
                if (AppConfig.getInstance().profile == null) {
                    finish();
                } else {
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            AppUtils.showErrorDialog(LoginFirebaseActivity.this, e.getMessage());
                        }

                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                            LoginFirebaseActivity.this.finish();
                        }
                    };
                    // The screen finishes only in onSuccess. On failure an error dialog is shown
                    // and the login screen stays open.
                    AppUtils.setConnected(AppConfig.getInstance().userName, true, callback);
                }
            }
        }

    }

    /**
     * Restores the login button so the user can try again after the error is shown.
     */
    private void onSignInFailure(Exception e) {
        showProgress(false);
        AppUtils.showAuthError(this, e);
    }

    private void onLoginClick(View v) {
        showProgress(true);
        signIn();
    }

    private void onForgotPasswordClick(View v) {
        showForgotPasswordDialog();
    }

    private static void onVerificationEmailComplete(Task task) {
        task.isSuccessful();
    }

    private void onVerificationEmailFailure(Exception e) {
        AppUtils.showAuthError(this, e);
    }

    /**
     * FirebaseAuth.getInstance() is the same default instance held in auth. requireNonNull throws
     * if no user is signed in.
     */
    private void sendVerificationEmail() {
        //send email verification
        Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser())
                .sendEmailVerification()
                .addOnCompleteListener(this, LoginFirebaseActivity::onVerificationEmailComplete)
                .addOnFailureListener(this::onVerificationEmailFailure);
    }

    private void showForgotPasswordDialog() {
        ForgotPasswordDialog newFragment = new ForgotPasswordDialog();
        newFragment.show(getSupportFragmentManager(), "ForgotPasswordDialog");
    }

    /**
     * Passing true hides the login button while the spinner shows, so it cannot be tapped again
     * during sign-in.
     */
    private void showProgress(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

        }
    }


    /**
     * If the activity has a parent, back is forwarded to it and the parent is finished. Either way
     * this activity is not finished: the task goes to the background with the login screen on top.
     */
    @Override
    public void onBackPressed() {
        if (this.getParent() != null) {
            this.getParent().onBackPressed();
            this.getParent().finish();
        }
        this.moveTaskToBack(true);
    }
}
