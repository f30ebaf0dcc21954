/*
 * Holds session-wide state in companion-object fields and loads Firestore lists that depend on it.
 * Each fetch method starts a query, fills a TaskCompletionSource from the query's listeners and
 * returns that source's Task right away, so callers receive results asynchronously. fetchMembers
 * and fetchCondos build their queries from currentUser, and fetchCommonSpaces from realEstateId,
 * so those fields must be set before the calls. Common spaces are stored in realEstates after a
 * successful read and returned from there later, while members and condos are re-queried from the
 * server on each call.
 */
package app.condo.data

import android.content.Context
import android.util.Log
import app.model.Amenity
import app.model.CondoItem
import app.model.Profile
import app.model.Property
import app.model.UserAccount
import app.model.UserProfile
import app.util.ConnectionDialogs
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import imox.condo.app.incident.IncidentsActivity

/**
 * Has no instance members: all state and methods live in the companion object, so every caller
 * shares one copy per process.
 */
class SessionManager {

    companion object {

        var specialReservationLimit: Int? = 1
        private var lastQuery = ""

        /**
         * Document id under RealEstates that fetchCommonSpaces reads; a null value throws at its
         * !! when the first read is attempted.
         */
        var realEstateId: String? = null

        var condoId: String? = null

        var automaticAuthorization: Boolean = false

        var userName: String? = ""
        var userEmail: String? = ""

        /**
         * Supplies Id, admin, parent and sons to the member and condo queries; if it is null, the
         * !! on those reads throws before any query starts.
         */
        var currentUser: Property? = null
        /**
         * Caches the common-space list from fetchCommonSpaces; null means no successful read yet,
         * and setting it back to null makes the next call query again.
         */
        var realEstates: List<Amenity>? = null
        var incidentsActivity: IncidentsActivity? = null
        var selectedRealEstate: Amenity? = null
        var selectedCommonSpace: Amenity? = null
        var openingTime: String? = null
        var closingTime: String? = null

        /**
         * Loads the people of one role linked to currentUser and maps each document to a
         * UserProfile whose role and type are both the requested type; the type string picks the
         * collection, the field and the kind of filter.
         */
        fun fetchMembers(context: Context, type: String): Task<List<UserProfile>> {

            val tcs = TaskCompletionSource<List<UserProfile>>()

            val members = ArrayList<UserProfile>()

            // Admins come from the configured admins collection and every other type comes from
            // "profiles".
            val ref =
                if (type == UserProfile.Companion.getADMIN())
                    AppConfig.getInstance().adminsCollection
                else
                    "profiles"

            // Field the filter tests, e.g. ADMIN gives "adminId", SECURITY gives "real_estate",
            // and CONDOMINO or any other type gives "real_estates".
            val condoRef =
                if (type == UserProfile.Companion.getADMIN())
                    "adminId"
                else {
                    if (type == UserProfile.Companion.getSECURITY())
                        "real_estate"
                    else
                        "real_estates"
                }

            // For CONDOMINO, "real_estates" holds an array, so a profile matches when
            // currentUser.Id is one of its entries; Source.SERVER skips the local cache.
            if(type == UserProfile.Companion.getCONDOMINO()) {
                FirebaseFirestore
                    .getInstance()
                    .collection(ref)
                    .whereArrayContains(condoRef, currentUser?.Id!!)
                    .get(Source.SERVER)
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            // An empty result skips the loop and the task still resolves, with an
                            // empty list.
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->

                                    val profile = doc.toObject(
                                        Profile::class.java)!!; profile.profileId = doc.id

                                // The profile id comes from the document id; a null or empty
                                // picture becomes "" so the member always holds a non-null string.
                                val member = UserProfile()
                                member.email = profile.email!!
                                member.id = profile.profileId!!
                                member.name = profile.name!!
                                member.picture =
                                    if (profile.picture.isNullOrEmpty()) "" else profile.picture!!
                                member.role = type
                                member.type = type

                                members.add(member)
                                }
                            // Resolves only after every document has been added, so callers see
                            // the whole list at once.
                            tcs.setResult(members)
                        }
                    }
                    .addOnFailureListener { exception ->

                    val alert = ConnectionDialogs.instance
                    // With no network, the dialog is shown too; the task fails either way.
                    if(! alert.isNetworkAvailable(context))
                        alert.showCommunicationError(context)
                    tcs.setException(exception)
                    }
            }
            else if(type == UserProfile.Companion.getADMIN()) {
                // For ADMIN, whereIn matches "adminId" against each entry of currentUser.admin, so
                // one query covers all admins linked to this property.
                FirebaseFirestore
                    .getInstance()
                    .collection(ref)
                    .whereIn(condoRef, currentUser?.admin!!.toList())
                    .get(Source.SERVER)
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->
                                    try {
                                        // This conversion sits inside try, so a document that
                                        // cannot be mapped or lacks a required field is logged
                                        // under "User Admin" and skipped while the others are
                                        // still returned.
                                        val account = doc.toObject(
                                            UserAccount::class.java)!!; account.adminId = doc.id

                                    val member = UserProfile()
                                    member.email = account.email!!
                                    member.id = account.adminId!!
                                    member.name = account.name!!
                                    member.picture =
                                        if (account.picture.isNullOrEmpty()) "" else account.picture!!
                                    member.role = type
                                    member.type = type

                                    members.add(member)
                                    } catch (e: Exception) {
                                        Log.i("User Admin", e.localizedMessage ?: e.toString())
                                    }
                                }
                            // Resolves with whatever documents mapped, which can be fewer than the
                            // query returned.
                            tcs.setResult(members)
                        }
                    }
                    .addOnFailureListener { exception ->
                        val alert = ConnectionDialogs.instance
                        if(! alert.isNetworkAvailable(context))
                            alert.showCommunicationError(context)
                        tcs.setException(exception)
                    }
            }
            else {
                // Handles SECURITY, with an exact match on "real_estate", and any type not matched
                // above, with an exact match on "real_estates"; both compare against
                // currentUser.Id.
                FirebaseFirestore
                    .getInstance()
                    .collection(ref)
                    .whereEqualTo(condoRef, currentUser?.Id!!)
                    .get(Source.SERVER)
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            // As in the other branches, zero documents leads to an empty list
                            // rather than a failure.
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->

                                    val profile = doc.toObject(
                                        Profile::class.java
                                    )!!; profile.profileId = doc.id

                                    val member = UserProfile()
                                    member.email = profile.email!!
                                    member.id = profile.profileId!!
                                    member.name = profile.name!!
                                    member.picture =
                                        if (profile.picture.isNullOrEmpty()) "" else profile.picture!!
                                    member.role = type
                                    member.type = type

                                    members.add(member)
                                }
                            tcs.setResult(members)
                        }
                    }
                    .addOnFailureListener { exception ->

                        val alert = ConnectionDialogs.instance
                        if(! alert.isNetworkAvailable(context))
                            alert.showCommunicationError(context)
                        tcs.setException(exception)
                    }
            }
            // Returned before the query completes; the result or exception is set later by the
            // listeners above.
            return tcs.task
        }

        /**
         * The first call loads common spaces from RealEstates/{realEstateId}/CommonSpaces. Calls
         * after a successful read return the stored realEstates without a read. realEstateId must be non-null.
         */
        fun fetchCommonSpaces(): Task<List<Amenity>> {
            val tcs = TaskCompletionSource<List<Amenity>>()
            val amenities = ArrayList<Amenity>()
            // The null test is the whole cache check, so an empty list from a successful read is
            // cached too and not re-queried.
            if(realEstates == null) {
                FirebaseFirestore
                    .getInstance()
                    .collection("RealEstates")
                    .document(realEstateId!!)
                    .collection("CommonSpaces")
                    .get()
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            // With no documents the loop is skipped and an empty list is both
                            // stored and returned.
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->

                                    var amenity = doc.toObject(Amenity::class.java)!! ; amenity.id = doc.id

                                // The Amenity id is taken from the document id, since it is not
                                // read from the document's fields.
                                amenities.add(amenity)
                                }
                            // Stored only after a successful read, so a failed one is read again
                            // by the next call.
                            realEstates = amenities
                            tcs.setResult(amenities)
                        }
                    }
                    .addOnFailureListener { exception -> tcs.setException(exception) }
            }
            else {
                // Returns an already-completed task holding the cached list, with no Firestore
                // access.
                tcs.setResult(realEstates)
            }
            return tcs.task
        }

        /**
         * Loads CondoItem records by their "real_estate" field, covering either several properties
         * or just the current one depending on currentUser.parent.
         */
        fun fetchCondos(context: Context): Task<List<CondoItem>> {

            val tcs = TaskCompletionSource<List<CondoItem>>()
            val condos = ArrayList<CondoItem>()

            // Only an explicit true selects the parent branch; false or a null currentUser goes to
            // the else branch, where a null currentUser throws at Id!!.
            if (currentUser?.parent == true) { // parent property: condos of all its sons

                FirebaseFirestore
                    .getInstance()
                    .collection("Condos")
                    .whereIn("real_estate", currentUser?.sons as List<Any>)
                    .get(Source.SERVER)
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->

                                    val condo = doc.toObject(CondoItem::class.java)!!; condo.condoId = doc.id

                                    condos.add(condo)
                                }
                            // Resolves with all condos across the listed sons in a single list.
                            tcs.setResult(condos)
                        }
                    }
                    .addOnFailureListener { exception ->
                        val alert = ConnectionDialogs.instance
                        // With no network a communication dialog is shown as well; in both cases
                        // the task fails with the Firestore exception.
                        if(! alert.isNetworkAvailable(context))
                            alert.showCommunicationError(context)
                        tcs.setException(exception)
                    }
            }
            else { // otherwise: condos of this real estate only

                // Exact match on the current property's own id, read from the server rather than
                // the cache.
                FirebaseFirestore
                    .getInstance()
                    .collection("Condos")
                    .whereEqualTo("real_estate", currentUser?.Id!!)
                    .get(Source.SERVER)
                    .addOnCompleteListener { task ->
                        /* @formatter:off */
                        if (task.isSuccessful) {
                            if (task.result?.documents!!.size > 0)
                                task.result?.documents?.forEach { doc ->

                                    val condo = doc.toObject(CondoItem::class.java)!!; condo.condoId = doc.id

                                    condos.add(condo)
                                }
                            // Resolves with the condos of this one property, empty if none match.
                            tcs.setResult(condos)
                        }
                    }
                    .addOnFailureListener { exception ->
                        val alert = ConnectionDialogs.instance
                        if(! alert.isNetworkAvailable(context))
                            alert.showCommunicationError(context)
                        tcs.setException(exception)
                    }
            }

            // The Task completes through whichever branch's listeners ran, so callers attach their
            // own listeners to it.
            return tcs.task
        }
    }
}
