/*
 * Shows the details of one contact. onCreate sets up the back toolbar and reads a Profile from the
 * "profile" extra of the launching intent. It then finds the views, gives the condo list a
 * vertical layout, and calls bindProfile only when a profile was read. bindProfile fills the name,
 * phone and email, loads the picture when there is one, and lists the profile's condos. The Up
 * arrow is routed to the back action.
 */
package imox.condo.app.contacts

import adapters.CondoListAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imox.condo.app.BaseActivity
import imox.condo.security.app.R
import app.model.Profile
import app.util.AppUtils

class ContactDetailActivity : BaseActivity() {

    companion object

    private var profile: Profile? = null
    lateinit var imgProfile: ImageView
    lateinit var profileName: TextView
    lateinit var profilePhone: TextView
    lateinit var profileEmail: TextView
    lateinit var profileCondos: RecyclerView
    lateinit var adapter: CondoListAdapter

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun bindProfile() {
        // An empty or null picture skips the load, so the image view keeps whatever the layout
        // gives it.
        if (!profile?.picture.isNullOrEmpty()) {
            AppUtils.loadProfileImage(imgProfile, this, profile?.picture)
        }
        profileName.text = profile?.name
        profilePhone.text = profile?.phone
        profileEmail.text = profile?.email
        // This needs both profile and its condos to be non-null, or the !! throws. onCreate only
        // calls bindProfile after checking profile.
        adapter = CondoListAdapter(profile?.condos!!, this)
        profileCondos.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        val toolbar = findViewById<View>(R.id.back_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(resources.getString(R.string.contacts_label))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val extras: Bundle? = intent.extras
        // With no extras the profile stays null, and the check below skips binding.
        extras?.let {
            profile = it.get("profile") as Profile
        }

        imgProfile = findViewById(R.id.img_profile)
        profileName = findViewById(R.id.profile_name_id)
        profilePhone = findViewById(R.id.profile_phone_id)
        profileEmail = findViewById(R.id.profile_email_id)
        profileCondos = findViewById(R.id.condoListId)

        profileCondos.setHasFixedSize(true)
        profileCondos.setItemViewCacheSize(20)
        profileCondos.isDrawingCacheEnabled = true
        profileCondos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        profileCondos.layoutManager = llm
        profileCondos.itemAnimator = DefaultItemAnimator()

        // This must come after the findViewById calls, because bindProfile writes to the lateinit
        // views and would throw if they were not yet assigned.
        if (profile != null) {
            bindProfile()
        }
    }


}
