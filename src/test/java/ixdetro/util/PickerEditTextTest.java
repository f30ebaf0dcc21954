/*
 * Robolectric tests of PickerEditText on the incident detail screen. Tapping the field opens a
 * PickerDialog fragment tagged with the field's title. Choosing a row fills the field's text and
 * item and closes the dialog. Cancelling the dialog clears both, so required validation then
 * fails. Each test builds the activity only after TestSupport has seeded data and started a
 * session.
 */
package ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.CondoItem;
import imox.condo.app.TestSupport;
import imox.condo.app.incident.IncidentDetailActivity;
import imox.condo.security.app.R;
import picklist.PickerDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerEditTextTest {

    private IncidentDetailActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        TestSupport.startSession();
        // setup() takes the activity through create, start and resume, so its views and fragment
        // manager exist before the tests look anything up.
        screen = Robolectric.buildActivity(IncidentDetailActivity.class).setup().get();
        TestSupport.idle();
    }

    /** Taps the field and returns the rows of the picker it opened under the given title. */
    private RecyclerView open(PickerEditText<?> field, String title) {
        // The idle lets posted work run, such as the dialog's fragment transaction, so that the
        // lookup by tag below can find the picker.
        field.performClick();
        TestSupport.idle();
        PickerDialog<?> picker = (PickerDialog<?>) screen.getSupportFragmentManager().findFragmentByTag(title);
        // The rows live in the dialog's own window, not the activity's, so they are found through
        // getDialog().
        return picker.getDialog().findViewById(R.id.pickerList);
    }

    @Test
    public void pickingARowFillsTheFieldAndDismissingClearsIt() {
        PickerEditText<CondoItem> condo = screen.findViewById(R.id.condoId);
        // Kotlin's default message (required_label) is not visible from Java: the screen's own check
        // of the type field covers it (IncidentDetailActivityTest).
        String required = screen.getString(R.string.required_label);
        RecyclerView rows = open(condo, "Condo");
        // Two condos give four texts, unit then building for each row, in the order the rows
        // appear.
        assertEquals(Arrays.asList("101", "Torres del Parque", "202", "Torres del Parque"), TestSupport.texts(rows));
        // Each row is a vertical LinearLayout, so a row's unit and building stack one above the
        // other.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rows.getChildAt(0)).getOrientation());
        // Child 1 is the second row, the 202 condo.
        rows.getChildAt(1).performClick();
        TestSupport.idle();
        // The text joins the row's two parts with " - ", while the item keeps the condo's id.
        assertEquals("202 - Torres del Parque", condo.getText().toString());
        assertEquals("c-202", condo.getItem().getCondoId());
        // Picking a row dismisses the dialog, leaving no fragment behind.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(condo.validate(required));
        assertNull(condo.getError());

        open(condo, "Condo");
        ((PickerDialog<?>) screen.getSupportFragmentManager().findFragmentByTag("Condo")).getDialog().cancel();
        TestSupport.idle();
        assertEquals("", condo.getText().toString());
        assertNull(condo.getItem());
        assertFalse(condo.validate(required));
        assertEquals("This field is required", condo.getError());
        // After the failed check, the field holds the focus, so the error is where the user is
        // looking.
        assertTrue(condo.isFocused());
    }

    @Test
    public void aFieldWithTheActivityItselfAsItsContextOpensToo() {
        // as inflated in an activity layout without a theme of its own
        PickerEditText<CondoItem> field = new PickerEditText<>(screen, Robolectric.buildAttributeSet().build());
        // The items are empty, so only the opening of the dialog under the tag "Plain" is checked,
        // not its rows.
        field.configure(new ArrayList<>(), "Plain", 2, 1);
        field.performClick();
        TestSupport.idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("Plain"));
    }
}
