/*
 * Shows two paged Firestore ticket lists in one RecyclerView: incident tickets, and today's solved
 * reservations for one chosen common space. The string selectedTab decides which query loadData
 * builds and which adapter it attaches. The tab buttons, swipe refresh, the spinner and the return
 * from the new-item screen all lead back to loadData or to a refresh of the current adapter. The
 * spinner sets commonSpaceId and selectedSpace, which both the reservation query and the
 * reservation editor read. While started, the activity registers itself on SessionManager, and it
 * unregisters in onStop.
 */
package imox.condo.app.incident

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import imox.condo.app.BaseActivity
import imox.condo.app.Main2Activity
import imox.condo.app.reservations.CommonSpaceItemAdapter
import imox.condo.app.reservations.EditEventActivity
import imox.condo.security.app.R
import java.text.SimpleDateFormat
import java.util.Date
import app.model.Amenity
import app.model.IncidentTicket
import app.model.ReservationTicket
import app.model.Ticket2
import app.condo.data.SessionManager

/**
 * Open, so subclasses can extend it; updateBadges is the only member that can be overridden.
 */
open class IncidentsActivity : BaseActivity(){
    private lateinit var incidentsList: RecyclerView
    private var incidentAdapter: IncidentAdapter? = null
    private var reservationAdapter: CommonSpaceItemAdapter? = null
    private lateinit var addIncidentButton: FloatingActionButton
    private lateinit var emptyLayout: LinearLayout
    private lateinit var emptyImage: ImageView
    private lateinit var emptyTitle: TextView
    private lateinit var emptyDetail: TextView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Taken from the "incident" extra in onCreate; when it is non-empty, the incident query
     * narrows to that one document.
     */
    private var incidentId: String? = null
    private lateinit var reservationButton: Button
    private lateinit var incidentButton: Button
    private lateinit var spinner: Spinner
    private var selectedSpace: Amenity? = null
    /**
     * Either "mIncidentBtn" or "mReservationBtn". onCreate sets it to the incident tab before the
     * first loadData, so the empty start value never reaches a query.
     */
    private var selectedTab: String = ""
    /**
     * Used by the reservation query until onSpacesLoaded replaces it with the first space's id; if
     * the space fetch fails it keeps this starting value.
     */
    private var commonSpaceId: String = "1"

    private lateinit var badge: TextView
    private lateinit var badgeReservation: TextView

    /**
     * With reload false, an existing adapter for the tab is reused and keeps the query it was
     * built with; only reload true rebuilds it from the current commonSpaceId or incidentId. Both
     * option sets are built from the same query, but only the one matching the tab is used.
     */
    private fun loadData(reload: Boolean) {
        // Query for items
        val query: Query = if(selectedTab.equals("mReservationBtn"))
            buildReservationQuery()
        else
            buildIncidentQuery()

        // Configuration
        val config = PagedList.Config.Builder().setEnablePlaceholders(false).setPrefetchDistance(10).setPageSize(20).setInitialLoadSizeHint(10).build()

        // Incident Options
        val incidentOptions: FirestorePagingOptions<IncidentTicket> = FirestorePagingOptions.Builder<IncidentTicket>()
            .setLifecycleOwner(this).setQuery(query, config, IncidentTicket::class.java).build()

        //Reservation options
        val reservationOptions: FirestorePagingOptions<ReservationTicket> = FirestorePagingOptions.Builder<ReservationTicket>()
            .setLifecycleOwner(this).setQuery(query, config, ReservationTicket::class.java).build()

        val showIncidents = selectedTab.equals("mIncidentBtn")
        val adapter: FirestorePagingAdapter<*, *>

        if (showIncidents) {
            if (incidentAdapter == null || reload) {
                incidentAdapter = IncidentAdapter(incidentOptions, this)
            }
            // The empty view follows itemCount at this moment, before startListening on this call.
            incidentAdapter?.let { setEmptyVisible(it.itemCount == 0) }
            incidentsList.setAdapter(incidentAdapter)
            adapter = incidentAdapter!!
        }else{
            if (reservationAdapter == null || reload) {
                reservationAdapter = CommonSpaceItemAdapter(reservationOptions, this)
            }
            reservationAdapter?.let { setEmptyVisible(it.itemCount == 0) }
            incidentsList.setAdapter(reservationAdapter)
            adapter = reservationAdapter!!
        }

        // Called every time, for both new and reused adapters.
        adapter.startListening()
    }

