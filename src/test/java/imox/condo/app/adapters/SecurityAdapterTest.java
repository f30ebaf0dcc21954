/*
 * Tests the pass rows that SecurityAdapter binds in Main2Activity's list. It checks which texts
 * and views a row shows depending on the pass fields. It also checks what the notify button writes
 * to Firestore, the dialog it opens and the reload after it. The offline case must leave the row
 * ready to send again. Each test seeds the data and starts a session, and rows are read through
 * their view holders; the h1500dp qualifier makes the screen tall enough for every row to be laid
 * out.
 */
package imox.condo.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.model.NotificationMessage;
import imox.condo.app.Main2Activity;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SecurityAdapterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this helper
     * needs every row on screen.
     */
    private static View row(Main2Activity main, int position) {
        RecyclerView list = main.findViewById(R.id.securityList);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsShowThePassWithWeekdaysForRecurrentVisitsAndNoButtonOnceCheckedOut() {
        // check_out is set before the session starts, so the second row is bound as checked out
        // from the first load.
        TestSupport.document("security/pass-2").update("check_out", new Date());
        Main2Activity main = TestSupport.startSession();

        // The expected date text comes from the stored issue_date through Date.toString(), in the
        // same format the row shows; idling completes the read task.
        Task<DocumentSnapshot> pass = TestSupport.document("security/pass-1").get();
        TestSupport.idle();
        Date issued = (Date) pass.getResult().get("issue_date");
        View first = row(main, 0);
        // The texts come in layout order; "Notify" is the send button's label and appears only
        // because the button is visible.
        assertEquals(List.of("Torres del Parque", "Condo: 101", issued.toString(), "Name: Marta Lopez",
                "ID document: ID-4411", "Phone: 555-0199", "Comments: Birthday visit", "Arrives: By car",
                "Delivery: No", "Notify"), TestSupport.texts(first));
        // The first pass has no weekdays, so its day section is hidden; the second pass shows it.
        assertEquals(View.GONE, first.findViewById(R.id.view_security_days_l).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_security_button_send).getVisibility());

        View second = row(main, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.view_security_days_l).getVisibility());
        // The Monday box's parent holds all the day boxes, and the loop casts every child to
        // CheckBox.
        ViewGroup week = (ViewGroup) second.findViewById(R.id.view_security_checkbox_monday).getParent();
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < week.getChildCount(); i++) {
            CheckBox day = (CheckBox) week.getChildAt(i);
            if (day.isChecked()) ticked.add(day.getText().toString());
        }
        assertEquals(List.of("Mon", "Thu"), ticked);
        assertTrue(TestSupport.texts(second).contains("Arrives: On foot"));
        // A pass with check_out set has no send button.
        assertEquals(View.GONE, second.findViewById(R.id.view_security_button_send).getVisibility());
    }

    @Test
    public void notifyWritesTheOwnersMessageThenMarksThePassShowsTheDialogAndReloads() {
        Main2Activity main = TestSupport.startSession();
        // Announced after the list loaded: only a reload shows it.
        TestSupport.document("security/pass-3").set(Map.of("real_estate_id", "torres", "owner", "res-luis",
                "real_estate_thumbnail", "", "first_name", "Nora", "last_name", "Paz", "issue_date", new Date()));
        TestSupport.idle();
        RecyclerView list = main.findViewById(R.id.securityList);
        // pass-3 was written after the list loaded, and the list does not follow live changes, so
        // it still shows two rows.
        assertEquals(2, list.getAdapter().getItemCount());

        row(main, 0).findViewById(R.id.view_security_button_send).performClick();
        TestSupport.idle();

        // The notify click must leave exactly one message in the messages collection of the
        // profile res-ana.
        Task<QuerySnapshot> messages = FirebaseFirestore.getInstance().collection("profiles").document("res-ana")
                .collection("messages").get();
        TestSupport.idle();
        assertEquals(1, messages.getResult().size());
        NotificationMessage message = messages.getResult().getDocuments().get(0).toObject(NotificationMessage.class);
        assertEquals("pass-1", message.getReference());
        assertEquals(TestSupport.GUARD_EMAIL, message.getFrom());
        // The message carries type 1 and status "P", and the pass itself then gets status 2.
        assertEquals(1, message.getType());
        assertEquals("P", message.getStatus());
        Task<DocumentSnapshot> pass = TestSupport.document("security/pass-1").get();
        TestSupport.idle();
        assertEquals(2, ((Number) pass.getResult().get("status")).intValue());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.security_message_sent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The reload has already run while the dialog is still open: three rows, pass-3 included.
        assertEquals(3, list.getAdapter().getItemCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        // Dismissing the dialog does not change the list.
        assertEquals(3, list.getAdapter().getItemCount());
        // Rebound rows, the notified one's among them, can all notify again.
        for (int i = 0; i < 3; i++) {
            View send = row(main, i).findViewById(R.id.view_security_button_send);
            assertTrue("row " + i, send.isShown() && send.isEnabled());
        }
    }

    @Test
    public void notifyOfflineLeavesTheRowReadyToSendAgain() {
        Main2Activity main = TestSupport.startSession();
        // Marks the default network inactive, so the app sees no connection when notify is
        // clicked.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        View row = row(main, 0);
        row.findViewById(R.id.view_security_button_send).performClick();
        TestSupport.idle();
        View send = row.findViewById(R.id.view_security_button_send);
        // After the failed send the button is visible and enabled again and the progress bar is
        // gone, so the row is not left in a sending state.
        assertTrue(send.isShown() && send.isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.view_security_pb_progress).getVisibility());
    }
}
