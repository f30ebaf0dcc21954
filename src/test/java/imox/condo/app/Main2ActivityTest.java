/*
 * Tests the launcher Main2Activity; each test starts from TestSupport.seed(). It checks the
 * redirect to login on each start without a verified account, loading and pull-to-refresh of the
 * pass list, and the static counts of new tickets behind the IncidentsActivity badges. It also
 * checks where each toolbar menu item navigates and how a barcode scan result is handled.
 * getNextStartedActivity consumes the intent it returns, so each check sees only what was started
 * since the previous one.
 */
package imox.condo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.condo.data.AppConfig;
import imox.condo.app.contacts.ContactsActivity;
import imox.condo.app.incident.IncidentsActivity;
import imox.condo.app.login.EmailPasswordActivity;
import imox.condo.app.login.LoginFirebaseActivity;
import imox.condo.app.other.AboutActivity;
import imox.condo.app.other.AccountConfActivity;
import imox.condo.app.other.HelpActivity;
import imox.condo.app.other.PrivacyPolicyActivity;
import imox.condo.app.other.SettingsActivity;
import imox.condo.app.security.LogActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    /** Each start asks for a login while nobody, or an unverified account, is signed in. */
    @Test
    public void opensLoginOnEachStartWithoutAVerifiedAccount() {
        // setup() runs create, start and resume. With nobody signed in, the first start already
        // launches the login screen.
        ActivityController<Main2Activity> launcher = Robolectric.buildActivity(Main2Activity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(LoginFirebaseActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.signInGuard();
        // Stopping and restarting runs onStart again, now with the guard signed in, so no activity
        // is started and the call returns null.
        launcher.pause().stop().restart().resume();
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());

        // The last argument marks the account unverified; signing in makes it the current user,
        // yet the launcher still sends it to login.
        FirebaseAuth.getInstance().addAccount("new-1", "new@torres.example", "secret1", false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@torres.example", "secret1");
        TestSupport.idle();
        launcher.pause().stop().restart().resume();
        next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(LoginFirebaseActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.signInGuard();
        // Signing the guard in and then out leaves nobody signed in, which again leads to login.
        FirebaseAuth.getInstance().signOut();
        launcher.pause().stop().restart().resume();
        assertEquals(LoginFirebaseActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheSeededVisitorPassesForASignedInGuard() {
        TestSupport.signInGuard();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = main.findViewById(R.id.securityList);
        // The guard's real estate has two passes in the seed data.
        assertEquals(2, list.getAdapter().getItemCount());
        String texts = TestSupport.texts(list).toString();
        assertTrue(texts, texts.contains("Marta Lopez"));
    }

    @Test
    public void pullToRefreshReloadsAndShowsTheEmptyMessageWithoutPasses() throws Exception {
        Main2Activity main = TestSupport.startSession();
        RecyclerView list = main.findViewById(R.id.securityList);
        View empty = main.findViewById(R.id.emptytId);
        assertEquals(View.GONE, empty.getVisibility());
        // Both passes are moved to another real estate, but the list keeps showing two until a
        // reload, because it does not follow document changes.
        TestSupport.document("security/pass-1").update("real_estate_id", "elsewhere");
        TestSupport.document("security/pass-2").update("real_estate_id", "elsewhere");
        TestSupport.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        // Starts the spinner and calls the refresh listener directly, as a finished pull would.
        TestSupport.pullToRefresh(refresh);
        TestSupport.idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The reload must turn the spinner off again once the empty result arrives.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void countsNewTicketsOfTheRealEstateForTheIncidentBadges() {
        // Neither this ticket from another real estate nor the leak ticket below may add to the
        // counts.
        TestSupport.document("Tickets/other-1").set(Map.of("ticket_type", "INC", "real_estate_id", "elsewhere"));
        // a type that the Incidents tab does not list
        TestSupport.document("Tickets/leak-1").set(Map.of("ticket_type", "INC", "real_estate_id", "torres",
                "incident_type_name", "Fuga de agua"));
        TestSupport.startSession();
        // Both counts are 1 although two more INC tickets were added. They come from the seeded
        // inc-1 and res-1 tickets, because moving those two to status 1 below drops both counts to
        // 0. The counts are static on Main2Activity, so IncidentsActivity reads what the last
        // session start computed.
        assertEquals(1, Main2Activity.getIncidentCount());
        assertEquals(1, Main2Activity.getReservationCount());
        IncidentsActivity incidents = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        assertEquals("1", badge(incidents, R.id.badge_id));
        assertEquals("1", badge(incidents, R.id.badge_reserv_id));

        // Tickets taken in hand are no longer new: the next start of the main screen counts none.
        TestSupport.document("Tickets/inc-1").update("status", 1);
        TestSupport.document("Tickets/res-1").update("status", 1);
        // Resetting AppConfig makes the next startSession fill the session again, as a fresh app
        // start does, so the counts are recomputed.
        AppConfig.getInstance().reset(incidents);
        TestSupport.startSession();
        assertEquals(0, Main2Activity.getIncidentCount());
        assertEquals(0, Main2Activity.getReservationCount());
        incidents = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        // A count of zero hides the badge instead of showing "0".
        assertEquals("hidden", badge(incidents, R.id.badge_id));
        assertEquals("hidden", badge(incidents, R.id.badge_reserv_id));
    }

    /**
     * Folds visibility and text into one string, so one assertion checks both.
     */
    private static String badge(IncidentsActivity incidents, int id) {
        TextView badge = incidents.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
    }

    @Test
    public void menuOpensEveryScreen() {
        Main2Activity main = TestSupport.startSession();
        Menu menu = ((Toolbar) main.findViewById(R.id.back_toolbar)).getMenu();
        // Each pair holds a toolbar menu item id and the activity class that item must start.
        Object[][] screens = {{R.id.action_incidents, IncidentsActivity.class}, {R.id.action_log, LogActivity.class},
                {R.id.action_contacts, ContactsActivity.class}, {R.id.action_settings, SettingsActivity.class},
                {R.id.action_privacy, PrivacyPolicyActivity.class}, {R.id.action_help, HelpActivity.class},
                {R.id.action_about, AboutActivity.class}, {R.id.action_account, AccountConfActivity.class},
                {R.id.action_terms, ViewTermsActivity.class}, {R.id.action_new_account, EmailPasswordActivity.class}};
        for (Object[] screen : screens) {
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(menu.performIdentifierAction((Integer) screen[0], 0));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            // The terms item opens term 1.
            if (screen[1] == ViewTermsActivity.class) assertEquals(1, started.getIntExtra("term_id", 0));
        }
    }

    @Test
    public void scannerOpensThePortraitCaptureAndShowsTheScannedText() {
        Main2Activity main = TestSupport.startSession();
        Menu menu = ((Toolbar) main.findViewById(R.id.back_toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_scan, 0));
        // The scanner is started for a result with IntentIntegrator's request code, so its answer
        // comes back through onActivityResult.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // A cancelled scan shows no dialog.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        // A successful scan carries its text in the ZXing result extra, and the dialog shows
        // exactly that text.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "PASS-4711"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("PASS-4711", message.getText().toString());
    }
}
