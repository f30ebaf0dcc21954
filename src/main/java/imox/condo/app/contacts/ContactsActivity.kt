/*
 * Lists contacts for the current session. loadData sends Firestore queries for profiles and
 * condos. The query shape depends on whether the user is a parent. Each side sets its own
 * completion flag, and whichever side finishes second calls showContacts. showContacts attaches
 * each condo to the profiles it links and puts a new ContactsAdapter on the list. The search view
 * built in onCreateOptionsMenu filters that adapter. Swipe-to-refresh clears the query and
 * reloads. Back first collapses an open search.
 */
package imox.condo.app.contacts

import adapters.ContactsAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.FirebaseFirestore
import androidx.core.view.MenuItemCompat
import app.condo.data.SessionManager
import imox.condo.app.BaseActivity
import imox.condo.security.app.R
import app.model.CondoItem
import app.model.Profile

class ContactsActivity : BaseActivity() {

    companion object

    private lateinit var mContacts : RecyclerView
    private lateinit var adapter : ContactsAdapter
    private lateinit var mRefreshLayout : SwipeRefreshLayout
    private lateinit var mEmptytId : LinearLayout
    private val profiles = ArrayList<Profile>()
    private val condos = ArrayList<CondoItem>()

    private lateinit var searchView: SearchView

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Loads profiles and condos; the list is shown once both have finished.
    // Non-parent users query their own real estate, otherwise each son is queried.
    private fun loadData() {
        // These flags are local to each call and captured by the listeners. Task listeners added
        // without an executor run on the main thread, so the checks do not race.
        var profileFinish = false
        var condoFinish = false

        // A null user or a null parent flag also takes the else branch.
        if (SessionManager.currentUser?.parent == false) {
            FirebaseFirestore.getInstance().collection("profiles")
                .whereArrayContains("real_estates", SessionManager.realEstateId!!)
                .orderBy("name").get()
                .addOnSuccessListener { snapshot ->
                    profiles.clear()
                    for (document in snapshot.documents) {
                        // profileId is copied from the document id. linkCondosToProfiles matches
                        // on it later.
                        profiles.add(document.toObject(Profile::class.java)!!.also { it.profileId = document.id })
                    }
                    profileFinish = true
                    if (condoFinish) {
                        showContacts()
                    }
                }
                .addOnFailureListener { showError(it.localizedMessage) }
        } else {
            // This counts replies, failures included. For example, with 3 sons and one failing
            // query, the counter still reaches 3 and the list appears with the profiles that did
            // load.
            var profileCounter = 0
            // This is the number of replies expected, one per son. With zero sons no query is
            // sent, and the condo branch below shows the empty list.
            val nProfiles = SessionManager.currentUser?.sons?.size!!

            // The list is cleared once, before any query and not in each reply, so results from
            // every son build up in the same list.
            profiles.clear()

            for (id in SessionManager.currentUser?.sons!!) {
                FirebaseFirestore.getInstance().collection("profiles")
                    .whereArrayContains("real_estates", id)
                    .orderBy("name").get()
                    .addOnSuccessListener { snapshot ->
                        profileCounter++
                        for (document in snapshot.documents) {
                            val profile = document.toObject(Profile::class.java)!!.also { it.profileId = document.id }
                            // skip profiles already returned for another son
                            if (profiles.find { it.profileId == profile.profileId } == null) {
                                profiles.add(profile)
                            }
                        }
                        if (profileCounter == nProfiles) {
                            profileFinish = true
                            if (condoFinish) {
                                showContacts()
                            }
                        }
                    }
                    .addOnFailureListener {
                        profileCounter++
                        showError(it.localizedMessage)
                        if (profileCounter == nProfiles) {
                            profileFinish = true
                            if (condoFinish) {
                                showContacts()
                            }
                        }
                    }
            }
        }

        // This uses the same condition as the profile branch, so both halves query the same real
        // estates.
        if (SessionManager.currentUser?.parent == false) {
            FirebaseFirestore.getInstance().collection("Condos")
                .whereEqualTo("real_estate", SessionManager.realEstateId!!)
                .get()
                .addOnSuccessListener { snapshot ->
                    condos.clear()
                    for (document in snapshot.documents) {
                        condos.add(document.toObject(CondoItem::class.java)!!)
                    }
                    condoFinish = true
                    if (profileFinish) {
                        showContacts()
                    }
                }
                .addOnFailureListener { showError(it.localizedMessage) }
        } else {
            var condoCounter = 0
            // One reply is expected per son, the same count as nProfiles.
            val nCondos = SessionManager.currentUser?.sons?.size!!

            condos.clear()

            for (id in SessionManager.currentUser?.sons!!) {
                FirebaseFirestore.getInstance().collection("Condos")
                    .whereEqualTo("real_estate", id)
                    .get()
                    .addOnSuccessListener { snapshot ->
                        condoCounter++
                        for (document in snapshot.documents) {
                            // Condos are appended without the duplicate check used for profiles.
                            condos.add(document.toObject(CondoItem::class.java)!!)
                        }
                        if (condoCounter == nCondos) {
                            condoFinish = true
                            if (profileFinish) {
                                showContacts()
                            }
                        }
                    }
                    .addOnFailureListener {
                        condoCounter++
                        it.localizedMessage?.let { message -> showError(message) }
                        if (condoCounter == nCondos) {
                            condoFinish = true
                            if (profileFinish) {
                                showContacts()
                            }
                        }
                    }
            }
            // With zero sons no listener ever fires, so showContacts runs at once. It needs
            // mContacts to be set already, which onCreate does before calling loadData.
            if (nCondos == 0) {
                showContacts()
            }
        }
    }

