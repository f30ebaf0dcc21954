/*
 * Drives the account-creation screen under Robolectric and checks the field errors, the signed-in
 * user, the status text, the latest toast and whether the screen finishes. Each test builds a
 * fresh activity after TestSupport.seed(). The create helper fills all four fields before
 * clicking, so validation sees every value together. TestSupport.idle() then runs the queued
 * asynchronous callbacks before anything is asserted.
 */
package imox.condo.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class EmailPasswordActivityTest {

    private static final String EMAIL = "new@torres.example";

    private EmailPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the helpers look them up.
        activity = Robolectric.buildActivity(EmailPasswordActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * The click comes last because the button reads whatever text the four fields hold at that
     * moment.
     */
    private void create(String email, String confirmEmail, String password, String verifyPassword) {
        field(R.id.field_email).setText(email);
        field(R.id.confirm_field_email).setText(confirmEmail);
        field(R.id.field_password).setText(password);
        field(R.id.field_password_verify).setText(verifyPassword);
        activity.findViewById(R.id.email_create_account_button).performClick();
    }

    /**
     * Gives null when the field has no error, so a test can assert either null or the exact
     * resource string.
     */
    private String error(int id) {
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void showsEveryFieldErrorAtOnce() {
        // A blank email and blank password with mismatched confirmations must produce all four
        // errors at once, not just the first. No user may be created.
        create("", EMAIL, "", "secret1");
        TestSupport.idle();
        assertEquals(activity.getString(R.string.required_label), error(R.id.field_email));
        assertEquals(activity.getString(R.string.different_email), error(R.id.confirm_field_email));
        assertEquals(activity.getString(R.string.required_label), error(R.id.field_password));
        assertEquals(activity.getString(R.string.different_password), error(R.id.field_password_verify));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** The guard creates an account on the phone: the new account is mailed and signed out again. */
    @Test
    public void createsTheAccountMailsTheVerificationAndLeavesSignedOut() {
        TestSupport.signInGuard();
        create(EMAIL, EMAIL, "secret1", "secret1");
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(activity.getString(R.string.signed_out), ((TextView) activity.findViewById(R.id.status)).getText().toString());
        // Checks the raw resource id against verification_email_sent so the toast assertion below
        // refers to that string. The expected toast is that string, one space, then the email.
        assertEquals(2131820916, R.string.verification_email_sent);
        assertEquals(activity.getString(2131820916) + " " + EMAIL, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSendKeepsTheStatusAndShowsTheFailure() {
        // The click happens while the network is still up. Going offline before idling means the
        // queued follow-up steps run with no default network.
        create(EMAIL, EMAIL, "secret1", "secret1");
        // The account is created online (the stand-in decides at the call); the mail is requested offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        TestSupport.idle();
        assertEquals(activity.getString(R.string.fail_verification_email), ShadowToast.getTextOfLatestToast());
        // With the mail refused, the status is formatted from the email and false, and the screen
        // stays open.
        assertEquals(activity.getString(R.string.emailpassword_status_fmt, EMAIL, false),
                ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
