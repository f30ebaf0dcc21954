/*
 * Drives the forgot-password dialog from the login screen. setUp seeds data, builds
 * LoginFirebaseActivity, taps the forgot-password link and finds the fragment by its tag to keep
 * its AlertDialog. send types an address, presses the positive button and idles, so each test can
 * check the toast, the field error or the follow-up dialog.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imox.condo.app.TestSupport;
import imox.condo.app.login.LoginFirebaseActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordDialogTest {

    private LoginFirebaseActivity login;
    private AlertDialog dialog;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        // The tap on the link shows the dialog fragment, and idling lets the fragment transaction
        // complete.
        login.findViewById(R.id.forgot_password_id).performClick();
        TestSupport.idle();
        ForgotPasswordDialog fragment = (ForgotPasswordDialog)
                login.getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog");
        dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
    }

    private EditText send(String email) {
        EditText field = dialog.findViewById(R.id.forgot_email_field);
        field.setText(email);
        // The positive button is pressed directly on the dialog, as a user would tap it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return field;
    }

    @Test
    public void sendsTheResetMailAndCloses() {
        // The leading space is dropped: the toast names the address without it.
        send(" " + TestSupport.GUARD_EMAIL);
        assertEquals(login.getString(R.string.password_reset_sent, TestSupport.GUARD_EMAIL),
                ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A successful send removes the fragment as well as closing its dialog.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog"));
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefusedAndTheDialogStays() {
        // A blank address gets the required error on the field and the dialog stays open.
        EditText field = send("  ");
        assertEquals(login.getString(R.string.required_label), field.getError().toString());
        assertTrue(dialog.isShowing());

        // An unknown address opens a user_not_found error dialog over the form, which stays open,
        // and no toast is shown.
        send("nobody@torres.example");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.user_not_found),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
