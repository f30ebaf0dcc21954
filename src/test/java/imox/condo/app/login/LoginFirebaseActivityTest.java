/*
 * Exercises the login screen: blank input is ignored, each sign-in error shows exactly one dialog,
 * an unverified account is offered a resend, and a successful sign-in closes the screen. The first
 * test follows the hand-off from Main2Activity, which starts the login and is stopped while it
 * runs. On its return, the launcher fills AppConfig and SessionManager and lists passes, and
 * AppConfig.reset later clears them. The helpers fill the two fields and click, read the newest
 * dialog's message, and switch the default network off so that later requests fail.
 */
package imox.condo.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.condo.data.AppConfig;
import app.condo.data.SessionManager;
import app.model.Profile;
import com.google.android.gms.tasks.Task;
import imox.condo.app.Main2Activity;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoginFirebaseActivityTest {

    private LoginFirebaseActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    /**
     * Both fields are set before the click because the login button reads them when clicked.
     */
    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmailField)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassField)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * After any rejected or failed attempt, the button must be back, the progress bar hidden and
     * the screen still open.
     */
    private void assertButtonBack() {
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    /**
     * Marks the default network inactive through the Robolectric connectivity shadow. Each test
     * calls it just before the step that must fail.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    /** The launcher opens the login; signed in, the login closes and the launcher attaches the session. */
    @Test
    public void signInClosesTheScreenAndTheLauncherLoadsTheSession() {
        // The intent the launcher started is reused to build the login, so the login receives
        // exactly what the launcher sent.
        ActivityController<Main2Activity> launcher = Robolectric.buildActivity(Main2Activity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // Pausing and stopping the launcher puts it in the background while the login runs. The
        // restart and resume further down bring it back, which is when it loads the session.
        launcher.pause().stop();
        login = Robolectric.buildActivity(LoginFirebaseActivity.class, next).setup().get();
        signIn(TestSupport.GUARD_EMAIL, TestSupport.GUARD_PASSWORD);
        TestSupport.idle();
        assertTrue(login.isFinishing());

        launcher.restart().resume();
        TestSupport.idle();
        AppConfig config = AppConfig.getInstance();
        // The profile object doubles as the session, the user name is the account id "guard-1",
        // and the condo id is "torres".
        assertEquals("Pedro Guardia", config.profile.getName());
        assertSame(config.profile, config.session);
        assertEquals("guard-1", config.userName);
        assertEquals("torres", config.condoId);
        assertEquals("torres", SessionManager.Companion.getRealEstateId());
        assertEquals("torres", SessionManager.Companion.getCondoId());
        // The current user's Id is the complex id "torres", not the guard's id.
        assertEquals("torres", SessionManager.Companion.getCurrentUser().Id);
        assertEquals("Pedro Guardia", SessionManager.Companion.getUserName());
        assertEquals(TestSupport.GUARD_EMAIL, SessionManager.Companion.getUserEmail());
        // onDataReady ran: the launcher lists the complex's visitor passes.
        RecyclerView passes = launcher.get().findViewById(R.id.securityList);
        // The seeded complex has two visitor passes, so the list adapter must report two items.
        assertEquals(2, passes.getAdapter().getItemCount());

        // reset ends the session: values cleared and the profile listener no longer refills them.
        config.reset(login);
        assertNull(config.activityListener);
        assertNull(config.profile);
        assertNull(config.userName);
        assertNull(SessionManager.Companion.getRealEstateId());
        assertNull(SessionManager.Companion.getCurrentUser());
        // Changing the stored profile after reset proves that no listener is still attached: if
        // one were, profile would be refilled instead of staying null.
        TestSupport.document("profiles/guard-1").update("name", "Pedro G.");
        TestSupport.idle();
        assertNull(config.profile);
    }

    @Test
    public void blankEmailOrPasswordSendsNothing() {
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        // A whitespace-only email, then a whitespace-only password, both count as blank. No
        // request is made and no dialog appears.
        signIn("   ", TestSupport.GUARD_PASSWORD);
        TestSupport.idle();
        assertButtonBack();
        signIn(TestSupport.GUARD_EMAIL, " ");
        TestSupport.idle();
        assertButtonBack();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void authErrorsShowOneDialogWithTheirMessage() {
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        // Each case pairs by index with its message: an unknown user, a wrong password for the
        // guard, then a malformed email.
        String[][] cases = {{"nobody@torres.example", "guard123"}, {TestSupport.GUARD_EMAIL, "wrong1"}, {"no-email", "x"}};
        int[] messages = {R.string.user_not_found, R.string.wrong_password, R.string.invalid_email};
        for (int i = 0; i < cases.length; i++) {
            signIn(cases[i][0], cases[i][1]);
            TestSupport.idle();
            // The shown-dialog count must grow by exactly one per attempt. Dismissing each dialog
            // at the end of the loop keeps latestDialog pointing at the newest one.
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(login.getString(messages[i]), message(latestDialog()));
            assertButtonBack();
            latestDialog().dismiss();
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void unverifiedEmailOffersToSendTheVerificationAgain() {
        FirebaseAuth.getInstance().addAccount("new-1", "new@torres.example", "secret1", false);
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        signIn("new@torres.example", "secret1");
        TestSupport.idle();
        // A correct password for an unverified account must not finish the screen; it shows the
        // not-verified message with a send button.
        AlertDialog dialog = latestDialog();
        assertEquals(login.getString(R.string.email_not_verified_message), message(dialog));
        assertButtonBack();

        // Send asks Auth for the mail; offline, the stand-in refuses it and the failure is shown.
        goOffline();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Pressing send closes the first dialog, and the failure arrives in a new dialog carrying
        // the network error text.
        assertFalse(dialog.isShowing());
        assertEquals("A network error has occurred.", message(latestDialog()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void withTheProfileLoadedTheConnectedFlagIsWrittenBeforeClosing() {
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        signIn(TestSupport.GUARD_EMAIL, TestSupport.GUARD_PASSWORD);
        // The profile is set after the click but before idling, so the sign-in completion finds a
        // loaded profile and writes the connected flag before closing.
        AppConfig.getInstance().profile = new Profile();
        TestSupport.idle();
        // Reads the profile document back after idling to check that connected is true and
        // last_connection was stored.
        Task<DocumentSnapshot> read = TestSupport.document("profiles/guard-1").get();
        TestSupport.idle();
        assertEquals(Boolean.TRUE, read.getResult().get("connected"));
        assertNotNull(read.getResult().get("last_connection"));
        assertTrue(login.isFinishing());

        // A failed write keeps the screen open and shows its error.
        login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        // Offline from the start, the sign-in still reaches the profile write. That write fails
        // with "The device is offline." and the screen stays open.
        goOffline();
        signIn(TestSupport.GUARD_EMAIL, TestSupport.GUARD_PASSWORD);
        AppConfig.getInstance().profile = new Profile();
        TestSupport.idle();
        assertEquals("The device is offline.", message(latestDialog()));
        assertFalse(login.isFinishing());
    }
}
