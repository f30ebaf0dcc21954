/*
 * Robolectric test of IncidentsActivity's reservations tab. It writes booking tickets, opens the
 * tab, selects a common space in the spinner and checks that the list shows only that space's
 * approved bookings for today. It then checks the intents the row click and the add button send to
 * EditEventActivity, and that returning from the booking screen with RESULT_OK reloads the list.
 */
package imox.condo.app.reservations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.condo.data.SessionManager;
import imox.condo.app.TestSupport;
import imox.condo.app.incident.IncidentsActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class ReservationsTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        // Clears the session's real estates before startSession, in the same order as the
        // booking-screen tests.
        SessionManager.Companion.setRealEstates(null);
        TestSupport.startSession();
    }

    /** A booking ticket from 15:00 to 16:30, today + days. */
    private static void ticket(String id, Integer status, int days) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        start.set(Calendar.HOUR_OF_DAY, 15);
        start.set(Calendar.MINUTE, 0);
        // Copied into a HashMap because Map.of rejects null values, and the pending ticket needs a
        // null status.
        Map<String, Object> t = new HashMap<>(Map.of("ticket_type", "RES", "real_estate_id", "torres",
                "common_space_id", "pool", "title", "Swim " + id, "condo_name", "Tower A 101", "start_date", start.getTime(),
                "end_date", new Date(start.getTimeInMillis() + 90 * 60000L),
                "start_number", Integer.parseInt(String.format("%tY%<tm%<td", start))));
        t.put("status", status);
        TestSupport.document("Tickets/" + id).set(t);
        TestSupport.idle();
    }

    @Test
    public void listsTodaysApprovedBookingsOfTheChosenSpace() throws Exception {
        TestSupport.document("RealEstates/torres/CommonSpaces/gym").set(Map.of("name", "Gym"));
        ticket("today", 2, 0);
        ticket("pending", null, 0);
        ticket("tomorrow", 2, 1);
        IncidentsActivity activity = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        TestSupport.idle();
        activity.findViewById(R.id.reservationId).performClick();
        TestSupport.idle();

        Spinner spinner = activity.findViewById(R.id.commonSpacesId);
        assertEquals(View.VISIBLE, ((View) spinner.getParent()).getVisibility());
        // Two spaces, with Gym first; selecting it first leaves the list empty because every
        // ticket belongs to the pool.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Gym", spinner.getAdapter().getItem(0));
        RecyclerView list = activity.findViewById(R.id.incidentList);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytId).getVisibility());
        // The real selection path, which reports the selected row's view as a device does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Row 1 is the pool; only its approved ticket for today appears, so the pending one
            // and tomorrow's are left out.
            spinner.setSelection(1);
            TestSupport.idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals("[Swim today, Tower A 101, 15:00 - 16:30, Solved]", TestSupport.texts(list).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptytId).getVisibility());

        list.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("torres", view.getStringExtra("realEstateId"));
        assertEquals("pool", view.getStringExtra("commonSpaceId"));
        assertEquals("today", view.getStringExtra("itemId"));
        // A row opens the booking screen read-only with the ticket's real estate, space and id.
        assertTrue(view.getBooleanExtra("viewOnly", false));

        activity.findViewById(R.id.addIncident).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("pool", add.getStringExtra("commonSpaceId"));
        // The add intent also carries the space's closing time, and the tab records the pool as
        // the session's selected common space.
        assertEquals("8:00 pm", add.getStringExtra("closing_time"));
        assertEquals("pool", SessionManager.Companion.getSelectedCommonSpace().getId());

        // Back from the booking screen the list reloads.
        ticket("new", 2, 0);
        // Delivering RESULT_OK for the add intent makes the tab query again and pick up the ticket
        // written just before.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
