/*
 * Tests the incidents list screen: which tickets it shows for the guard's real estate and in what
 * order, how rows render status and pictures, the empty view with pull-to-refresh, the common
 * space handed to a new incident, and changing a ticket's status from a dialog. Tests add ticket
 * documents with ticket() before start() opens a session and builds the activity, then lay out the
 * list with list() and read each row as a list of texts. Query failures come from the
 * DeniedFirestore query shadow.
 */
package imox.condo.app.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import imox.condo.app.DeniedFirestore;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeniedFirestore.ShadowQuery.class, instrumentedPackages = "com.google.firebase.firestore")
public class IncidentsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    /**
     * Builds a minimal incident ticket: real estate id, type name, description and a creation Date
     * built from epoch milliseconds, so a larger number means a newer ticket.
     */
    private static Map<String, Object> ticket(String estate, String type, String description, long createdOn) {
        Map<String, Object> t = new HashMap<>();
        t.put("ticket_type", "INC");
        t.put("real_estate_id", estate);
        t.put("incident_type_name", type);
        t.put("description", description);
        t.put("created_on", new Date(createdOn));
        return t;
    }

    private static IncidentsActivity start(Intent intent) {
        TestSupport.startSession();
        IncidentsActivity activity = Robolectric.buildActivity(IncidentsActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The list laid out tall enough for every row. */
    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.incidentList);
        // Measuring and then laying the RecyclerView out at 1000 by 3000 pixels gives it room to
        // bind every row, so getChildAt reaches all of them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Type, real estate, date, status, description. */
    private static List<String> row(RecyclerView list, int i) {
        return TestSupport.texts(list.getChildAt(i));
    }

    @Test
    public void listsTheRealEstatesSecurityAndNoiseIncidentsNewestFirst() {
        // The cleaning ticket and the other real estate's ticket are left out, so three rows
        // remain: the fence ticket added here plus two others already in the data.
        Map<String, Object> withPicture = ticket("torres", "Seguridad", "Broken fence", 1_000L);
        withPicture.put("pictures", Collections.singletonList(Collections.singletonMap("url", "file:///fence.jpg")));
        TestSupport.document("Tickets/inc-old").set(withPicture);
        TestSupport.document("Tickets/inc-other").set(ticket("torres", "Limpieza", "Dirty hall", 2_000L));
        TestSupport.document("Tickets/inc-else").set(ticket("elsewhere", "Seguridad", "Not ours", 3_000L));

        IncidentsActivity activity = start(null);
        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> first = row(list, 0);
        // Removes the date text and checks only its start, leaving type, real estate, status and
        // description.
        assertTrue(first.remove(2).startsWith("Tue Dec 15 23:40:00"));
        assertEquals(Arrays.asList("Ruido", "Torres del Parque", "New", "Loud music in 202"), first);
        Spanned status = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.incidentStatus)).getText();
        // The status text carries a ForegroundColorSpan over its first three characters, with this
        // exact color.
        assertEquals(0xFF2196F3, status.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("In progress", row(list, 1).get(3));
        assertEquals("Broken fence", row(list, 2).get(4));
        // The picture view shows only in the row of the ticket that has pictures.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.incidentPicture).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.incidentPicture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptytId).getVisibility());

        // An incident extra narrows the list to that one ticket.
        list = list(start(new Intent().putExtra("incident", "inc-2")));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gate left open", row(list, 0).get(4));
    }

    @Test
    public void aSpaceChosenWithoutARowViewIsTheOneBooked() {
        // Adds a gym next to the existing spaces; the listener is called directly with a null row
        // view at position 1, and the space there, pool, is the one passed to the new incident.
        TestSupport.document("RealEstates/torres/CommonSpaces/gym").set(Map.of("name", "Gym"));
        IncidentsActivity activity = start(null);
        activity.findViewById(R.id.reservationId).performClick();
        TestSupport.idle();
        Spinner spinner = activity.findViewById(R.id.commonSpacesId);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        TestSupport.idle();
        activity.findViewById(R.id.addIncident).performClick();
        assertEquals("pool", shadowOf(activity).getNextStartedActivity().getStringExtra("commonSpaceId"));
    }

    @Test
    public void aFailedSpacesReadIsReadAgainByTheNextScreen() {
        // The first screen's spaces read fails; a second screen built after clearing the flag
        // reads them again and offers pool.
        DeniedFirestore.ShadowQuery.fail = true;
        start(null);
        DeniedFirestore.ShadowQuery.fail = false;
        IncidentsActivity activity = start(null);
        activity.findViewById(R.id.reservationId).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.addIncident).performClick();
        assertEquals("pool", shadowOf(activity).getNextStartedActivity().getStringExtra("commonSpaceId"));
    }

    @Test
    public void parentRealEstateListsItsSonsSecurityTickets() {
        // For a parent real estate, its sons' tickets are listed: the tower-a noise ticket is not
        // among them, and the newest, at 5_000, comes first.
        TestSupport.document("RealEstates/torres").update("parent", true, "sons", Arrays.asList("tower-a", "tower-b"));
        TestSupport.document("Tickets/a-1").set(ticket("tower-a", "Seguridad", "Alarm in A", 3_000L));
        TestSupport.document("Tickets/a-2").set(ticket("tower-a", "Ruido", "Party in A", 4_000L));
        TestSupport.document("Tickets/b-1").set(ticket("tower-b", "Seguridad", "Alarm in B", 5_000L));

        RecyclerView list = list(start(null));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alarm in B", row(list, 0).get(4));
        assertEquals("Alarm in A", row(list, 1).get(4));
    }

    @Test
    public void emptyViewShowsUntilPullToRefreshFindsATicket() throws Exception {
        // Moves the guard to a new real estate that has no tickets, so the empty view shows.
        TestSupport.document("RealEstates/quiet").set(Collections.singletonMap("parent", false));
        TestSupport.document("profiles/guard-1").update("real_estate", "quiet");
        IncidentsActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytId).getVisibility());

        TestSupport.document("Tickets/inc-3").set(ticket("quiet", "Seguridad", "Window broken", 9_000L));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // A ticket added after loading only appears after the refresh, which also hides the empty
        // view and stops the spinner.
        TestSupport.pullToRefresh(refresh);

        TestSupport.idle();
        RecyclerView list = list(activity);
        assertEquals("Window broken", row(list, 0).get(4));
        assertEquals(View.GONE, activity.findViewById(R.id.emptytId).getVisibility());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingARowStoresTheChosenStatusAndTheListShowsIt() throws Exception {
        IncidentsActivity activity = start(null);
        // Tapping a row opens a status dialog with three items; each adapter item is a map whose
        // Text key holds its label.
        list(activity).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Status", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("Pending In progress Solved", ((Map<?, ?>) items.getItem(0)).get("Text") + " "
                + ((Map<?, ?>) items.getItem(1)).get("Text") + " " + ((Map<?, ?>) items.getItem(2)).get("Text"));
        // Choosing index 2 stores status 2 on the ticket while keeping its description, and the
        // row then reads Solved while the list keeps its two rows.
        shadowOf(dialog).clickOnItem(2);
        TestSupport.idle();

        Task<DocumentSnapshot> read = TestSupport.document("Tickets/inc-1").get();
        TestSupport.idle();
        assertEquals(2L, ((Number) read.getResult().get("status")).longValue());
        assertEquals("Loud music in 202", read.getResult().get("description"));
        RecyclerView list = list(activity);
        assertEquals("Solved", row(list, 0).get(3));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