    /**
     * Each condo is added to every profile whose id appears in its profiles_linkeds. A null list
     * matches no one. Each load builds new Profile objects, so condos appended here do not pile up
     * across refreshes.
     */
    private fun linkCondosToProfiles() {
        for (profile in this.profiles) {
            for (condo in this.condos) {
                if (condo.profiles_linkeds?.contains(profile.profileId) == true) {
                    profile.condos.add(condo)
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. The close button only dismisses it.
     */
    private fun showError(message: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.error_message_title))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.close_label) { _, _ -> }
            .show();
    }

    override fun onBackPressed() {
        // While the search field is expanded, back collapses it instead of leaving the screen.
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A fresh adapter over the linked profiles replaces any earlier one each time both loads
     * complete.
     */
    fun showContacts() {
        linkCondosToProfiles()
        adapter = ContactsAdapter(profiles, this)
        mContacts.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)

        val toolbar = findViewById<View>(R.id.back_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(resources.getString(R.string.contacts_label))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mContacts = findViewById(R.id.contactList)
        mContacts.setHasFixedSize(true)
        mContacts.setItemViewCacheSize(20)
        mContacts.isDrawingCacheEnabled = true
        mContacts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mContacts.layoutManager = llm
        mContacts.itemAnimator = DefaultItemAnimator()

        mRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mEmptytId = findViewById(R.id.emptytId)
        // A reload only happens when a condo id is set. Sending an empty query first resets any
        // filter on the current adapter.
        mRefreshLayout.setOnRefreshListener {
            if (!SessionManager.condoId.isNullOrEmpty()) {
                searchView.setQuery("", true)
                loadData()
            }
        }
        // The spinner is turned on before the first load starts.
        showRefreshing()
        loadData()

    }

    override public fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // The action view is cast to the framework SearchView, the same class as the field.
        searchView =
            MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as android.widget.SearchView

        searchView.setQueryHint(getString(R.string.search));
        var searchPlate : View ;
        // The search plate and its text field are looked up by framework id name, so their text
        // can be recolored white with a dark gray hint.
        val resId =
            searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null)
        searchPlate = searchView.findViewById<View>(resId)
        val resId1: Int =
            searchPlate.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null)
        val searchText: TextView = searchPlate.findViewById<View>(resId1) as TextView
        searchText.setTextColor(Color.WHITE)
        searchText.setHintTextColor(Color.DKGRAY)
        searchView.setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener {
            override    fun onQueryTextChange(newText: String):Boolean {
                // Filtering needs the adapter created by showContacts, so typing before the first
                // load completes filters nothing.
                if (::adapter.isInitialized) adapter.filter(newText);
                // Returning false lets SearchView go on with its default handling of the event.
                return false;
            }

            override  fun onQueryTextSubmit(query: String):Boolean {
                // Submitting runs the same filter as typing.
                if (::adapter.isInitialized) adapter.filter(query);
                return false;
            }
        }
        )
        return super.onCreateOptionsMenu(menu);
    }

    fun setEmptyVisible(show: Boolean) {
        // GONE also removes the empty-state layout from layout measurement, not just from view.
        mEmptytId.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * This shows the SwipeRefreshLayout spinner without needing a swipe.
     */
    fun showRefreshing() { mRefreshLayout.setRefreshing(true); }

    fun hideRefreshing() { mRefreshLayout.setRefreshing(false); }
}
