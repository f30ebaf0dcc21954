/*
 * Tests the password-change screen with the guard signed in. The three fields are validated in
 * order; a valid change is confirmed in a dialog; failures from re-authentication or from the new
 * password are shown while the screen stays open. update fills the current, new and verify fields
 * in FIELDS order, clicks and idles. signsIn signs out and back in with a given password to show
 * which password is currently in effect.
 */
package imox.condo.app.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class AccountConfActivityTest {

    /**
     * The order here matches the field index in the validation cases: 0 current, 1 new, 2 verify.
     */
    private static final int[] FIELDS = {R.id.current_password, R.id.field_password, R.id.field_password_verify};

    private AccountConfActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        TestSupport.signInGuard();
        activity = Robolectric.buildActivity(AccountConfActivity.class).setup().get();
    }

    private void update(String current, String newPassword, String verify) {
        String[] values = {current, newPassword, verify};
        for (int i = 0; i < FIELDS.length; i++) ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        activity.findViewById(R.id.update_password_button).performClick();
        TestSupport.idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Signing out first means the result depends only on the password passed in.
     */
    private static boolean signsIn(String password) {
        FirebaseAuth.getInstance().signOut();
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(TestSupport.GUARD_EMAIL, password);
        TestSupport.idle();
        return task.isSuccessful();
    }

    /** Checks in order; only the first failing field carries an error, and nothing is sent. */
    @Test
    public void validatesInOrderWithTheErrorOnTheFailingField() {
        String required = activity.getString(R.string.required_label);
        // Columns are current, new, verify, the index of the field that must hold the error, and
        // its text. For example, a new password equal to the current one puts
        // password_shoulbe_diff on field 1.
        Object[][] cases = {
                {"", "", "", 0, required},
                {"guard123", "", "", 1, required},
                {"guard123", "newpass1", "", 2, required},
                {"guard123", "guard123", "guard123", 1, activity.getString(R.string.password_shoulbe_diff)},
                {"guard123", "newpass1", "newpass2", 2, activity.getString(R.string.different_password)},
        };
        for (Object[] c : cases) {
            update((String) c[0], (String) c[1], (String) c[2]);
            for (int i = 0; i < FIELDS.length; i++) {
                CharSequence error = ((EditText) activity.findViewById(FIELDS[i])).getError();
                // Every other field must have no error, so only the first failing check marks a
                // field.
                assertEquals(i == (int) c[3] ? c[4] : null, error == null ? null : error.toString());
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
        // After these validation-only attempts, the original password must still sign in, showing
        // that nothing was sent.
        assertTrue(signsIn(TestSupport.GUARD_PASSWORD));
    }

    @Test
    public void changesThePasswordAndLeavesOnClose() {
        update("guard123", "newpass1", "newpass1");
        assertEquals(activity.getString(R.string.password_change_succed), message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        // After the confirmed change, only the new password is needed to sign in.
        assertTrue(signsIn("newpass1"));
    }

    @Test
    public void failuresAreShownAndTheScreenStays() {
        // A wrong current password fails re-authentication. Closing the error dialog leaves the
        // screen open.
        update("wrong99", "newpass1", "newpass1");
        assertEquals("The password is wrong.", message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(activity.isFinishing());

        // Re-authenticated, but the new password is refused.
        update("guard123", "short", "short");
        assertEquals("Passwords need 6 characters or more.", message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(activity.isFinishing());
        // After both failures, the original password still works.
        assertTrue(signsIn(TestSupport.GUARD_PASSWORD));
    }
}
