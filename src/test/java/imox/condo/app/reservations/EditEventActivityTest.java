/*
 * Robolectric tests that drive the booking screen through its real widgets and dialogs. Each test
 * seeds the Firestore fake through TestSupport, writes the pool common space's settings and events
 * with space() and event(), then opens the screen, mostly through the reservations tab's add
 * button. It then picks date, times and condo, taps save, and checks either the latest dialog's
 * message or the Tickets documents read back by saved(). setUp gives every weekday two evening
 * slots, and tests override single fields because space() merges. TestSupport.idle() follows each
 * write or click so pending tasks and listeners settle before the next assertion. The
 * DeniedFirestore shadows can make queries fail through the ShadowQuery.fail flag.
 */
package imox.condo.app.reservations;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.condo.data.SessionManager;
import imox.condo.app.DeniedFirestore;
import imox.condo.app.TestSupport;
import imox.condo.app.incident.IncidentsActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeniedFirestore.ShadowQuery.class, DeniedFirestore.ShadowDocument.class},
        instrumentedPackages = "com.google.firebase.firestore")
public class EditEventActivityTest {

    // Common-space document that every helper writes to; existing bookings live in its Events
    // subcollection.
    private static final String POOL = "RealEstates/torres/CommonSpaces/pool";
    // Indexed by Calendar.DAY_OF_WEEK - 1, since Sunday is 1; these lowercase names are the keys
    // of each weekday's schedule in the space document.
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static final String IN_USE = "The common space is already booked at that time.";
    private static final String START_FIRST = "Choose the start time first; the end time must come after it.";
    // Set either by openNewBooking or by building the screen directly with an intent; every view
    // helper below reads from it.
    private EditEventActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        SessionManager.Companion.setRealEstates(null);
        TestSupport.startSession();
        // c-303 links two profiles, but only res-ana becomes a condo-picker entry, as the first
        // test asserts.
        TestSupport.document("Condos/c-303").set(map("number_id", "303", "description", "Tower C 303",
                "real_estate", "torres", "profiles_linkeds", List.of("res-ana", "res-ghost")));
        // Every weekday is enabled with no time limit and no automatic end, and has two slots,
        // 8-10 pm and 10 pm-12 am, each with a reservation limit of 1.
        for (String name : DAYS) space(name, day(true, 0, false, "8:00 pm", "10:00 pm", "10:00 pm", "12:00 am"));
    }

    // Builds a map from alternating key/value arguments; keys must be Strings, and an odd argument
    // count throws at kv[i + 1].
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void space(Object... kv) {
        // Merge keeps the fields already set, so space("reservationTerm", 48) adds the term
        // without erasing the weekday schedules.
        TestSupport.document(POOL).set(map(kv), SetOptions.merge());
        TestSupport.idle();
    }

    /** A weekday's schedule: one settings entry with its time slots. */
    private static List<Object> day(boolean enabled, int limitMinutes, boolean automaticEnd, String... hours) {
        List<Object> slots = new ArrayList<>();
        // Each consecutive pair of hours becomes one slot; "8:00 pm", "10:00 pm", "10:00 pm",
        // "12:00 am" gives two slots.
        for (int i = 0; i < hours.length; i += 2) {
            slots.add(map("opening_time", hours[i], "closing_time", hours[i + 1], "reservationLimit", 1));
        }
        // The schedule is a one-element list holding the day's settings map.
        return List.of(map("enabled", enabled, "reservationTimeLimit", limitMinutes, "automaticEndDate", automaticEnd, "time", slots));
    }

    private static String dayName(Calendar day) {
        // A Monday has DAY_OF_WEEK 2, so this returns DAYS[1], "monday".
        return DAYS[day.get(DAY_OF_WEEK) - 1];
    }

    // Adds whole days to the current instant and keeps the current time of day; add() rolls across
    // month and year ends.
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(DAY_OF_MONTH, days);
        return day;
    }

    private static Calendar nextMonth(int dayOfMonth) {
        Calendar day = inDays(0);
        // MONTH + 1 is 12 in December, and the lenient GregorianCalendar rolls that to January of
        // the next year; the result is midnight of that day.
        return new GregorianCalendar(day.get(YEAR), day.get(MONTH) + 1, dayOfMonth);
    }

    private static Date at(Calendar day, int hour, int minute) {
        // Local time on that calendar day with seconds and milliseconds zero, matching the dates
        // the screen writes.
        return new GregorianCalendar(day.get(YEAR), day.get(MONTH), day.get(DAY_OF_MONTH), hour, minute).getTime();
    }

    private static int number(Calendar day) {
        // Formats as year, two-digit 1-based month and two-digit day, so the result is year *
        // 10000 + month * 100 + day.
        return Integer.parseInt(String.format("%tY%<tm%<td", day));
    }

    /** A booking event of the pool, as the backend writes it. */
    private static void event(String id, Calendar day, int from, int to, String owner) {
        // Status 2 is the value a saved booking carries when it is approved straight away; the
        // start and end use whole hours on the same day.
        TestSupport.document(POOL + "/Events/" + id).set(map("id", id, "title", "Pool party", "owner", owner,
                "status", 2, "start_date", at(day, from, 0), "end_date", at(day, to, 0), "start_number", number(day)));
        TestSupport.idle();
    }

    /** Opens the new-booking screen through the reservations tab's floating button. */
    private void openNewBooking() {
        // The reservations tab builds the booking intent, so the screen gets the same extras as in
        // the app.
        IncidentsActivity incidents = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        TestSupport.idle();
        // Switches to the reservations tab; the add button then starts the booking screen instead
        // of another one.
        incidents.findViewById(R.id.reservationId).performClick();
        incidents.findViewById(R.id.addIncident).performClick();
        Intent intent = shadowOf(incidents).getNextStartedActivity();
        activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        TestSupport.idle();
    }

    private Dialog pickDate(Calendar day) {
        activity.findViewById(R.id.startDateId).performClick();
        // The date popup has separate year, month and day number pickers; the month picker is
        // 1-based, hence the + 1 below.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((NumberPicker) popup.findViewById(R.id.yearPicker)).setValue(day.get(YEAR));
        ((NumberPicker) popup.findViewById(R.id.monthPicker)).setValue(day.get(MONTH) + 1);
        ((NumberPicker) popup.findViewById(R.id.dayPicker)).setValue(day.get(DAY_OF_MONTH));
        popup.findViewById(R.id.confirmButton).performClick();
        // Returned so a caller can read the pickers' ranges after confirming.
        return popup;
    }

    // minuteStep is an index into the minute spinner, not minutes: the spinner offers only 00 and
    // 30, so step 1 means :30.
    private TimePickerDialog pickTime(int viewId, int hour, int minuteStep) {
        activity.findViewById(viewId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // TimePickerDialog uses the framework layout, so the picker is found by the android
        // package's "timePicker" id.
        TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        picker.setHour(hour);
        picker.setMinute(minuteStep);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return dialog;
    }

    // Order matters: choosing the end before a start gives the START_FIRST message and leaves the
    // end empty.
    private void book(Calendar day, int startHour, int endHour, int endStep) {
        pickDate(day);
        pickTime(R.id.startTimeId, startHour, 0);
        pickTime(R.id.endTimeId, endHour, endStep);
    }

    /** Taps a row of a picker field's dialog; returns the texts of all rows. */
    private String pick(int pickerId, int row) {
        // Row texts are gathered before the tap, because tapping a row may dismiss the dialog.
        activity.findViewById(pickerId).performClick();
        TestSupport.idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.pickerList);
        String texts = TestSupport.texts(rows).toString();
        rows.getChildAt(row).performClick();
        TestSupport.idle();
        return texts;
    }

    private void save(String title) {
        ((EditText) activity.findViewById(R.id.titleId)).setText(title);
        ((Toolbar) activity.findViewById(R.id.back_toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        TestSupport.idle();
    }

    private static String message() {
        // Reads the message view of the latest dialog; this fails if no dialog with a message has
        // been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The fields of the saved ticket with this title ("absent" for a missing one), or null. */
    private static List<Object> saved(String title, String... fields) {
        // Only the first matching ticket is read, so each test gives its saves distinct titles.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Tickets").whereEqualTo("title", title).get();
        TestSupport.idle();
        if (task.getResult().isEmpty()) return null;
        Map<String, Object> data = task.getResult().getDocuments().get(0).getData();
        List<Object> values = new ArrayList<>();
        for (String field : fields) values.add(data.containsKey(field) ? data.get(field) : "absent");
        return values;
    }

    @Test
    public void savesAnApprovedBookingForAResidentsCondo() {
        openNewBooking();
        int year = Calendar.getInstance().get(YEAR);
        Calendar day = inDays(1);
        NumberPicker years = pickDate(day).findViewById(R.id.yearPicker);
        // The year picker spans one year back to three years ahead of the current year.
        assertEquals(year - 1, years.getMinValue());
        assertEquals(year + 3, years.getMaxValue());
        String date = String.format("%td/%<tm/%<tY", day);
        assertEquals(date, text(R.id.startDateId));
        assertEquals(date, text(R.id.endDateId));

        TimePickerDialog dialog = pickTime(R.id.startTimeId, 10, 0);
        NumberPicker minutes = dialog.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        // The start-time dialog offers only 00 and 30 for minutes.
        assertArrayEquals(new String[]{"00", "30"}, minutes.getDisplayedValues());
        pickTime(R.id.endTimeId, 11, 1);
        assertEquals("10:00", text(R.id.startTimeId));
        assertEquals("11:30", text(R.id.endTimeId));
        // One entry per condo and linked condomino profile; res-ghost is no condomino here.
        assertEquals("[Ana Ruiz, 101, Luis Mora, 202, Ana Ruiz, 303]", pick(R.id.condoId, 0));
        assertEquals("Ana Ruiz - 101", text(R.id.condoId));
        save("Swim lesson");

        // Firestore returns whole numbers as Long, hence 2L and the cast of start_number; "c-101"
        // comes from the condo row chosen at index 0.
        assertEquals(List.of(2L, "RES", "pool", "res-ana", "c-101", at(day, 10, 0), at(day, 11, 30), (long) number(day)),
                saved("Swim lesson", "status", "ticket_type", "common_space_id", "owner", "condo_id", "start_date",
                        "end_date", "start_number"));
        assertTrue(activity.isFinishing());

        // The same resident at the same hour is refused (restrictSameHour), though the limit is 2.
        openNewBooking();
        pick(R.id.condoId, 0);
        // 10-11 on the same day overlaps the saved 10:00-11:30 booking of the same resident.
        book(day, 10, 11, 0);
        save("Second swim");
        assertEquals("You already have a booking at that time.", message());
        assertNull(saved("Second swim"));
    }

    @Test
    public void aSingleCondoOffersItsResidentsSoTheBookingSaves() {
        // Moving the other two condos to another real estate leaves c-101 as the only condo, so
        // the picker shows one entry.
        TestSupport.document("Condos/c-202").update("real_estate", "elsewhere");
        TestSupport.document("Condos/c-303").update("real_estate", "elsewhere");
        openNewBooking();
        assertEquals("[Ana Ruiz, 101]", pick(R.id.condoId, 0));
        book(inDays(1), 10, 11, 0);
        save("Swim lesson");
        assertEquals(List.of("res-ana", "c-101"), saved("Swim lesson", "owner", "condo_id"));
    }

    @Test
    public void failedCondoAndMemberReadsShowTheError() {
        DeniedFirestore.ShadowQuery.fail = true;
        // Built directly with the two extras, skipping the tab, because ShadowQuery.fail makes the
        // tab's own reads fail too.
        activity = Robolectric.buildActivity(EditEventActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditEventActivity.class).putExtra("realEstateId", "torres").putExtra("commonSpaceId", "pool")).setup().get();
        TestSupport.idle();
        assertEquals("Missing or insufficient permissions.", message());
        // The error is shown in a dialog and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusesBookingsTooSoonOrTooFarAhead() {
        // With a 48-hour term, a booking for tomorrow is always less than 48 hours away.
        space("reservationTerm", 48);
        openNewBooking();
        pick(R.id.condoId, 0);
        book(inDays(1), 10, 11, 0);
        save("Swim lesson");
        assertEquals("Bookings must be made at least 48 hours in advance.", message());

        // Roughly a year ahead on the first of a month, well beyond the 100-day maximum the screen
        // reports.
        Calendar far = inDays(0);
        far.add(YEAR, 1);
        far.set(DAY_OF_MONTH, 1);
        // The same screen is reused: book() replaces the date and both times before the second
        // save.
        book(far, 10, 11, 0);
        save("Swim lesson");
        assertEquals("Bookings can be made at most 100 days in advance.", message());
        assertNull(saved("Swim lesson"));
    }

    @Test
    public void overlappingBookingsCountUpToTheLimitOfTheHour() {
        // From 6 to 8 pm one booking fills the pool; at other hours the space's limit of 2 holds.
        space("special_opening_time", "6:00 pm", "special_closing_time", "8:00 pm", "special_reservationLimit", 1);
        Calendar day = inDays(1);
        // Four approved bookings on the same day: 10-11, 10-12, 9-10 and 19-20.
        event("ev-a", day, 10, 11, "res-luis");
        event("ev-b", day, 10, 12, "res-luis");
        event("ev-c", day, 9, 10, "res-luis");
        event("ev-d", day, 19, 20, "res-luis");
        openNewBooking();
        pick(R.id.condoId, 0);
        // 19:00-19:30 falls in the special 6-8 pm window, where ev-d alone reaches the limit of 1.
        book(day, 19, 19, 1);
        save("Swim lesson");
        assertEquals(IN_USE, message());

        // 10-11 overlaps ev-a and ev-b, two bookings, which reach the limit of 2; ev-c ends at
        // 10:00 and does not count.
        pickTime(R.id.startTimeId, 10, 0);
        pickTime(R.id.endTimeId, 11, 0);
        save("Swim lesson");
        assertEquals(IN_USE, message());

        // A denied booking and one that ends as this one starts leave room.
        TestSupport.document(POOL + "/Events/ev-b").update("status", 3);
        // With ev-b at status 3 only ev-a overlaps, so 1 is below the limit and the booking is
        // saved approved.
        save("Swim lesson");
        assertEquals(List.of(2L), saved("Swim lesson", "status"));
    }

    @Test
    public void adminBookingWaitsForApprovalAndIsRefusedOverTheAdminsOwnBooking() {
        // Turning off automatic authorization makes saves wait: the saved status is null and a
        // waiting message appears.
        space("automatic_authorization", false);
        Calendar day = inDays(1);
        event("ev-a", day, 10, 11, "admin-1");
        openNewBooking();
        // Booking as an admin shows the admin header and an admin picker in place of the condo
        // picker.
        activity.findViewById(R.id.isAdminId).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerAdminId).getVisibility());
        assertEquals("[, Carla Admin, admin@torres.example]", pick(R.id.adminId, 0));
        book(day, 10, 11, 0);
        save("Board meeting");
        // ev-a belongs to admin-1 at the same hour, so the admin's own booking blocks the new one.
        assertEquals("You already have a booking at that time.", message());

        TestSupport.document(POOL + "/Events/ev-a").update("owner", "res-luis");
        save("Board meeting");
        // An admin booking stores an empty condo_id and the real estate's id and name.
        assertEquals(Arrays.asList("admin-1", "Carla Admin", "", "torres", "Torres del Parque", null),
                saved("Board meeting", "owner", "profile_name", "condo_id", "real_estate_id", "real_estate_name", "status"));
        assertEquals("Your booking was saved and is waiting for approval.", message());
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hoursOutsideTheOpeningTimesFollowTheDaySchedule() {
        // The day after tomorrow is disabled; tomorrow keeps setUp's two slots.
        space(dayName(inDays(2)), day(false, 0, false, "8:00 pm", "10:00 pm"));
        openNewBooking();
        pickDate(inDays(1));
        activity.findViewById(R.id.endTimeId).performClick();
        assertEquals(START_FIRST, message());

        pickTime(R.id.startTimeId, 7, 0);
        // A start outside every slot lists each slot on its own ">>" line and clears the start
        // field.
        assertEquals("That time is not available. Opening hours:\r\n>>8:00 pm - 10:00 pm\r\n>>10:00 pm - 12:00 am", message());
        assertEquals("", text(R.id.startTimeId));
        pickTime(R.id.startTimeId, 21, 0);
        assertEquals("21:00", text(R.id.startTimeId));
        // An end of 20:30 comes before the 21:00 start, so it is refused with START_FIRST and the
        // end field is cleared.
        pickTime(R.id.endTimeId, 20, 1);
        assertEquals(START_FIRST, message());
        assertEquals("", text(R.id.endTimeId));
        // 12:00 am ends the day, in the slot that opens where the start's slot closes.
        pickTime(R.id.endTimeId, 0, 0);
        assertEquals("00:00", text(R.id.endTimeId));

        pickDate(inDays(2));
        pickTime(R.id.startTimeId, 21, 0);
        assertEquals("The common space cannot be booked on that day.", message());
    }

    @Test
    public void theDayTimeLimitSetsOrCapsTheEndOfBookingsNextMonth() {
        // The first three days of next month fall on three different weekdays, so these three
        // schedules do not overwrite each other.
        space(dayName(nextMonth(1)), day(true, 90, true, "8:00 pm", "10:00 pm"));
        space(dayName(nextMonth(2)), day(true, 90, false, "8:00 pm", "10:00 pm"));
        space(dayName(nextMonth(3)), day(true, 120, true, "8:00 pm", "10:00 pm", "10:00 pm", "12:00 am"));
        openNewBooking();
        pickDate(nextMonth(1));
        pickTime(R.id.startTimeId, 10, 0);
        // With automatic end, the end is start plus the limit: 10:00 + 90 min = 11:30, and the end
        // field is locked.
        assertEquals("11:30", text(R.id.endTimeId));
        assertFalse(activity.findViewById(R.id.endTimeId).isEnabled());

        book(nextMonth(2), 10, 12, 0);
        // Without automatic end, 10:00-12:00 exceeds the 90-minute limit, which is shown as "1 h
        // 30 min", and the end field is cleared.
        assertEquals("The common space can be booked for at most 1 h 30 min.", message());
        assertEquals("", text(R.id.endTimeId));
        pickTime(R.id.endTimeId, 11, 1);
        assertEquals("11:30", text(R.id.endTimeId));

        // A start whose limit reaches midnight ends then.
        pickDate(nextMonth(3));
        pickTime(R.id.startTimeId, 22, 0);
        // 22:00 + 120 min reaches 00:00, which is accepted as the end of the day.
        assertEquals("00:00", text(R.id.endTimeId));
    }

    @Test
    public void aSavedBookingOpensReadOnly() {
        Calendar day = inDays(1);
        openNewBooking();
        pick(R.id.condoId, 0);
        book(day, 15, 17, 0);
        save("Pool party");
        // The ticket's own ids feed the view-only intent below.
        List<Object> ticket = saved("Pool party", "real_estate_id", "common_space_id", "id");
        // as a row of the reservations tab opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEventActivity.class)
                .putExtra("realEstateId", (String) ticket.get(0)).putExtra("commonSpaceId", (String) ticket.get(1))
                .putExtra("itemId", (String) ticket.get(2)).putExtra("viewOnly", true);
        activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        TestSupport.idle();

        String date = String.format("%td/%<tm/%<tY", day);
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.titleId, R.id.startDateId, R.id.startTimeId, R.id.endDateId, R.id.endTimeId}) {
            shown.add(text(id));
            // Each field is shown but disabled, since viewOnly is set.
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertEquals(List.of("Pool party", date, "15:00", date, "17:00"), shown);
        TextView status = activity.findViewById(R.id.statusId);
        assertEquals("Status: Solved", status.getText().toString());
        Spanned line = (Spanned) status.getText();
        // Status 2 shows as "Solved", coloured through a ForegroundColorSpan, and the view-only
        // screen drops the save action.
        assertEquals(0xFF81E40E, line.getSpans(0, line.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertNull(((Toolbar) activity.findViewById(R.id.back_toolbar)).getMenu().findItem(R.id.action_save));
    }
}
