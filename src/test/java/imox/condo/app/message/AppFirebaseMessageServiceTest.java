/*
 * Feeds hand-built RemoteMessage objects straight into the push service and checks what it posts
 * and what it starts. The messages take three shapes: data with a numeric title type and a body,
 * data with no title (treated as an emergency), and notification payloads under the gcm.n keys.
 * Each test reads the notification manager's posted list and the application's started activities.
 * Further tests cover the settings box that silences all three shapes, and a new token being
 * stored under the signed-in guard's device.
 */
package imox.condo.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.util.List;

import imox.condo.app.DialogActivity;
import imox.condo.app.TestSupport;
import imox.condo.app.incident.IncidentsActivity;
import imox.condo.app.other.NotificationsActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessageServiceTest {

    private Application app;
    private AppFirebaseMessageService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; the tests then call its callbacks directly instead
        // of going through messaging delivery.
        service = Robolectric.buildService(AppFirebaseMessageService.class).create().get();
    }

    /**
     * Takes alternating keys and values, so message("title", "5", "body", "Tower A") yields a
     * bundle with two entries. An odd count makes the last key read past the array and throw.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The one posted notification: its title, its text, and the activity its tap opens. */
    private String[] only() {
        List<Notification> all = posted();
        assertEquals(1, all.size());
        ShadowNotification shadow = shadowOf(all.get(0));
        // The tap target is taken from the intent saved inside the notification's PendingIntent.
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        return new String[]{String.valueOf(shadow.getContentTitle()), String.valueOf(shadow.getContentText()),
                tap.getComponent().getClassName()};
    }

    @Test
    public void typedDataMessagePostsTheTypeTitleAndOpensIncidents() {
        // Each row is type, title resource, text resource. For example, title "5" with body "Tower
        // A" must post push_incident as the title and "Tower A " followed by message_incident as
        // the text.
        int[][] types = {{1, R.string.push_notification, R.string.message_new_notification},
                {3, R.string.push_join, R.string.message_join}, {4, R.string.push_comment, R.string.message_comment},
                {5, R.string.push_incident, R.string.message_incident},
                {6, R.string.push_participate, R.string.message_participate},
                {7, R.string.push_follow_request, R.string.message_follow_request},
                {8, R.string.push_join_request, R.string.message_join_request},
                {9, R.string.push_following, R.string.message_following},
                {12, R.string.push_joining, R.string.message_joining},
                {13, R.string.push_new_event, R.string.message_new_event}};
        for (int[] type : types) {
            service.onMessageReceived(message("title", String.valueOf(type[0]), "body", "Tower A"));
            String[] shown = only();
            assertEquals("type " + type[0], app.getString(type[1]), shown[0]);
            assertEquals("type " + type[0], "Tower A " + app.getString(type[2]), shown[1]);
            assertEquals(IncidentsActivity.class.getName(), shown[2]);
        }
        // Typed messages only post notifications; none of them starts an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nonNumericOrUnknownTypePostsTheBodyWithAnEmptyTitle() {
        // "visit" is not a number and "2" is a number with no mapping. Both give an empty title
        // and the body followed by a single space.
        for (String type : new String[]{"visit", "2"}) {
            service.onMessageReceived(message("title", type, "body", "Tower A"));
            String[] shown = only();
            assertEquals("", shown[0]);
            assertEquals("Tower A ", shown[1]);
        }
    }

    @Test
    public void dataMessageWithoutTitleIsAnEmergency() {
        // With no title key, the service starts DialogActivity at once with both names and the
        // emergency title, and saves the names in the default shared preferences. It also posts a
        // notification whose tap opens DialogActivity.
        service.onMessageReceived(message("condoName", "Tower A 101", "profileName", "Ana Perez"));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Tower A 101", dialog.getStringExtra("condoName"));
        assertEquals("Ana Perez", dialog.getStringExtra("profileName"));
        assertEquals(app.getString(R.string.emergency), dialog.getStringExtra("title"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Tower A 101", prefs.getString("condoName", null));
        assertEquals("Ana Perez", prefs.getString("profileName", null));
        String[] shown = only();
        assertEquals(app.getString(R.string.emergency), shown[0]);
        assertEquals("Tower A 101", shown[1]);
        assertEquals(DialogActivity.class.getName(), shown[2]);
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals("Ana Perez", tap.getStringExtra("profileName"));

        // The next emergency's tap carries its own names.
        service.onMessageReceived(message("condoName", "Tower B 202", "profileName", "Jorge Diaz"));
        // The single notification's tap must now carry the second sender's name, so the earlier
        // pending intent's extras must not be reused.
        tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals("Jorge Diaz", tap.getStringExtra("profileName"));
    }

    @Test
    public void notificationPayloadPostsItsOwnTitleAndBody() {
        // The gcm.n keys are how RemoteMessage reads a notification payload from a bundle; its
        // title and body are posted exactly as given.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Gate", "gcm.n.body", "Closed at 22:00"));
        String[] shown = only();
        assertEquals("Gate", shown[0]);
        assertEquals("Closed at 22:00", shown[1]);
        assertEquals(IncidentsActivity.class.getName(), shown[2]);
    }

    @Test
    public void typedDataWithoutBodyIsSkippedButThePayloadIsShown() {
        // Type 5 with no body skips the typed branch, but the notification payload in the same
        // message is still posted as the only notification.
        service.onMessageReceived(message("title", "5", "gcm.n.e", "1", "gcm.n.title", "Gate", "gcm.n.body", "Closed"));
        assertEquals("Gate", only()[0]);
    }

    @Test
    public void switchedOffInSettingsNothingIsPostedOrStarted() {
        TestSupport.signInGuard();
        // The box starts checked, and the click switches notifications off. Clearing the started
        // activities afterwards leaves only what the service itself starts for the null check
        // below.
        NotificationsActivity settings = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        CheckBox box = settings.findViewById(R.id.turnoff_id);
        assertTrue(box.isChecked());
        box.performClick();
        shadowOf(app).clearNextStartedActivities();

        // One message of each shape; none of them may post or start anything.
        service.onMessageReceived(message("condoName", "101", "profileName", "Ana"));
        service.onMessageReceived(message("title", "5", "body", "Tower A"));
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Gate", "gcm.n.body", "Closed"));
        assertTrue(posted().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewTokenIsSavedUnderTheSignedInGuardsDevice() {
        // Fixing ANDROID_ID makes the token land at profiles/guard-1/token_list/device-1, under
        // the deviceToken field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TestSupport.signInGuard();
        service.onNewToken("token-1");
        TestSupport.idle();
        Task<DocumentSnapshot> read = TestSupport.document("profiles/guard-1/token_list/device-1").get();
        TestSupport.idle();
        assertEquals("token-1", read.getResult().get("deviceToken"));
    }
}
