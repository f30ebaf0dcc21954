/*
 * Registers a new email/password account with Firebase Authentication once the form passes its
 * checks: both emails and both passwords must be non-empty and equal. onCreate binds the views and
 * sets the auth language from the stored "default_language" preference. The create button leads to
 * createAccount, and its completion stores the new uid in AppConfig, shows the status and sends a
 * verification email. Once that email is sent, the user is signed out and the screen is left.
 * onStart clears the shared AppConfig user name and profile and shows the current user's status.
 */
package imox.condo.app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.condo.data.AppConfig;

import app.util.AppUtils;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Locale;
import java.util.Objects;

/**
 * Demonstrate Firebase Authentication using a email address & password.
 */
public class EmailPasswordActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Shows either the signed-out text or the user's email and verification flag, formatted
     * through emailpassword_status_fmt.
     */
    private TextView statusView;
    private EditText emailField;
    private EditText passwordField;
    private EditText verifyPasswordField;
    private EditText confirmEmailField;

    private FirebaseAuth auth;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // Only the create-account button has this listener, so any other id falls through. The
        // field text read here is what Firebase receives, while validateFields reads the same
        // fields again on its own.
        if (v.getId() == R.id.email_create_account_button) {
            createAccount(emailField.getText().toString(), passwordField.getText().toString());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_password);

        // Views
        statusView = findViewById(R.id.status);
        emailField = findViewById(R.id.field_email);
        passwordField = findViewById(R.id.field_password);
        verifyPasswordField = findViewById(R.id.field_password_verify);
        confirmEmailField = findViewById(R.id.confirm_field_email);

        // Buttons
        findViewById(R.id.email_create_account_button).setOnClickListener(this);

        auth = FirebaseAuth.getInstance();
        // Throws NullPointerException while the screen is being created if the AppConfig singleton
        // is missing, rather than failing later in onStart.
        Objects.requireNonNull(AppConfig.getInstance());
        SharedPreferences prefs = getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE);
        // With no stored preference, the device locale's language is used. For example, a device
        // set to Spanish with nothing stored gives "es".
        String selectedLanguage = prefs.getString("default_language", Locale.getDefault().getLanguage());
        auth.setLanguageCode(selectedLanguage);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the shared session fields each time the screen becomes visible, so a user name or
        // profile left in AppConfig is not carried into the new account.
        AppConfig.getInstance().userName = null;
        AppConfig.getInstance().profile = null;
        updateStatus(auth.getCurrentUser());
    }


    private void createAccount(String email, String password) {

        // Returns before showProgress, so an invalid form never shows a progress indicator.
        if (!validateFields()) {
            return;
        }

        showProgress();
        // The completion listener is scoped to this activity and is dropped if the activity stops,
        // while the failure listener is not scoped.
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, this::onCreateAccountComplete)
                .addOnFailureListener(this::onCreateAccountFailure);
    }

    /**
     * Runs on success and on failure; failures are reported by onCreateAccountFailure.
     * dismissProgress runs in both cases.
     */
    private void onCreateAccountComplete(Task task) {

        if (task.isSuccessful()) {
            Log.i("CREATEUSERWITHEMAIL", auth.getCurrentUser().getUid());
            Log.i("CREATEUSERWITHEMAIL", auth.getUid());
            FirebaseUser user = auth.getCurrentUser();
            // The new uid becomes the AppConfig user name, the same field that onStart clears.
            AppConfig.getInstance().userName = auth.getCurrentUser().getUid();
            Log.i("userNAME", AppConfig.getInstance().userName);
            updateStatus(user);
            // Switches the auth language to the device locale before the verification email goes
            // out, replacing the stored preference set in onCreate.
            auth.setLanguageCode(Locale.getDefault().getLanguage());
            sendVerificationEmail();
        }
        dismissProgress();
    }

    private void onCreateAccountFailure(Exception e) {
        AppUtils.showAuthError(this, e);
    }

    private void onVerificationEmailSent(FirebaseUser user, Task task) {

        if (task.isSuccessful()) {
            Toast.makeText(EmailPasswordActivity.this,
                    getString(R.string.verification_email_sent) + " " + user.getEmail(),
                    Toast.LENGTH_SHORT).show();
            finishSignedOut();
        } else {
            Toast.makeText(EmailPasswordActivity.this,
                    getString(R.string.fail_verification_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendVerificationEmail() {
        // Throws if no user is signed in. It is only reached after a successful creation, when the
        // current user is the new account.
        FirebaseUser user = Objects.requireNonNull(auth.getCurrentUser());
        user.sendEmailVerification()
                .addOnCompleteListener(this, task -> onVerificationEmailSent(user, task));
    }

    /**
     * Signs the new account out and clears the status text, then leaves through the base back
     * handling. The override above only calls super, so the result is the same.
     */
    private void finishSignedOut() {
        auth.signOut();
        updateStatus(null);
        super.onBackPressed();
    }

    /**
     * Dismissing progress first means every status update, including the one in onStart, hides the
     * indicator.
     */
    private void updateStatus(FirebaseUser user) {
        dismissProgress();
        if (user != null) {
            statusView.setText(getString(R.string.emailpassword_status_fmt,
                    user.getEmail(), user.isEmailVerified()));
        } else {
            statusView.setText(R.string.signed_out);
        }
    }

    /**
     * Checks all four fields without stopping at the first failure, so every error is shown at
     * once and old errors are cleared. For example, an empty email with an empty confirmation
     * passes the match check but fails the required check.
     */
    private boolean validateFields() {
        boolean valid = true;

        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getResources().getString(R.string.required_label));
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (!email.equals(confirmEmailField.getText().toString())) {
            confirmEmailField.setError(getResources().getString(R.string.different_email));
            valid = false;
        } else {
            confirmEmailField.setError(null);
        }

        String password = passwordField.getText().toString();
        String verifyPassword = verifyPasswordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getResources().getString(R.string.required_label));
            valid = false;
        } else {
            passwordField.setError(null);
        }
        if (!password.equals(verifyPassword)) {
            verifyPasswordField.setError(getResources().getString(R.string.different_password));
            valid = false;
        } else {
            verifyPasswordField.setError(null);
        }


        return valid;
    }


}
