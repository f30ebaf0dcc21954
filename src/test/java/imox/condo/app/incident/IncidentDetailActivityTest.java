/*
 * Exercises the incident form under Robolectric with native graphics: choosing a condo and an
 * incident type from picker dialogs, attaching a picture through the chooser and the cropper,
 * checking required fields and saving a ticket to Firestore. setUp sets up a device whose external
 * storage and gallery app exist, which the image chooser flow relies on. Helpers drive the
 * pickers, the picture flow and the popup image menu, and ticket() reads a saved ticket back by
 * its description. DeniedFirestore switches make query or document reads fail, and a connectivity
 * switch puts the device offline, to check the dialogs and what still works.
 */
package imox.condo.app.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.condo.data.SessionManager;
import app.model.UserProfile;
import imox.condo.app.DeniedFirestore;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;
import picklist.PickerDialog;

/**
 * Native graphics mode gives real bitmap encoding and decoding, which the PNG written for the
 * cropper and the stored picture rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeniedFirestore.ShadowQuery.class, DeniedFirestore.ShadowDocument.class},
        instrumentedPackages = "com.google.firebase.firestore")
public class IncidentDetailActivityTest {

    /** One external storage for the whole run, as FileProvider keeps the roots it resolved first. */
    private static Path storage;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        // As on a device, the public Pictures folder lies inside the external storage.
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Public and external directories share one path, so any public folder resolves under the
        // external root.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The device's documents app answers the image chooser's gallery intent.
        ComponentName gallery = new ComponentName("com.android.documentsui", "com.android.documentsui.DocumentsActivity");
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        device.addIntentFilterForActivity(gallery, filter);
    }

    private static IncidentDetailActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume; idling afterwards lets
        // pending reads and their callbacks finish before the caller looks.
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        return detail;
    }

    private static void pickType(IncidentDetailActivity detail, int row) {
        // Tapping the type field opens a PickerDialog fragment tagged Incident type; each row
        // shows a code then a name, so row 0 is 01 Ruido and row 1 is 02 Seguridad.
        detail.findViewById(R.id.incident_type_id).performClick();
        TestSupport.idle();
        PickerDialog<?> picker = (PickerDialog<?>) detail.getSupportFragmentManager().findFragmentByTag("Incident type");
        RecyclerView rows = picker.getDialog().findViewById(R.id.pickerList);
        assertEquals(Arrays.asList("01", "Ruido", "02", "Seguridad"), TestSupport.texts(rows));
        rows.getChildAt(row).performClick();
        TestSupport.idle();
    }

    /** Picks a picture through the chooser and runs the cropper on it, as the device would. */
    private static void addPicture(IncidentDetailActivity detail, View button) throws Exception {
        // The tapped button must start the chooser for a result with request code 200.
        button.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        // Writes a 60 by 40 PNG to the cache directory and returns its file URI as the chooser's
        // result.
        File png = new File(detail.getCacheDir(), "gate.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Receiving the picked image must start the cropper with request code 203; the real crop
        // activity is then built on that intent and its result fed back, so the form gets a
        // cropped file.
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(detail).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static DocumentSnapshot ticket(String description) {
        // Finds a saved ticket by its exact description; idle() lets the query task complete, and
        // get(0) throws if no ticket matched.
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection("Tickets")
                .whereEqualTo("description", description).get();
        TestSupport.idle();
        return read.getResult().getDocuments().get(0);
    }

    @Test
    public void savesANewIncidentWithTypeAndPictureThatThenShowsInTheList() throws Exception {
        TestSupport.startSession();
        IncidentsActivity incidents = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        TestSupport.idle();
        incidents.findViewById(R.id.addIncident).performClick();
        // The add button starts the detail screen for a result with request code 453, which the
        // list later receives back.
        ShadowActivity.IntentForResult started = shadowOf(incidents).getNextStartedActivityForResult();
        assertEquals(IncidentDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(453, started.requestCode);
        IncidentDetailActivity detail = open(started.intent);

        // two condos: the first is preselected and the picker is shown
        assertEquals("101 - Torres del Parque", ((TextView) detail.findViewById(R.id.condoId)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.headerId).getVisibility());
        // Opens the condo picker and picks its second row, switching the form to condo 202.
        detail.findViewById(R.id.condoId).performClick();
        TestSupport.idle();
        PickerDialog<?> condos = (PickerDialog<?>) detail.getSupportFragmentManager().findFragmentByTag("Condo");
        ((RecyclerView) condos.getDialog().findViewById(R.id.pickerList)).getChildAt(1).performClick();
        TestSupport.idle();
        assertEquals("202 - Torres del Parque", ((TextView) detail.findViewById(R.id.condoId)).getText().toString());
        pickType(detail, 1);
        assertEquals("Seguridad", ((TextView) detail.findViewById(R.id.incident_type_id)).getText().toString());
        // No picker fragment remains once both choices are made.
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        ((EditText) detail.findViewById(R.id.description_id)).setText(" Stranger at the gate ");
        addPicture(detail, detail.findViewById(R.id.button_id));
        // Once a picture is attached, the add button hides and the edit button shows.
        assertEquals(View.GONE, detail.findViewById(R.id.button_id).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editbutton_id).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        assertTrue(detail.isFinishing());
        DocumentSnapshot saved = ticket("Stranger at the gate");
        // The document stores its own generated id under id.
        assertEquals(saved.getId(), saved.get("id"));
        // In order: ticket type, incident type code, type name, author profile, real estate id and
        // name, status, condo id and condo name; status is saved as null.
        assertEquals(Arrays.asList("INC", "security", "Seguridad", "guard-1", "torres", "Torres del Parque", null,
                        "c-202", "Tower B 202"),
                Arrays.asList(saved.get("ticket_type"), saved.get("incident_type"), saved.get("incident_type_name"),
                        saved.get("profile_id"), saved.get("real_estate_id"), saved.get("real_estate_name"),
                        saved.get("status"), saved.get("condo_id"), saved.get("condo_name")));
        // The first picture's url is a file URI; its parent must be incident_images under the
        // app's files directory and the file must not be empty.
        String url = (String) ((Map<?, ?>) ((List<?>) saved.get("pictures")).get(0)).get("url");
        File stored = new File(Uri.parse(url).getPath());
        assertEquals(new File(detail.getFilesDir(), "incident_images"), stored.getParentFile());
        assertTrue(stored.length() > 0);

        // Hands RESULT_OK back to the list as the detail screen would; the list then has three
        // rows with the new ticket first.
        shadowOf(incidents).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        RecyclerView list = IncidentsActivityTest.list(incidents);
        assertEquals(3, list.getAdapter().getItemCount());
        // Index 4 of a row's texts is the description, after type, real estate, date and status.
        assertEquals("Stranger at the gate", TestSupport.texts(list.getChildAt(0)).get(4));
        ImageView picture = list.getChildAt(0).findViewById(R.id.incidentPicture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Picasso decodes on its own threads and hands the stored file's picture over after a delay.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            // idleFor also advances the main looper clock by 300 ms, so Picasso's delayed posts
            // get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void typeAndDescriptionAreRequired() {
        TestSupport.startSession();
        // A null intent opens an empty form for a new incident.
        IncidentDetailActivity detail = open(null);
        TextView type = detail.findViewById(R.id.incident_type_id);
        EditText description = detail.findViewById(R.id.description_id);
        description.setText("Gate open");
        // With only a description filled in, saving flags the type field and goes no further.
        shadowOf(detail).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        assertEquals("This field is required", type.getError());

        description.setText("");
        // Picking a type clears its error; the now empty description is flagged and the screen
        // stays open.
        pickType(detail, 0);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        assertNull(type.getError());
        assertEquals("This field is required", description.getError());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aSingleCondoHidesThePickerAndNoCondoShowsADialog() {
        // Moves the second condo to another real estate, leaving one condo, which is preselected
        // while the picker header is hidden.
        TestSupport.document("Condos/c-202").update("real_estate", "elsewhere");
        TestSupport.startSession();
        IncidentDetailActivity detail = open(null);
        assertEquals("101 - Torres del Parque", ((TextView) detail.findViewById(R.id.condoId)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.headerId).getVisibility());

        // Moving the last condo away as well leaves none: a fresh form shows the no-condo dialog
        // and does not finish.
        TestSupport.document("Condos/c-101").update("real_estate", "elsewhere");
        TestSupport.idle();
        detail = open(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No condos were found for your account.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(detail.isFinishing());
    }

    /** Taps an item of the image menu, a popup window of its own among the window manager's views. */
    @SuppressWarnings("unchecked")
    private static void chooseFromImageMenu(IncidentDetailActivity detail, String title) throws Exception {
        detail.findViewById(R.id.editbutton_id).performClick();
        TestSupport.idle();
        // WindowManagerGlobal is a hidden platform class, so its list of root views is read
        // through reflection; the popup menu is the root added last, hence the last element.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        // find() searches that root depth first for the menu's ListView.
        ListView menu = find(roots.get(roots.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks every item whose text equals the title; the loop does not stop at the first
            // match.
            if (title.equals(menu.getAdapter().getItem(i).toString())) menu.performItemClick(null, i, i);
        }
        TestSupport.idle();
    }

    private static ListView find(View view) {
        // Returns the view itself when it is a ListView, otherwise the first ListView among its
        // descendants, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void imageMenuEditsAndDeletesThePictureWhichIsOptional() throws Exception {
        TestSupport.startSession();
        IncidentDetailActivity detail = open(null);
        // Attaches a picture through the image view rather than the add button, then works its
        // popup menu.
        addPicture(detail, detail.findViewById(R.id.image_id));

        chooseFromImageMenu(detail, "Change");
        // Change reopens the chooser with request code 200.
        assertEquals(200, shadowOf(detail).getNextStartedActivityForResult().requestCode);

        // Delete brings back the add button, and the ticket then saves without any pictures field.
        chooseFromImageMenu(detail, "Delete");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_id).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.editbutton_id).getVisibility());
        pickType(detail, 0);
        ((EditText) detail.findViewById(R.id.description_id)).setText("No picture after all");
        shadowOf(detail).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        assertNull(ticket("No picture after all").get("pictures"));
    }

    @Test
    public void failedTypeAndCondoReadsShowTheError() {
        TestSupport.startSession();
        // Query failure is switched on after startSession() and before the form opens; the form
        // shows the permission error and stays open.
        DeniedFirestore.ShadowQuery.fail = true;
        IncidentDetailActivity detail = open(null);
        assertEquals("Missing or insufficient permissions.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void offlineCondoAndMemberReadsFailBehindTheConnectionDialog() {
        TestSupport.startSession();
        Context app = RuntimeEnvironment.getApplication();
        // Marking the default network inactive makes the form's reads fail behind the offline
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        IncidentDetailActivity detail = open(null);
        assertEquals("The device is offline.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The members fetch must still complete while offline; only completion is checked, not
        // success.
        Task<?> members = SessionManager.Companion.fetchMembers(detail, UserProfile.Companion.getCONDOMINO());
        TestSupport.idle();
        assertTrue(members.isComplete());
    }

    @Test
    public void savesWithAPictureThoughTheRealEstateReadFailed() throws Exception {
        TestSupport.startSession();
        // Document reads fail here, yet the save finishes with the picture and the ticket still
        // carries the real estate name.
        DeniedFirestore.ShadowDocument.fail = true;
        IncidentDetailActivity detail = open(null);
        pickType(detail, 0);
        ((EditText) detail.findViewById(R.id.description_id)).setText("Gate left open");
        addPicture(detail, detail.findViewById(R.id.button_id));
        shadowOf(detail).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        assertTrue(detail.isFinishing());
        assertEquals("Torres del Parque", ticket("Gate left open").get("real_estate_name"));
    }
}