    /**
     * Three cases. With a non-empty incidentId, only that ticket is fetched. A user whose parent
     * flag is false sees INC tickets of the current real estate with a type in
     * LISTED_INCIDENT_TYPES, newest first. Any other user sees only "Seguridad" INC tickets from
     * the real estates listed in sons.
     */
    private fun buildIncidentQuery() : Query{
        //Adding RealEstate clause
        if(incidentId == null || incidentId!!.isEmpty()){
            // A null currentUser makes this comparison false, so it takes the else branch.
            if(SessionManager.currentUser?.parent == false){  //Puede ver todas las incidencias
                return FirebaseFirestore.getInstance().collection("Tickets")
                    .whereEqualTo("real_estate_id", SessionManager.realEstateId!!)
                    .whereEqualTo("ticket_type", "INC")
                    .whereIn("incident_type_name", LISTED_INCIDENT_TYPES)
                    .orderBy("created_on", Query.Direction.DESCENDING)
            }
            else{
                return FirebaseFirestore.getInstance().collection("Tickets")
                    .whereIn("real_estate_id", SessionManager.currentUser?.sons?.toList() as List<String>)
                    .whereEqualTo("ticket_type", "INC")
                    .whereEqualTo("incident_type_name", "Seguridad")
                    .orderBy("created_on", Query.Direction.DESCENDING)
            }
        } else {
            // Only the requested incident
            return FirebaseFirestore.getInstance().collection("Tickets")
                .whereEqualTo(FieldPath.documentId(), incidentId)
        }
    }

    //Queries for reservations
    private fun buildReservationQuery() : Query{
        //Adding RealEstate clause
        val date = Date()
        // Today's date becomes a yyyyMMdd number in the default time zone, and start_number must
        // equal it exactly. The query therefore lists only reservations starting today for the
        // selected space.
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val strdate = dateFormat.format(date)
        val numDate = strdate.toInt()

        return FirebaseFirestore.getInstance().collection("Tickets")
            .whereEqualTo("real_estate_id", SessionManager.realEstateId!!)
            .whereEqualTo("status", Ticket2.STATUS_SOLVED)
            .whereEqualTo("ticket_type", "RES")
            .whereEqualTo("common_space_id", commonSpaceId)
            .whereEqualTo("start_number", numDate)

    }


    /**
     * onSpacesLoaded runs only on success. On failure no spinner is set up and commonSpaceId stays
     * at its starting value.
     */
    private fun loadSpaces() {
        SessionManager.fetchCommonSpaces()
            .addOnSuccessListener { onSpacesLoaded() }
            .addOnFailureListener { } // Failures are ignored
    }


