package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;

import app.util.AppUtils;
import imox.condo.security.app.R;

/**
 * Asks for the account's email and sends it a password reset mail. The dialog stays open on an
 * empty email or a failed send, which is shown as an auth error.
 */
public class ForgotPasswordDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        EditText emailField = view.findViewById(R.id.forgot_email_field);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.forgot_password_title)
                .setView(view)
                .setPositiveButton(R.string.send_label, null)
                .setNegativeButton(R.string.cancel_label, null)
                .create();
        // Set once shown, so that a refused email leaves the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> sendResetEmail(activity, emailField)));
        return dialog;
    }

    private void sendResetEmail(Activity activity, EditText emailField) {
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.required_label));
            return;
        }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                .addOnSuccessListener(result -> {
                    Toast.makeText(activity, activity.getString(R.string.password_reset_sent, email),
                            Toast.LENGTH_LONG).show();
                    dismiss();
                })
                .addOnFailureListener(e -> AppUtils.showAuthError(activity, e));
    }
}
