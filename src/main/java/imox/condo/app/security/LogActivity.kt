/*
 * Shows a live, searchable list of security log entries for the session's real estate, or for all
 * its sons when the current user is a parent. onCreate sets up the recycler and swipe-to-refresh,
 * then calls queryLogs, which registers one Firestore snapshot listener. Each snapshot refills the
 * shared logs list, and refreshAdapter then builds a fresh SecurityAdapter over that list. The
 * search view is created in onCreateOptionsMenu and filters through the adapter only once one
 * exists, and onDestroy removes the listener.
 */
package imox.condo.app.security

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import app.condo.data.SessionManager
import imox.condo.app.BaseActivity
import imox.condo.security.app.R
import app.model.VisitorPass
import app.security.ui.SecurityAdapter

class LogActivity : BaseActivity() {

    private lateinit var logRecycler: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: LinearLayout
    private lateinit var searchView: SearchView
    private lateinit var adapter: SecurityAdapter

    /**
     * This is non-null after the first queryLogs call, and that is what stops later calls from
     * registering a second listener.
     */
    private var listenerRegistration: ListenerRegistration? = null

    /**
     * Every adapter built in refreshAdapter shares this list, and the snapshot listener clears and
     * refills it in place.
     */
    private val logs: MutableList<VisitorPass> = mutableListOf()

    /**
     * The first call attaches the listener; later calls, such as pull-to-refresh, only rebuild the
     * adapter from the current logs, and the query built on those calls is not attached.
     */
    private fun queryLogs() {
        var query = FirebaseFirestore.getInstance().collection("securityLog")
            .whereEqualTo("real_estate_id", SessionManager.realEstateId)
            .orderBy("created_on", Query.Direction.DESCENDING)
        // For a parent, the single-id filter is replaced by whereIn over the sons list; `parent!!`
        // and `sons!!` throw if the user or those fields are null.
        if (SessionManager.currentUser?.parent!!) {
            query = FirebaseFirestore.getInstance().collection("securityLog")
                .whereIn(
                    "real_estate_id",
                    SessionManager.currentUser?.sons!!.toList()
                )
                .orderBy("created_on", Query.Direction.DESCENDING)
        }
        if (listenerRegistration != null) {
            logRecycler.adapter = null
            refreshAdapter()
        } else {
            listenerRegistration = query.addSnapshotListener { snapshot, e ->
                if (snapshot != null) {
                    // Each snapshot replaces the whole list, and each entry gets its Firestore
                    // document id in securityId.
                    logs.clear()
                    for (doc in snapshot.documents) {
                        Log.i("SecurityLog ID", doc.id)
                        val log = doc.toObject(VisitorPass::class.java)!!
                        log.securityId = doc.id
                        logs.add(log)
                    }

                    Log.i("Count Log", logs.size.toString())

                    // The old adapter is detached before refreshAdapter installs a new one;
                    // isInitialized skips this on the first snapshot, before any adapter exists.
                    if (this::adapter.isInitialized) {
                        logRecycler.adapter = null
                    }

                    refreshAdapter()
                }

                // On an error, when an adapter exists, the current rows are redrawn rather than
                // cleared.
                if (e != null && this::adapter.isInitialized) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The up arrow goes through onBackPressed, so it also collapses an open search first.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        setSupportActionBar(findViewById<View>(R.id.back_toolbar) as Toolbar)
        supportActionBar!!.setTitle(resources.getString(R.string.log_label))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        this.logRecycler = this.findViewById(R.id.logList)
        this.logRecycler.setHasFixedSize(true)
        this.logRecycler.setItemViewCacheSize(20)
        this.logRecycler.isDrawingCacheEnabled = true
        this.logRecycler.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

        val mLayoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )

        this.logRecycler.layoutManager = mLayoutManager
        this.logRecycler.itemAnimator = DefaultItemAnimator()

        this.refreshLayout = this.findViewById(R.id.swipeRefreshLayout)
        this.emptyLayout = this.findViewById(R.id.emptytId)

        // Refresh runs only when condoId is set, and clearing the search with submit=true resets
        // the adapter filter first.
        this.refreshLayout.setOnRefreshListener {
            if (!SessionManager.condoId.isNullOrEmpty()) {
                this.searchView.setQuery("", true)
                this.queryLogs()
            }
        }

        showRefreshing()
        queryLogs()

    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, so searchView is recreated
     * alongside the new adapter.
     */
    fun refreshAdapter() {
        supportInvalidateOptionsMenu()
        adapter = SecurityAdapter(logs, this, VisitorPass.STATUS_LOG)
        this.logRecycler.adapter = adapter
        adapter.refreshView()
    }

    fun setEmptyVisible(visible: Boolean) {
        this.emptyLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showRefreshing() {
        this.refreshLayout.isRefreshing = true
    }

    fun hideRefreshing() {
        this.refreshLayout.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        val menuItem = menu.findItem(R.id.action_search)
        searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.queryHint = getString(R.string.search)

        // The search field inside the SearchView is found by framework resource names so its text
        // and hint colors can be changed.
        val editTextId = searchView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val editText = searchView.findViewById<View>(editTextId)
        val editTextTwoId = editText.context.resources.getIdentifier("android:id/search_src_text", null, null)

        val editTextTwo = editText.findViewById<View>(editTextTwoId) as TextView
        editTextTwo.setTextColor(Color.WHITE)
        editTextTwo.setHintTextColor(Color.DKGRAY)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Both submit and each keystroke filter the adapter, and returning false keeps the
            // SearchView's default handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (this@LogActivity::adapter.isInitialized) adapter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (this@LogActivity::adapter.isInitialized) adapter.filter(newText)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Removing the listener stops snapshots from touching logs and the recycler after the activity
     * ends.
     */
    override fun onDestroy() {
        listenerRegistration?.remove()
        super.onDestroy()
    }

    override fun onBackPressed() {

        if (!this.searchView.isIconified) {
            this.searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }

    companion object
}