    private fun openNewItemScreen(){
        val intent: Intent

        // Every tab except reservations opens the incident screen; REORDER_TO_FRONT brings an
        // already running instance forward instead of stacking a new one.
        if(!selectedTab.equals("mReservationBtn")){
            intent = Intent(this, IncidentDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        } else {
            intent = Intent(this, EditEventActivity::class.java)
            // The "realEstateId" extra carries the current user's Id, and the !! throws if there
            // is no current user.
            intent.putExtra("realEstateId", SessionManager.currentUser?.Id!!)
            intent.putExtra("commonSpaceId", commonSpaceId)
            intent.putExtra("opening_time", selectedSpace?.opening_time)
            intent.putExtra("closing_time", selectedSpace?.closing_time)
            intent.putExtra("reservationLimit", selectedSpace?.reservationLimit)
            intent.putExtra("reservationTerm", selectedSpace?.reservationTerm)
            intent.putExtra("reservationTermUp", selectedSpace?.reservationTermUp)
            // These space fields are also stored on SessionManager, where EditEventActivity reads
            // them.
            SessionManager.automaticAuthorization = selectedSpace?.automatic_authorization == true
            SessionManager.openingTime = selectedSpace?.special_opening_time
            SessionManager.closingTime = selectedSpace?.special_closing_time
            SessionManager.specialReservationLimit = selectedSpace?.special_reservationLimit
            SessionManager.selectedCommonSpace = selectedSpace
        }
        // onActivityResult refreshes the current list for this request code whatever the result
        // code is.
        startActivityForResult(intent, NEW_ITEM_REQUEST_CODE)
    }


    /**
     * The first space is used until the user picks another. With a single space no spinner is
     * set up, and that space stays selected.
     */
    private fun onSpacesLoaded(){
        // The list read here, SessionManager.realEstates, holds the spaces whose id and opening
        // fields feed the reservation query and editor.
        val realEstates = SessionManager.realEstates
        //to select first value
        if(realEstates!!.isNotEmpty()){
            commonSpaceId = realEstates[0].id!!
            selectedSpace = realEstates[0]
            if(realEstates.size > 1){
                // Spinner labels are the space names in list order, so position n in the spinner
                // is realEstates[n].
                val spinnerArrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, realEstates.map {it.name})
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = spinnerArrayAdapter
                spinner.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // position indexes realEstates, the same list the spinner labels
                            // came from, so both must keep the same order.
                            commonSpaceId = SessionManager.realEstates?.get(position)?.id!!
                            selectedSpace = SessionManager.realEstates?.get(position)
                            // Rebuilds with reload true, because a reused adapter would keep the
                            // previous space's query.
                            loadData(true)
                        }
                        override fun onNothingSelected(parent: AdapterView<*>) {

                        }
                    }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Only the request code is checked; a cancelled new-item screen still triggers a refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == NEW_ITEM_REQUEST_CODE){
            // Refresh the list
            if(selectedTab.equals("mIncidentBtn")){
                // Incidents are refreshed by invalidating the paging source; the reservation
                // adapter uses its own refreshList.
                incidentAdapter!!.invalidateSource()
            }
            else {
                reservationAdapter!!.refreshList()
            }
        }
    }

    /**
     * Order matters: views must be found before the listeners and loadData use them, and
     * incidentId and selectedTab are set before the first loadData reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incidents)

        // Get UI elements
        val mToolbar = findViewById<Toolbar>(R.id.back_toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar!!.setTitle(getResources().getString(R.string.reports))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        incidentsList = findViewById(R.id.incidentList)
        // The drawing-cache calls below are deprecated View APIs.
        incidentsList.setHasFixedSize(true)
        incidentsList.setItemViewCacheSize(20)
        incidentsList.setDrawingCacheEnabled(true)
        incidentsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        badge = findViewById<TextView>(R.id.badge_id)
        badgeReservation = findViewById<TextView>(R.id.badge_reserv_id)

        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        incidentsList.layoutManager = linearLayoutManager
        incidentsList.itemAnimator = DefaultItemAnimator()

        addIncidentButton = findViewById(R.id.addIncident)

        refreshLayout = findViewById(R.id.swipeRefreshLayout)

        emptyLayout = findViewById(R.id.emptytId)
        emptyImage = findViewById(R.id.emptyImageId)
        emptyTitle = findViewById(R.id.emptyTitleId)
        emptyDetail = findViewById(R.id.emptyDetailId)
        reservationButton = findViewById<Button>(R.id.reservationId)
        incidentButton = findViewById<Button>(R.id.incidentId)
        spinner = findViewById<Spinner>(R.id.commonSpacesId)

        addIncidentButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Launch proper screen
                openNewItemScreen()
            }
        })

        // Pull to refresh
        refreshLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // With no condoId nothing reloads, and stopRefreshing is the only method here that
                // clears the spinner.
                if(!SessionManager.condoId.isNullOrEmpty()) {
                    loadData(true) // Refresh
                }
            }
        })

        // If there are params
        val extras = getIntent().extras

        if(extras != null) {
            // Left null when the extra is absent, which means the full incident list is shown.
            incidentId = extras.getString("incident")
        }

        selectedTab = "mIncidentBtn"
        incidentButton.setSelected(true)

        reservationButton.setOnClickListener {
            // Clicking the tab that is already selected does nothing. Switching to reservations
            // shows the spinner row and swaps the empty-state texts. loadData(false) then reuses
            // the reservation adapter if one was already built.
            if(!this.selectedTab.equals("mReservationBtn")){
                (spinner.getParent() as View).visibility = View.VISIBLE

                reservationButton.setTextColor(this.resources.getColor(R.color.colorPrimary))
                incidentButton.setTextColor(this.resources.getColor(R.color.grayLightColor))
                selectedTab = "mReservationBtn"
                reservationButton.setSelected(true)
                incidentButton.setSelected(false)
                emptyImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_menu_reservations))
                emptyTitle.setText(getString(R.string.reservations_list_label))
                emptyDetail.setText(getString(R.string.reservations_list_empty))
                loadData(false)
            }
        }

        incidentButton.setOnClickListener {
            // Mirror of the reservation handler: it hides the spinner row, restores the incident
            // empty-state texts and reuses any existing incident adapter.
            if(!this.selectedTab.equals("mIncidentBtn")){
                (spinner.getParent() as View).visibility = View.GONE

                reservationButton.setTextColor(ContextCompat.getColor(this, R.color.grayLightColor))
                incidentButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                selectedTab = "mIncidentBtn"
                incidentButton.setSelected(true)
                reservationButton.setSelected(false)
                emptyImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_denuncias))
                emptyTitle.setText(getString(R.string.incidents_list_label))
                emptyDetail.setText(getString(R.string.incidents_list_empty))
                loadData(false)
            }
        }

        // The space fetch is asynchronous. The first loadData builds the incident list, which does
        // not depend on commonSpaceId, so it does not need to wait for the spaces.
        loadSpaces()
        loadData(false)
        updateBadges()
    }

    // Registered while started; onStop clears it.
    public override fun onStart() {
        super.onStart()
        // The reference is set only between onStart and onStop, so SessionManager never holds a
        // stopped activity.
        SessionManager.incidentsActivity = this
    }

    public override fun onStop() {
        SessionManager.incidentsActivity = null
        super.onStop()
    }

    /**
     * Public so code outside loadData can also toggle the empty view.
     */
    fun setEmptyVisible(visible: Boolean) {
        this.emptyLayout.visibility = if(visible) View.VISIBLE else View.GONE
    }


    /**
     * Ends the swipe-refresh animation; nothing in this class calls it.
     */
    fun stopRefreshing() {
        this.refreshLayout.setRefreshing(false)
    }

    /**
     * Reads both counts from Main2Activity. A zero count hides its badge and clears the text; any
     * other count shows the number.
     */
    open fun updateBadges(){
        val mCountIncidents = Main2Activity.getIncidentCount()
        val mCountReservation = Main2Activity.getReservationCount()
        if (mCountIncidents == 0) {
            badge.setVisibility(View.GONE)
            badge.setText("")
        } else {
            badge.setVisibility(View.VISIBLE)
            badge.setText(mCountIncidents.toString())
        }
        if(mCountReservation == 0) {
            badgeReservation.setVisibility(View.GONE)
            badgeReservation.setText("")
        } else {
            badgeReservation.setVisibility(View.VISIBLE)
            badgeReservation.setText(mCountReservation.toString())
        }
    }


    companion object {
        /** The incident types the tab lists; Main2Activity's badge counts only these. */
        @JvmField
        val LISTED_INCIDENT_TYPES = listOf("Seguridad", "Ruido")

        /**
         * Ties startActivityForResult in openNewItemScreen to the check in onActivityResult; both
         * must use this same value.
         */
        private const val NEW_ITEM_REQUEST_CODE = 453
    }

}
