/*
 * Drives the contacts screen under Robolectric against Firestore data, checking the resident list,
 * the detail screen a row opens, search filtering, pull-to-refresh, the error dialog on a failed
 * read and the paged adapter. Each test may edit documents through TestSupport after setUp and
 * before start() builds the activity, then reads rows back as lists of their texts. The
 * DeniedFirestore query and document shadows, applied to the instrumented Firestore package, let a
 * test make reads fail by setting ShadowQuery.fail before the screen loads.
 */
package imox.condo.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.Profile;
import imox.condo.app.DeniedFirestore;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

/**
 * The Firestore package must be instrumented so that Robolectric can apply the DeniedFirestore
 * shadows to its query and document classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeniedFirestore.ShadowQuery.class, DeniedFirestore.ShadowDocument.class},
        instrumentedPackages = "com.google.firebase.firestore")
public class ContactsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so any document edits a test makes come after it and before
        // start().
        TestSupport.seed();
    }

    private static ContactsActivity start() {
        // The session is opened before the activity is built; idle() then lets pending
        // asynchronous reads and their callbacks finish before the caller asserts.
        TestSupport.startSession();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestSupport.idle();
        return contacts;
    }

    private static RecyclerView list(ContactsActivity contacts) {
        return contacts.findViewById(R.id.contactList);
    }

    private static String row(RecyclerView list, int position) {
        // Idles first so pending adapter and layout updates have placed the row's view; the result
        // is that row's texts in layout order, such as name, phone and email.
        TestSupport.idle();
        return TestSupport.texts(list.getChildAt(position)).toString();
    }

    private static SearchView search(ContactsActivity contacts) {
        // The search view is the action view of a toolbar menu item, not a view of the layout, so
        // it is reached through the menu.
        Toolbar toolbar = contacts.findViewById(R.id.back_toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void listsResidentsWithTheirCondosAndOpensTheDetail() throws Exception {
        // Gives a profile a picture URI that points at an app resource, so the detail screen
        // opened for it has an image Picasso can load.
        TestSupport.document("profiles/res-luis").update("picture",
                "android.resource://imox.condo.security.app/" + R.mipmap.photo);
        ContactsActivity contacts = start();
        RecyclerView list = list(contacts);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("[Ana Ruiz, 555-0101, ana@torres.example]", row(list, 0));
        assertEquals("[Luis Mora, 555-0102, luis@torres.example]", row(list, 1));
        assertPicassoLoads(list.getChildAt(0).findViewById(R.id.contactPicture));

        // Clicking a row only records the started intent under Robolectric, so the detail activity
        // is built by hand from that intent.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        // subList(1, 6) skips the first text of the content view and keeps name, phone, email,
        // condo number and real estate name.
        assertEquals("[Luis Mora, 555-0102, luis@torres.example, 202, Torres del Parque]",
                TestSupport.texts(detail.findViewById(android.R.id.content)).subList(1, 6).toString());
        // With no language chosen, the device's locale (and its country) stays, so the phone is a link
        assertEquals(Locale.US, Locale.getDefault());
        TextView phone = detail.findViewById(R.id.profile_phone_id);
        // The phone text carries a tel: link made of the digits only: 555-0102 becomes 5550102.
        assertEquals("tel:5550102", phone.getUrls()[0].getURL());
        assertPicassoLoads(detail.findViewById(R.id.img_profile));
    }

    // Picasso decodes on its own threads, then sets its drawable on the main thread
    private static void assertPicassoLoads(ImageView view) throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps, about two seconds in all, idling the main
        // looper each round so Picasso's posted result can be applied; the assertion after the
        // loop fails if the drawable never turned into Picasso's.
        for (int i = 0; i < 100 && !String.valueOf(view.getDrawable()).contains("PicassoDrawable"); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertTrue(String.valueOf(view.getDrawable()).contains("PicassoDrawable"));
    }

    @Test
    public void aParentRealEstateListsEachSonsResidentsOnce() {
        // Makes the real estate a parent with two sons and spreads the residents over them; one
        // resident is in both sons, so that resident would be listed twice without de-duplication.
        TestSupport.document("RealEstates/torres").update("parent", true, "sons", List.of("north", "south"));
        TestSupport.document("profiles/res-ana").update("real_estates", List.of("north", "south"));
        TestSupport.document("profiles/res-luis").update("real_estates", List.of("south"));
        TestSupport.document("profiles/res-eva").set(Map.of("name", "Eva Paz", "real_estates", List.of("north")));
        TestSupport.document("Condos/c-101").update("real_estate", "north");
        TestSupport.document("Condos/c-202").update("real_estate", "south");
        // A third condo in the second son links that same resident, giving them two condos in all.
        TestSupport.document("Condos/c-303").set(Map.of("number_id", "303", "real_estate", "south",
                "profiles_linkeds", List.of("res-ana")));

        ContactsActivity contacts = start();
        RecyclerView list = list(contacts);
        // Three rows, not four, though one resident is found under both sons; the rows stay in
        // name order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(row(list, 1).startsWith("[Eva Paz"));
        assertTrue(row(list, 2).startsWith("[Luis Mora"));
        list.getChildAt(0).performClick();
        // The profile handed to the detail screen carries both condos the resident is linked to.
        Profile ana = (Profile) shadowOf(contacts).getNextStartedActivity().getSerializableExtra("profile");
        assertEquals(2, ana.getCondos().size());
    }

    @Test
    public void searchFiltersByNameEmailOrPhone() {
        ContactsActivity contacts = start();
        RecyclerView list = list(contacts);
        SearchView search = search(contacts);
        // setQuery with submit false still filters, so filtering follows text changes; upper-case
        // input still matches one resident, so case is ignored.
        search.setQuery("LUIS", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("ana@torres", false);
        assertTrue(row(list, 0).startsWith("[Ana Ruiz"));
        // A fragment of the phone number matches as well, here with the query submitted.
        search.setQuery("0102", true);
        assertTrue(row(list, 0).startsWith("[Luis Mora"));
        search.setQuery("nobody", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // With no match the empty view shows; clearing the query restores both residents and hides
        // it again.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.emptytId).getVisibility());
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, contacts.findViewById(R.id.emptytId).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndClearsTheSearch() throws Exception {
        ContactsActivity contacts = start();
        // Filters first and adds a third resident afterwards, so the refresh has to both clear the
        // query and read the profiles again.
        search(contacts).setQuery("ana", false);
        TestSupport.document("profiles/res-new").set(Map.of("name", "Eva Paz", "real_estates", List.of("torres")));

        SwipeRefreshLayout refresh = contacts.findViewById(R.id.swipeRefreshLayout);
        TestSupport.pullToRefresh(refresh);
        TestSupport.idle();

        // After the refresh the query is empty, the spinner is stopped and the new resident sorts
        // into the middle by name.
        assertEquals("", search(contacts).getQuery().toString());
        assertFalse(refresh.isRefreshing());
        RecyclerView list = list(contacts);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(row(list, 1).startsWith("[Eva Paz"));
    }

    @Test
    public void aFailedLoadShowsTheErrorDialog() {
        // Every shadowed query now fails; the dialog shows that failure's permission message.
        DeniedFirestore.ShadowQuery.fail = true;
        ContactsActivity contacts = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Missing or insufficient permissions.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No adapter is attached when the first load fails.
        assertNull(list(contacts).getAdapter());
        // Typing before any list has loaded filters nothing and keeps the screen.
        search(contacts).setQuery("ana", true);
        assertFalse(contacts.isFinishing());
    }

    @Test
    public void thePagedContactAdapterListsProfilesAndStopsTheSpinner() {
        ContactsActivity contacts = start();
        // Turns the spinner on first, so the test can see the adapter turn it off once its first
        // page has loaded.
        contacts.showRefreshing();
        // Profiles whose real_estates array holds torres, ordered by name, read in pages of ten.
        Query query = FirebaseFirestore.getInstance().collection("profiles")
                .whereArrayContains("real_estates", "torres").orderBy("name");
        ContactAdapter adapter = new ContactAdapter(new FirestorePagingOptions.Builder<Profile>()
                .setQuery(query, new PagedList.Config.Builder().setPageSize(10).build(), Profile.class).build(), contacts);
        RecyclerView list = list(contacts);
        list.setAdapter(adapter);
        // startListening begins the paged loads; the bound first row and the stopped spinner show
        // that the adapter loaded data and reported back to the activity.
        adapter.startListening();
        assertEquals("[Ana Ruiz, 555-0101, ana@torres.example]", row(list, 0));
        assertFalse(((SwipeRefreshLayout) contacts.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
