/*
 * Tests AnalyticsBridge under Robolectric, with AppMeasurementSdk shadowed by RecordingSdk. Each
 * call the bridge forwards is recorded as one string in a shared static list. clear runs both
 * before and after every test. It empties the list, resets the bridge's private static instance
 * through reflection and deletes every FirebaseApp, so each getInstance test builds its bridge and
 * apps from nothing. The tests then compare the recorded strings with what should have passed the
 * bridge's checks.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsBridgeTest.RecordingSdk.class, instrumentedPackages = "com.google.android.gms.measurement.api")
public class AnalyticsBridgeTest {

    /** Records what the bridge hands on (the real measurement service needs Google Play services). */
    @Implements(AppMeasurementSdk.class)
    public static final class RecordingSdk {
        /**
         * Static because Robolectric makes a new shadow for each SDK object, while the tests read
         * a single list (aliased below as calls).
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void zza(boolean enabled) {
            // zza receives the data-collection flag, and it is recorded as "collection true" or
            // "collection false".
            calls.add("collection " + enabled);
        }

        @Implementation
        protected void setUserProperty(String origin, String name, Object value) {
            calls.add(origin + " " + name + "=" + value);
        }

        @Implementation
        protected void logEvent(String origin, String name, Bundle params) {
            List<String> entries = new ArrayList<>();
            // Keys go through a TreeSet so that the recorded text is sorted and does not depend on
            // the Bundle's own key order.
            for (String key : new TreeSet<>(params.keySet())) entries.add(key + "=" + params.get(key));
            calls.add(origin + " " + name + " " + entries);
        }
    }

    private final List<String> calls = RecordingSdk.calls;
    /**
     * The shadow replaces the methods the bridge calls, so the null wrapped object is never used
     * by them.
     */
    private final AnalyticsBridge bridge = new AnalyticsBridge(new AppMeasurementSdk(null));
    private Context context;

    private static void setInstance(AnalyticsService value) throws Exception {
        // The singleton field is private, so reflection is the only way to clear it between tests.
        Field instance = AnalyticsBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, value);
    }

    @Before
    @After
    public void clear() throws Exception {
        context = RuntimeEnvironment.getApplication();
        calls.clear();
        setInstance(null);
        // Deleting the apps frees the default and "other" names, so app() can initialize them
        // again in the next test.
        for (FirebaseApp app : FirebaseApp.getApps(context)) app.delete();
    }

    @Test
    public void logEventForwardsOnlyEventsThatPassTheChecks() {
        Bundle debug = new Bundle();
        debug.putLong("_dbg", 1);
        bridge.logEvent("fcm", "visitor_arrived", null);
        bridge.logEvent("app", "visitor_arrived", new Bundle());
        bridge.logEvent("fcm", "_s", new Bundle());
        bridge.logEvent("fcm", "visitor_arrived", debug);
        bridge.logEvent("frc", "_cmp", new Bundle());
        bridge.logEvent("fcm", "_cmp", new Bundle());
        bridge.logEvent("clx", "_ae", new Bundle());
        // Only three of the seven calls get through. Null params, the "app" origin, the "_s" name,
        // a "_dbg" param and frc's "_cmp" are all dropped. fcm's "_cmp" gains
        // _cis=fcm_integration, and clx's "_ae" gains _r=1.
        assertEquals("[fcm visitor_arrived [], fcm _cmp [_cis=fcm_integration], clx _ae [_r=1]]", calls.toString());
    }

    @Test
    public void setUserPropertyForwardsOnlyAllowedProperties() {
        bridge.setUserProperty("fcm", "_ln", "campaign");
        bridge.setUserProperty("am", "shift", "night");
        bridge.setUserProperty("frc", "_ln", "campaign");
        bridge.setUserProperty("fcm", "shift", "night");
        // Only the fcm origin is forwarded here; the same names from am and frc are dropped.
        assertEquals("[fcm _ln=campaign, fcm shift=night]", calls.toString());
    }

    private FirebaseApp app(String name) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build();
        // A null name initializes the default app; any other name makes a named app.
        return name == null ? FirebaseApp.initializeApp(context, options) : FirebaseApp.initializeApp(context, options, name);
    }

    @Test
    public void getInstanceBuildsOneBridgeThatFollowsTheDefaultAppsDataCollection() throws Exception {
        FirebaseApp defaultApp = app(null);
        FirebaseApp other = app("other");
        AnalyticsService first = AnalyticsBridge.getInstance(defaultApp, context, defaultApp.get(Subscriber.class));
        assertTrue(first instanceof AnalyticsBridge);
        // The bridge built from the default app is returned again when a second, named app asks.
        assertSame(first, AnalyticsBridge.getInstance(other, context, other.get(Subscriber.class)));

        // Changes reach the measurement SDK of the bridge in place.
        defaultApp.setDataCollectionDefaultEnabled(false);
        other.setDataCollectionDefaultEnabled(false);
        defaultApp.setDataCollectionDefaultEnabled(true);
        // Only the default app's two changes are recorded; the named app's false in between is
        // not.
        assertEquals("[collection false, collection true]", calls.toString());
    }

    @Test
    public void anotherAppsDataCollectionIsNotFollowed() throws Exception {
        FirebaseApp other = app("other");
        AnalyticsBridge.getInstance(other, context, other.get(Subscriber.class));
        other.setDataCollectionDefaultEnabled(false);
        // When only a named app exists, its data-collection change reaches the SDK not at all.
        assertTrue(calls.isEmpty());
    }
}
