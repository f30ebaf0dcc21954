/*
 * Robolectric tests of LogActivity, the security log list. It follows securityLog entries of the
 * session's real estate live, newest created_on first, and shows an empty view when none match.
 * Its toolbar search filters rows by several fields, and pull-to-refresh clears the search. Each
 * open row has a check-out button that writes check_out, or shows a communication error when
 * offline. The tall h1500dp screen lets the rows the tests read be laid out with view holders, and
 * ShadowQuery can make snapshot listeners fail.
 */
package imox.condo.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.util.ConnectionDialogs;
import imox.condo.app.DeniedFirestore;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp", shadows = DeniedFirestore.ShadowQuery.class,
        instrumentedPackages = "com.google.firebase.firestore")
public class LogActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    /**
     * Starts the session before the screen, which reads the session's real estate when it builds
     * its query.
     */
    private static LogActivity open() {
        TestSupport.startSession();
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        TestSupport.idle();
        return log;
    }

    /**
     * Idles first so pending snapshots reach the adapter; a row without a view holder would throw
     * here.
     */
    private static List<String> visitors(LogActivity log) {
        TestSupport.idle();
        RecyclerView list = log.findViewById(R.id.logList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.view_security_text_visiting)).getText().toString());
        }
        return names;
    }

    private static SearchView search(LogActivity log) {
        return (SearchView) ((Toolbar) log.findViewById(R.id.back_toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView();
    }

    /**
     * Fields a log row needs; real_estate_id decides which screen lists it, and created_on decides
     * its place.
     */
    private static Map<String, Object> entry(String realEstate, String name, Date createdOn) {
        return Map.of("real_estate_id", realEstate, "real_estate_thumbnail", "", "first_name", name,
                "last_name", "Nuevo", "created_on", createdOn);
    }

    @Test
    public void listsTheLogNewestFirstAndFollowsWritesLive() throws Exception {
        LogActivity log = open();
        assertEquals(List.of("Name: Raul Soto", "Name: Sofia Vega"), visitors(log));

        // Between the two seeded entries (Sofia: Dec 15, Raul: Dec 16 08:05).
        Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-16 00:00");
        TestSupport.document("securityLog/log-3").set(entry("torres", "Elena", created));
        // Otto belongs to another real estate, so he never appears.
        TestSupport.document("securityLog/log-4").set(entry("elsewhere", "Otto", created));
        TestSupport.idle();
        assertEquals(List.of("Name: Raul Soto", "Name: Elena Nuevo", "Name: Sofia Vega"), visitors(log));

        View empty = log.findViewById(R.id.emptytId);
        assertEquals(View.GONE, empty.getVisibility());
        // Moving all three torres entries away empties the list live; log-4 was never listed.
        for (String id : new String[] {"log-1", "log-2", "log-3"}) {
            TestSupport.document("securityLog/" + id).update("real_estate_id", "elsewhere");
        }
        TestSupport.idle();
        assertEquals(List.of(), visitors(log));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aClosedLogStopsFollowingWrites() {
        TestSupport.startSession();
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.logList);
        assertEquals(List.of("Name: Raul Soto", "Name: Sofia Vega"), visitors(screen.get()));
        // After destroy, the write below must not reach the list, so the adapter keeps its two
        // rows.
        screen.pause().stop().destroy();
        TestSupport.document("securityLog/log-3").set(entry("torres", "Elena", new Date()));
        TestSupport.idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void searchAndRefreshWithoutAFirstSnapshotLeaveTheListWithoutAnAdapter() throws Exception {
        TestSupport.startSession();
        // Failing listeners mean no first snapshot arrives; the search then leaves the adapter
        // null, and the refresh ends with an empty list.
        DeniedFirestore.ShadowQuery.failListeners = true;
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        TestSupport.idle();
        search(log).setQuery("soto", false);
        assertNull(((RecyclerView) log.findViewById(R.id.logList)).getAdapter());
        TestSupport.pullToRefresh(log.findViewById(R.id.swipeRefreshLayout));
        assertEquals(List.of(), visitors(log));
    }

    @Test
    public void aParentRealEstateListsTheLogsOfItsSons() {
        // A parent real estate lists its sons' entries; Bruno's later created_on puts him first.
        TestSupport.document("RealEstates/torres").update("parent", true, "sons", List.of("torres-a", "torres-b"));
        TestSupport.document("securityLog/log-a").set(entry("torres-a", "Alba", new Date(1000)));
        TestSupport.document("securityLog/log-b").set(entry("torres-b", "Bruno", new Date(2000)));
        LogActivity log = open();
        assertEquals(List.of("Name: Bruno Nuevo", "Name: Alba Nuevo"), visitors(log));
    }

    @Test
    public void searchFiltersByEachFieldIgnoringCaseAndBackCollapsesItFirst() throws Exception {
        TestSupport.document("securityLog/log-1").update("comments", "Left a Parcel");
        LogActivity log = open();
        SearchView search = search(log);
        // SearchView's button uses a framework id, so it is found by name; clicking it expands the
        // search.
        search.findViewById(log.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
        assertFalse(search.isIconified());
        // Name, condo number, phone, car plate, comments, document number; then no match.
        String[][] cases = {{"sofia VEGA", "Sofia Vega"}, {"202", "Raul Soto"}, {"0150", "Sofia Vega"},
                {"xyz-9", "Raul Soto"}, {"PARCEL", "Sofia Vega"}, {"id-1020", "Sofia Vega"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            assertEquals(c[0], List.of("Name: " + c[1]), visitors(log));
        }
        search.setQuery("nobody", false);
        assertEquals(List.of(), visitors(log));
        // An empty query restores both entries.
        search.setQuery("", false);
        assertEquals(2, visitors(log).size());

        // Pull to refresh clears the search and rebuilds the whole list.
        search.setQuery("soto", false);
        SwipeRefreshLayout refresh = log.findViewById(R.id.swipeRefreshLayout);
        TestSupport.pullToRefresh(refresh);
        assertEquals(2, visitors(log).size());
        assertFalse(refresh.isRefreshing());

        search = search(log);
        // The first back collapses the expanded search and keeps the screen; only the second back
        // finishes it.
        search.setIconified(false);
        log.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(log.isFinishing());
        log.onBackPressed();
        assertTrue(log.isFinishing());
    }

    @Test
    public void checkOutWritesTheTimeAndTheRowLosesItsButton() {
        LogActivity log = open();
        RecyclerView list = log.findViewById(R.id.logList);
        // Raul's entry is already checked out, so its row has no button; Sofia's entry, log-1, is
        // still open.
        View checkedOut = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, checkedOut.findViewById(R.id.view_security_button_send).getVisibility());
        View open = list.findViewHolderForAdapterPosition(1).itemView;
        TextView button = open.findViewById(R.id.view_security_button_send);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(log.getString(R.string.checkout), button.getText().toString());

        long before = System.currentTimeMillis();
        button.performClick();
        TestSupport.idle();

        Task<DocumentSnapshot> entry = TestSupport.document("securityLog/log-1").get();
        TestSupport.idle();
        Date checkOut = (Date) entry.getResult().get("check_out");
        // The written time lies between the click and now, and the row shows it after the checkout
        // label in Date.toString() form.
        assertTrue(checkOut.getTime() >= before && checkOut.getTime() <= System.currentTimeMillis());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(log.getString(R.string.checkout) + ": " + checkOut,
                ((TextView) row.findViewById(R.id.view_security_text_comment)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.view_security_button_send).getVisibility());
    }

    @Test
    public void checkOutOfflineShowsTheCommunicationError() {
        LogActivity log = open();
        Context app = RuntimeEnvironment.getApplication();
        // With the default network inactive, ConnectionDialogs reports no network before the
        // click.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFalse(ConnectionDialogs.instance.isNetworkAvailable(app));

        RecyclerView list = log.findViewById(R.id.logList);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_security_button_send).performClick();
        TestSupport.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(log.getString(R.string.comunication_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The failed check-out leaves the button shown and enabled, hides the progress bar and
        // writes no check_out.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(row.findViewById(R.id.view_security_button_send).isShown());
        assertTrue(row.findViewById(R.id.view_security_button_send).isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.view_security_pb_progress).getVisibility());
        Task<DocumentSnapshot> entry = TestSupport.document("securityLog/log-1").get();
        TestSupport.idle();
        assertNull(entry.getResult().get("check_out"));
    }
}
