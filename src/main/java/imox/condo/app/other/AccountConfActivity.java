/*
 * Changes the signed-in Firebase user's password after checking three fields on the screen. A
 * button click runs validateInputs, and only if that passes is the user reauthenticated with their
 * email and the typed current password. Only after reauthentication succeeds is updatePassword
 * called with the new password. Every outcome ends in showMessageDialog: failures keep the screen
 * open for another try, while a successful update makes the dialog's close button leave the
 * activity. The three EditText fields are bound in onCreate and must be set before any of this
 * runs.
 */
package imox.condo.app.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Objects;

import com.google.android.gms.tasks.Task;

// Activity that lets the user change the account password
public class AccountConfActivity extends BaseActivity {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText verifyPasswordField;


    public AccountConfActivity() {
    }


    /**
     * getCurrentUser is used without a check, so this path expects a user to be signed in when the
     * button is tapped.
     */
    private void updatePassword() {

        if (!validateInputs()) return;

        // Objects.requireNonNull throws NullPointerException if getEmail() returns null, before any
        // request is made.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Firebase needs a recent sign-in before a password change. Chaining the listeners means
        // updatePassword is only attempted after this reauthentication with the current password
        // succeeds.
        user.reauthenticate(EmailAuthProvider.getCredential(Objects.requireNonNull(user.getEmail()),
                        currentPasswordField.getText().toString()))
                .addOnSuccessListener(aVoid -> onReauthenticated(user, aVoid))
                .addOnFailureListener(this::onUpdateFailed);
    }


    /**
     * When task.isSuccessful() is true, the success text is shown and closing the dialog also leaves the
     * screen. Otherwise the message of task.getException() is shown and the screen stays open for another
     * try.
     */
    private void onPasswordUpdateResult(Task task){
        String message;
        boolean dialogClose= false;
        if (task.isSuccessful()) {
            dialogClose= true;
            message = getResources().getString(R.string.password_change_succed);
        }else{
            dialogClose= false;
            message= task.getException().getMessage();
        }
        showMessageDialog(message, dialogClose);
    }


    /**
     * Reached only on successful reauthentication, and aVoid is not used. The new password is read
     * from the field again at this moment, not when the button was tapped.
     */
    private void onReauthenticated(FirebaseUser user, Void aVoid){
        user.updatePassword(newPasswordField.getText().toString()).addOnCompleteListener(this::onPasswordUpdateResult);
    }

    /**
     * Handles a failed reauthentication, such as a wrong current password, by showing the
     * exception's message and keeping the screen open.
     */
    private void onUpdateFailed(Exception e) {
        showMessageDialog(e.getMessage(), false);
    }


    private void onUpdateButtonClicked(final View view) {
        updatePassword();
    }

    /**
     * Only the success dialog passes true, so super.onBackPressed returns to the previous screen
     * after a completed change; otherwise the dialog just closes.
     */
    private void onDialogClosed(final boolean finishOnClose, final DialogInterface dialog, final int which){
        if(finishOnClose)
            super.onBackPressed();
    }

    /**
     * Making the dialog non-cancellable leaves the close button as the only way out, so
     * onDialogClosed always runs and applies the finish-on-success decision.
     */
    private void showMessageDialog(String message, final boolean finishOnClose) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.account_configuration_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.close_label, (dialog,which)->{onDialogClosed(finishOnClose,dialog,which);})
                .show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: current filled, new filled,
     * verify filled, new differs from current, then new equals verify. Fields that pass have their
     * error cleared. For example, current "a", new "a", verify "a" fails the difference check on
     * the new field, while current "a", new "b", verify "c" marks the verify field with
     * different_password.
     */
    private boolean validateInputs() {
        EditText erroneusField;
        String errorMessage;
        if (TextUtils.isEmpty(currentPasswordField.getText())) {
            erroneusField=currentPasswordField;
            errorMessage = getResources().getString(R.string.required_label);
        }else{
            currentPasswordField.setError(null);
            if (TextUtils.isEmpty(newPasswordField.getText())) {
                erroneusField=newPasswordField;
                errorMessage = getResources().getString(R.string.required_label);
            } else {
                newPasswordField.setError(null);
                if (!TextUtils.isEmpty(verifyPasswordField.getText())) {
                    verifyPasswordField.setError(null);
                    final String currentPassword = currentPasswordField.getText().toString();
                    final String newPassword = newPasswordField.getText().toString();
                    final String verifyPassword = verifyPasswordField.getText().toString();
                    if (newPassword.equals(currentPassword)) {
                        erroneusField=newPasswordField;
                        errorMessage = getResources().getString(R.string.password_shoulbe_diff);
                    } else {
                        newPasswordField.setError(null);
                        if(newPassword.equals(verifyPassword)){
                            verifyPasswordField.setError(null);
                            return true;
                        }else{
                            erroneusField=verifyPasswordField;
                            errorMessage = getResources().getString(R.string.different_password);
                        }
                    }
                }else{
                    erroneusField=verifyPasswordField;
                    errorMessage = getResources().getString(R.string.required_label);
                }
            }
        }

        // Both variables are definitely assigned here, because every branch that does not return
        // true sets them.
        erroneusField.setError(errorMessage);
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_conf);
        setTitle(R.string.account_configuration_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);

        currentPasswordField = findViewById(R.id.current_password);

        newPasswordField = findViewById(R.id.field_password);
        verifyPasswordField = findViewById(R.id.field_password_verify);

        Button btnUpdatePassword = findViewById(R.id.update_password_button);
        btnUpdatePassword.setOnClickListener(view -> onUpdateButtonClicked(view));
        setSupportActionBar(toolbar);
        // requireNonNull fails right away if there is no action bar, so the unchecked call on the
        // next line can rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

}
