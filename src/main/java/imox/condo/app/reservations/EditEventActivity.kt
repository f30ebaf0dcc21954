/*
 * Lets a user create, edit or just view a reservation event for a common space, then stores it in
 * Firestore. onCreate reads the intent extras and either loads the existing event or starts a new
 * ReservationTicket; it also wires the pickers and loads condos and members through
 * SessionManager. Each date or time pick goes through applyTime, which checks the hour against the
 * intent's opening window or the day's ReservationSettings and uses findTimeSlot to enforce a
 * maximum usage length. Saving runs as a chain: validateAndSave checks the advance-booking window,
 * checkReservationOverlap queries existing events, and saveReservation writes the ticket. These
 * steps share mutable fields, mainly startDate, endDate, the two calendars, reservationLimit and
 * ownerId.
 */
package imox.condo.app.reservations

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import app.model.CondoItem
import app.model.ProfileEntry
import app.model.ReservationSettings
import app.model.ReservationTicket
import app.model.Ticket
import app.model.Ticket2
import app.model.UserProfile
import imox.condo.app.BaseActivity
import imox.condo.security.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import model.TimeSlot
import picker.DatePickerPopup
import app.condo.data.SessionManager
import ixdetro.util.PickerEditText
import app.util.AppUtils
import app.util.ConnectionDialogs
import widget.IntervalTimePickerDialog

/**
 * Holds all form state in mutable fields that the picker, dialog and Firestore callbacks read and
 * write. Firestore listeners added without an executor run on the main thread, so these fields are
 * only touched from the UI thread.
 */
class EditEventActivity : BaseActivity() {

    /**
     * Makes the toolbar's up arrow act like back; returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Called from the admin picker when the chosen profile has an empty id. The dialog can't be
     * cancelled, and afterwards the condo picker, not the admin picker, is reset to its
     * placeholder text.
     */
    fun showCondoNotLinked() {
        AlertDialog.Builder(this).setTitle(getString(R.string.warning_message))
            .setMessage(R.string.condo_no_linked).setCancelable(false)
            .setPositiveButton(getString(R.string.close_label), { dialog, which -> onCondoNotLinkedClosed(dialog, which) }).show()

        condoPicker.item = null
        condoPicker.setText(R.string.condo_lable)
    }

    /**
     * Turns the condos into one ProfileEntry per linked profile that can be found in profiles. For
     * example, a condo linked to ids p1 and p2, when only p1 has loaded, gives one entry. A condo
     * whose linked list is null gives none. Condo fields are copied first and profile fields
     * second, so the entry carries both.
     */
    fun buildCondoList(condos: List<CondoItem>): List<ProfileEntry> {
        val results = mutableListOf<ProfileEntry>()

        for (condo in condos) {
            val lstProfiles = condo.getProfiles_linkeds()
            if (lstProfiles != null) {
                for (profileId in lstProfiles) {
                    val profile = findProfileById(profileId)
                    if (profile != null) {
                        val entry = ProfileEntry()
                        entry.setCondoId(condo.getCondoId())
                        entry.setNumber_id(condo.getNumber_id())
                        entry.setDescription(condo.getDescription())
                        entry.setReal_estate(condo.getReal_estate())
                        entry.setReal_estate_name(condo.getReal_estate_name())
                        entry.setReal_estate_thumbnail(condo.getReal_estate_thumbnail())

                        // The entry id is the profile id; the condo picker copies it into ownerId,
                        // and saveReservation writes it as the reservation owner.
                        entry.setId(profile.id)
                        entry.setName(profile.name)
                        entry.setEmail(profile.email)
                        entry.setPicture(profile.picture)

                        results.add(entry)
                    }
                }
            }
        }

        return results
    }

    /**
     * Stores the admin whose name, email and picture the admin branch of saveReservation writes.
     */
    fun selectAdmin(admin: UserProfile) {
        selectedAdmin = admin
    }


    /**
     * Replaced by the fetched list in onCondosLoaded; buildCondoList reads it.
     */
    private var condos: MutableList<CondoItem> = mutableListOf()
    private lateinit var condoPicker: PickerEditText<ProfileEntry>
    private lateinit var headerLayout: LinearLayout

    /**
     * Filled by addAll in onAdminUsersLoaded and given to the admin picker.
     */
    private var admins = mutableListOf<UserProfile>()
    private lateinit var adminPicker: PickerEditText<UserProfile>
    private lateinit var headerAdminLayout: LinearLayout
    /**
     * Set only through selectAdmin; saveReservation force-unwraps its name and email when the
     * admin checkbox is ticked.
     */
    private var selectedAdmin: UserProfile? = null

    private lateinit var titleView: TextView
    private lateinit var startDateView: TextView
    private lateinit var startTimeView: TextView
    private lateinit var endDateView: TextView
    private lateinit var endTimeView: TextView
    private lateinit var statusView: TextView

    private lateinit var adminCheckBox: CheckBox

    /**
     * Stays null in edit mode until the Firestore read in loadReservation succeeds; in new mode
     * onCreate creates an empty ticket.
     */
    private var reservation: ReservationTicket? = null

    /**
     * Set from the condo picker only in the non-admin branch of saveReservation.
     */
    private lateinit var selectedCondo: ProfileEntry

    /**
     * Document ids from the intent that build the path
     * RealEstates/{realEstateId}/CommonSpaces/{commonSpaceId}/Events, which every Firestore call
     * here uses.
     */
    private var realEstateId = ""
    private var commonSpaceId = ""
    /**
     * Window strings from the intent. applyTime reads the hour before ":" and treats any "p" in
     * the string as afternoon.
     */
    private var openingTime: String? = null
    private var closingTime: String? = null
    private var itemId: String? = null
    /**
     * Largest number of overlapping events checkReservationOverlap allows. It starts from the
     * intent, and applyTime and checkAvailability overwrite it for each picked time.
     */
    private var reservationLimit: Int = 1
    /**
     * Copy of the intent's limit, restored by applyTime when an hour lies outside the session's
     * special window.
     */
    private var defaultReservationLimit: Int = 1
    /**
     * Minimum hours between now and the reservation, and maximum hours ahead. The default 2400
     * hours is 100 days. checkAvailability can replace both from the day settings.
     */
    private var reservationTerm: Int = 24
    private var reservationTermUp: Int = 2400
    /**
     * Opening and closing strings of the first window that checkAvailability matched, at index 0
     * and 1. The start-time picker resets the list, so each new start time begins a new chain of
     * windows.
     */
    private var reservedHours = mutableListOf<String>()

    /**
     * Owner id that checkReservationOverlap compares with each event's owner. Either picker sets
     * it; the admin branch of saveReservation writes it.
     */
    private var ownerId: String? = null

    /**
     * Gives day-granular integers that sort like the dates; day 5 of month 3 of year Y becomes
     * Y*10000+305. These are stored as start_number and end_number and queried in
     * checkReservationOverlap.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    /**
     * 1 means a new event, which gets a fresh id on save; 2 means editing the loaded event, which
     * keeps its id so the writes overwrite the same documents.
     */
    private var editMode = 1
    private var viewOnly = false
    /**
     * Minute step of both time pickers; onCreate takes it from the selected common space when that
     * value is positive.
     */
    private var intervalMinutes: Int = 1

    // internal variables for time set
    private val timeSeparator = ":"
    /**
     * Captured when the activity object is built; init seeds the picker's initial hour and minute
     * from it, and refreshCurrentTime updates them before each picker opens.
     */
    private val now = Calendar.getInstance()
    private var currentHour: Int
    private var currentMinute: Int

    init {
        currentHour = now.get(Calendar.HOUR_OF_DAY)
        currentMinute = now.get(Calendar.MINUTE)
    }

    /**
     * Closing the not-linked dialog has no further effect.
     */
    private fun onCondoNotLinkedClosed(dialog: DialogInterface, which: Int) {}

    /**
     * Needs realEstateId, commonSpaceId and a non-null itemId from the intent. Only a success
     * listener is attached, so if the read fails the form keeps its empty fields.
     */
    private fun loadReservation() {
        FirebaseFirestore.getInstance().collection("RealEstates").document(realEstateId).collection("CommonSpaces")
            .document(commonSpaceId).collection("Events")
            .document(itemId!!).get().addOnSuccessListener { snapshot -> onReservationLoaded(this@EditEventActivity, snapshot) }
    }

    /**
     * Fills the form from the stored event. The dates go into the fields and calendars before the
     * views, so later time picks and the overlap check start from the loaded values. A missing
     * start_date or end_date throws through the !! unwraps. A missing document leaves everything
     * untouched.
     */
    private fun onReservationLoaded(activity: EditEventActivity, snapshot: DocumentSnapshot) {

        if (snapshot.exists()) {
            activity.reservation = snapshot.toObject(ReservationTicket::class.java)
            // viewOnly is read from the intent before loadReservation starts, so it is already set
            // when this callback runs.
            if (activity.viewOnly) {
                activity.titleView.setEnabled(false)
                activity.startDateView.setEnabled(false)
                activity.endDateView.setEnabled(false)
                activity.startTimeView.setEnabled(false)
                activity.endTimeView.setEnabled(false)
            }
            // startDate and endDate hold the same Date objects that the calendars then copy from.
            activity.startDate = activity.reservation?.start_date!!
            activity.endDate = activity.reservation?.end_date!!
            activity.startCalendar.time = activity.startDate
            activity.endCalendar.time = activity.endDate

            activity.titleView.text = activity.reservation?.title
            activity.setDateText(activity.startDateView, activity.reservation?.start_date!!)
            activity.setTimeText(activity.startTimeView, activity.reservation?.start_date!!)
            activity.setDateText(activity.endDateView, activity.reservation?.end_date!!)
            activity.setTimeText(activity.endTimeView, activity.reservation?.end_date!!)

            if (activity.viewOnly) {
                // reservation_status_label is a format string with two slots: a color value and
                // the status text. fromHtml renders the result so the color can be applied as
                // markup.
                val statusText = ConnectionDialogs.instance.fromHtml(
                    String.format(
                        activity.getString(R.string.reservation_status_label),
                        activity.getStatusColor(activity.reservation?.status!!),
                        activity.getStatusText(activity.reservation?.status!!)
                    ))
                activity.statusView.setText(statusText)
            }
        }

    }

    /**
     * The new status (null, as Ticket.STATUS_NEW) is tested first. An unknown status gives an
     * empty string.
     */
    private fun getStatusColor(status: Int?): String {
        var colorValue = ""
        if (status == null) {
            colorValue = "#000000"
        } else if (status == Ticket2.STATUS_PENDING) {
            colorValue = "#000000"
        } else if (status == Ticket2.STATUS_INPROGRESS) {
            colorValue = "#60D5F3"
        } else if (status == Ticket2.STATUS_SOLVED) {
            colorValue = "#81E40E"
        } else if (status == 3) {
            colorValue = "#FF3C30"
        }

        return colorValue
    }

    /**
     * Uses the same order of tests as getStatusColor: null gives the new status text, the three
     * Ticket2 constants their labels, and 3 the denied text; any other value gives an empty
     * string.
     */
    private fun getStatusText(status: Int?): String {

        var statusText = ""
        if (status == null) {
            statusText = getString(R.string.status_new)
        } else if (status == Ticket2.STATUS_PENDING) {
            statusText = getString(R.string.status_pending)
        } else if (status == Ticket2.STATUS_INPROGRESS) {
            statusText = getString(R.string.status_inprocess)
        } else if (status == Ticket2.STATUS_SOLVED) {
            statusText = getString(R.string.status_solved)
        } else if (status == 3) {
            statusText = getString(R.string.status_denied)
        }

        return statusText
    }

    /**
     * Condomino members filled by onCondominoUsersLoaded. buildCondoList looks profiles up here by
     * id, so picker entries appear only after this list has loaded.
     */
    private var profiles = mutableListOf<UserProfile>()

    /**
     * Linear search that returns the first profile whose id matches, or null if the members
     * haven't loaded or the id is unknown.
     */
    private fun findProfileById(id: String): UserProfile? {

        for (p in profiles) {
            if (p.id == id) {
                return p
            }
        }

        return null
    }

    /**
     * Shows exactly one of the two picker headers. saveReservation reads the same checkbox to
     * decide which picker is required and which owner fields are written.
     */
    private fun onAdminToggled(activity: EditEventActivity, buttonView: CompoundButton?, isChecked: Boolean) {

        if (isChecked) {
            activity.headerLayout.visibility = View.GONE
            activity.headerAdminLayout.visibility = View.VISIBLE
        } else {
            activity.headerLayout.visibility = View.VISIBLE
            activity.headerAdminLayout.visibility = View.GONE
        }
    }

    /**
     * Checks the booking window before anything touches Firestore. For example, with
     * reservationTerm 24, a start 23 hours from now fails because now plus 24 hours is after it.
     * Both start and end must fall between now plus reservationTerm and now plus reservationTermUp
     * hours. Each rejection dismisses the progress shown by onOptionsItemSelected.
     */
    private fun validateAndSave() {
        val minFutureDate = Calendar.getInstance()
        minFutureDate.add(Calendar.HOUR, reservationTerm)
        val dateToCheck = minFutureDate.time
        val maxFutureDate = Calendar.getInstance()
        maxFutureDate.add(Calendar.HOUR, reservationTermUp)
        val dateToCheckUp = maxFutureDate.time
        if (dateToCheck.after(startDate) || dateToCheck.after(endDate)) {
            var msg = getString(R.string.event_dates_invalid_now)

            // With a term of 0 or less, the plain "not before now" message is shown instead of the
            // one that includes the term in hours.
            if (reservationTerm > 0) {
                val textFormat = getString(R.string.event_dates_invalid)
                msg = String.format(textFormat, reservationTerm)
            }
            AlertDialog.Builder(this).setTitle(getString(R.string.event_dates_error))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.close_label), { dialog, which -> onInvalidTimeNowClosed(dialog, which) })
                .show()
            dismissProgress()
            return
        } else if ((dateToCheckUp.before(startDate) || dateToCheckUp.before(endDate)) && reservationTermUp > 0) {
            var textFormat = getString(R.string.hours)
            var timeValue = reservationTermUp
            if (reservationTermUp > 24) {
                textFormat = getString(R.string.days)
                timeValue = reservationTermUp / 24
            }
            val msg = getString(R.string.event_dates_invalid_up)

            AlertDialog.Builder(this).setTitle(getString(R.string.event_dates_error))
                .setMessage(String.format(msg, timeValue, textFormat))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.close_label), { dialog, which -> onInvalidDatesClosed(dialog, which) })
                .show()
            dismissProgress()
            return
        }

        // Sends both the day numbers for the range query and the exact Dates for the interval
        // tests.
        checkReservationOverlap(
            Integer.parseInt(dateFormat.format(startDate)),
            Integer.parseInt(dateFormat.format(endDate)),
            startDate,
            endDate
        )
    }

    /**
     * Reads only events whose start_number lies between the new start day and end day, then
     * compares their exact times. If the reservation passes, saveReservation runs; if not, an
     * error dialog is shown. Only a success listener is attached.
     */
    private fun checkReservationOverlap(startDate: Int, endDate: Int, startDateF: Date, endDateF: Date) {
        var valid = true
        FirebaseFirestore.getInstance().collection("RealEstates").document(realEstateId).collection("CommonSpaces")
            .document(commonSpaceId).collection("Events").whereGreaterThanOrEqualTo("start_number", startDate)
            .whereLessThanOrEqualTo("start_number", endDate).get().addOnSuccessListener { snapshot ->
                var ownerThis = false
                var overlapCount = 0
                for (document in snapshot.documents) {
                    val event = document.toObject(ReservationTicket::class.java)
                    // Four half-open tests; together they detect any overlap. New 10:00-12:00
                    // against an event at 11:00-13:00 sets endInside, since 12:00 is after 11:00
                    // and not after 13:00. Against 12:00-13:00 all four are false, so back-to-back
                    // bookings pass.
                    val startInside = startDateF >= event?.start_date && startDateF < event?.end_date
                    val endInside = endDateF > event?.start_date && endDateF <= event?.end_date
                    val eventStartsInside = event?.start_date!! >= startDateF && event.start_date < endDateF
                    val eventEndsInside = event.end_date > startDateF && event.end_date <= endDateF
                    // denied reservations of other tickets do not block the slot
                    val deniedOther = event.id != reservation?.id && event.status == 3

                    // && binds tighter than ||, so an event is skipped when it doesn't overlap, or
                    // when it is another ticket's event with status 3.
                    if (!startInside && !endInside && !eventStartsInside && !eventEndsInside || deniedOther) {
                        valid = true
                        continue
                    }

                    // Each overlapping event is counted. When the count reaches reservationLimit,
                    // the slot is full. Before that, an overlap blocks only if it has the same
                    // owner and the space sets restrictSameHour. With limit 2, the first overlap
                    // by another owner is passed over and the second one blocks.
                    overlapCount++
                    if (overlapCount != reservationLimit) {
                        if (event.owner != ownerId) {
                            continue
                        }
                        if (SessionManager.selectedCommonSpace?.restrictSameHour != true) {
                            continue
                        }
                    }

                    // Decides which message is shown: the same-owner error or the general "dates
                    // in use" text.
                    ownerThis = event.owner == ownerId && SessionManager.selectedCommonSpace?.restrictSameHour == true
                    valid = false
                    break
                }

                if (valid) {
                    saveReservation()
                } else {
                    dismissProgress()
                    AlertDialog.Builder(this)
                        .setTitle(getString(if (ownerThis) R.string.event_error else R.string.event_dates_error))
                        .setMessage(getString(if (ownerThis) R.string.event_error_message else R.string.event_dates_inuse))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.close_label), { dialog, which -> onOverlapClosed(dialog, which) })
                        .show()
                }
            }
    }

    private fun onOverlapClosed(dialog: DialogInterface, which: Int) {}

    private fun onInvalidDatesClosed(dialog: DialogInterface, which: Int) {}

    private fun onInvalidTimeNowClosed(dialog: DialogInterface, which: Int) {}

    /**
     * The list and title are passed to the picker along with a fixed value of 2. A selection with
     * a non-empty id becomes ownerId and selectedAdmin; an empty id brings up the not-linked
     * dialog. The callback assumes a non-null item.
     */
    private fun setupAdminPicker(admins: List<UserProfile>) {
        adminPicker.configure(admins.toMutableList(), resources.getString(R.string.for_admin), 2)
        adminPicker.setOnItemSelectedListener(object : PickerEditText.OnItemSelectedListener<UserProfile> {
            override fun onItemSelected(item: UserProfile?) {
                adminPicker.item = item
                adminPicker.setText(item!!.name)
                if (item.id.isNotEmpty()) {
                    ownerId = item.id
                    selectAdmin(item)
                } else {
                    showCondoNotLinked()
                }
            }

            override fun onNothingSelected() {
                adminPicker.setText(null)
                adminPicker.item = null
            }
        })
    }

    /**
     * Called from both onCondosLoaded and onCondominoUsersLoaded, and the list is rebuilt each
     * time. Whichever of those two fetches finishes last produces the full set of condo-resident
     * entries.
     */
    private fun setupCondoPicker(condos: List<CondoItem>) {
        val efList = buildCondoList(condos)

        condoPicker.configure(efList.toMutableList(), resources.getString(R.string.activity_edit_condo_title), 3)
        condoPicker.setOnItemSelectedListener(object : PickerEditText.OnItemSelectedListener<ProfileEntry> {
            override fun onItemSelected(item: ProfileEntry?) {
                condoPicker.item = item
                condoPicker.setText(item!!.name + " - " + item.number_id)
                // the owner that checkReservationOverlap compares, as saveReservation writes it
                ownerId = item.id
            }

            // Clears the picker but keeps the last ownerId; saveReservation still refuses to save
            // because the item is null.
            override fun onNothingSelected() {
                condoPicker.setText(null)
                condoPicker.item = null
            }
        })
    }

    /**
     * Runs only after the overlap check. It checks the four date and time fields, that the start
     * is not after the end, and the picker required by the admin checkbox. It then fills
     * reservation and writes it under its id to the Tickets collection and to the space's Events,
     * which checkReservationOverlap and loadReservation read.
     */
    private fun saveReservation() {
        // The fields are checked in this order, and the first failure gets the error, keeps focus
        // where shown and dismisses the progress.
        if (startDateView.text.isNullOrEmpty()) {
            startDateView.requestFocus()
            startDateView.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        } else if (endDateView.text.isNullOrEmpty()) {
            endDateView.requestFocus()
            endDateView.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        } else if (startTimeView.text.isNullOrEmpty()) {
            startTimeView.requestFocus()
            startTimeView.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        } else if (endTimeView.text.isNullOrEmpty()) {
            endTimeView.requestFocus()
            endTimeView.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        } else if (startDate.after(endDate)) {
            startDateView.requestFocus()
            endTimeView.error = getString(R.string.start_date_after_endate)
            dismissProgress()
            return
        } else if (!adminCheckBox.isChecked && condoPicker.item == null) {
            condoPicker.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        } else if (adminCheckBox.isChecked && adminPicker.item == null) {
            adminPicker.error = getString(R.string.mandatory_field)
            dismissProgress()
            return
        }

        condoPicker.error = null

        reservation?.title = titleView.text.toString()
        reservation?.start_date = startDate
        reservation?.end_date = endDate
        // Uses the same yyyyMMdd integers that checkReservationOverlap queries on start_number.
        reservation?.start_number = Integer.parseInt(dateFormat.format(startDate))
        reservation?.end_number = Integer.parseInt(dateFormat.format(endDate))

        if (adminCheckBox.isChecked) {
            // The admin path needs ownerId and selectedAdmin from the admin picker and the
            // session's real estate in SessionManager. Condo fields are written empty.
            reservation?.owner = ownerId!!
            reservation?.profile_name = selectedAdmin?.name!!
            reservation?.profile_email = selectedAdmin?.email!!
            reservation?.profile_url = if (selectedAdmin?.picture == null) "" else selectedAdmin?.picture!!

            reservation?.condo_id = ""
            reservation?.condo_name = ""

            reservation?.real_estate_id = SessionManager.currentUser?.Id!!
            reservation?.real_estate_name = SessionManager.currentUser?.name!!
            reservation?.real_estate_thumb = SessionManager.currentUser?.thumbnail!!
        } else {
            // Non-admin path: owner and profile fields come from the chosen condo-resident entry,
            // and the real estate fields come from its condo.
            this.selectedCondo = condoPicker.item!!
            reservation?.owner = selectedCondo.id
            reservation?.profile_name = selectedCondo.name
            reservation?.profile_email = selectedCondo.email
            reservation?.profile_url = if (selectedCondo.picture == null) "" else selectedCondo.picture
            reservation?.condo_id = selectedCondo.condoId!!
            reservation?.condo_name = selectedCondo.description
            reservation?.real_estate_id = selectedCondo.getReal_estate()
            reservation?.real_estate_name = selectedCondo.getReal_estate_name()!!
            reservation?.real_estate_thumb = selectedCondo.getReal_estate_thumbnail()
            reservation?.isAdmin = false
        }

        reservation?.profile_id = ""
        reservation?.common_space_id = SessionManager.selectedCommonSpace?.id!!

        // With automatic authorization the ticket is stored as solved. Otherwise its status is
        // null, which onSaveSuccess treats as waiting for approval.
        reservation?.status = if (SessionManager.automaticAuthorization) Ticket2.STATUS_SOLVED else null

        reservation?.ticketReservacion()

        // Only new events get a fresh id; an edited event keeps the id it was loaded with.
        if (editMode == 1) {
            reservation?.id = AppUtils.uniqueId()
        }

        // Two writes under the same id. Only the Tickets write has listeners, so its result alone
        // decides whether the screen finishes or shows an error.
        FirebaseFirestore.getInstance().collection("RealEstates").document(realEstateId).collection("CommonSpaces")
            .document(commonSpaceId).collection("Events").document(reservation?.id!!).set(reservation!!)
        FirebaseFirestore.getInstance().collection("Tickets").document(reservation?.id!!)
            .set(reservation!!).addOnSuccessListener { v -> onSaveSuccess(this, v) }.addOnFailureListener { e -> onSaveFailed(this, e) }
    }

    /**
     * Hides the progress and shows the Firestore error message; the form stays open for another
     * try.
     */
    private fun onSaveFailed(activity: EditEventActivity, e: Exception) {
        activity.dismissProgress()
        AppUtils.showErrorDialog(activity, e.message)
    }

    /**
     * A null status means the event still needs approval. A non-cancellable notice is shown and
     * the screen closes when it is dismissed; any other status closes the screen right away.
     */
    private fun onSaveSuccess(activity: EditEventActivity, result: Void?) {
        if (activity.reservation?.status == null) {
            AlertDialog.Builder(activity).setMessage(R.string.pending_approval)
                .setTitle(R.string.warning_message)
                .setCancelable(false)
                .setIcon(R.drawable.ic_denuncias)
                .setNegativeButton(R.string.close_label, { dialog, which -> onSavePendingClosed(activity, dialog, which) }).show()
        } else
            activity.finish()
    }

    private fun onSavePendingClosed(activity: EditEventActivity, dialog: DialogInterface, which: Int) {
        activity.finish()
    }


    /**
     * Collects "\r\n>>open - close" lines for the unavailable-hours message. Each picker callback
     * clears it before applyTime runs.
     */
    private var hoursText = ""
    /**
     * startDate and endDate are the values that are validated and saved. startCalendar and
     * endCalendar are working copies the pickers change; endCalendar is a var because applyTime
     * and the start-date picker replace it.
     */
    private var startDate = Date()
    private var endDate = Date()
    private var lastClickedDate = Date()
    private val startCalendar = Calendar.getInstance()
    private var endCalendar = Calendar.getInstance()

    /**
     * Rounds the current minute up to the picker step. With step 15, 10:07 becomes 10:15, and
     * 10:53 becomes 11:00 because 53/15 is 3, plus 1 gives 4, and 4*15 is 60. At 23:53, the
     * 60-minute carry makes hour 24, which wraps to 0.
     */
    private fun refreshCurrentTime() {
        val cal = Calendar.getInstance()
        currentHour = cal.get(Calendar.HOUR_OF_DAY)
        currentMinute = cal.get(Calendar.MINUTE)
        if (intervalMinutes > 1) {
            if (currentMinute % intervalMinutes != 0) {
                currentMinute = (currentMinute / intervalMinutes + 1) * intervalMinutes
            }
            if (currentMinute >= 60) {
                currentHour++
                currentMinute -= 60
            }
            if (currentHour >= 24) {
                currentHour -= 24
            }
        }
    }

    /**
     * The pattern comes from the date_format resource and is formatted with Locale.US.
     */
    private fun setDateText(view: TextView, date: Date) {
        val textFormat = resources.getString(R.string.date_format)
        val sdf = SimpleDateFormat(textFormat, Locale.US)
        view.text = sdf.format(date)
    }

    private fun setTimeText(view: TextView, date: Date) {
        val textFormat = "HH:mm"
        val sdf = SimpleDateFormat(textFormat, Locale.US)
        view.text = sdf.format(date)
    }

    /**
     * Looks for an enabled day entry whose window contains hour, counting both ends. It returns
     * true on a match, false when nothing matches or there are no entries, and null after showing
     * a dialog when every entry is disabled. It also sets reservationLimit, reservationTerm and
     * reservationTermUp from what it reads.
     */
    private fun checkAvailability(
        dayHours: List<ReservationSettings>?,
        hour: Int
    ): Boolean? {
        reservationLimit = 1

        if (dayHours != null && dayHours.size > 0) {
            var dayCount = 0
            var countInvalid = 0
            for (day in dayHours) {
                dayCount++
                hoursText = ""
                if (day.enabled == true) {

                    // Enabled entries replace the booking terms, and an entry without values keeps
                    // the current ones.
                    reservationTerm = if (day.reservationTerm != null) day.reservationTerm!! else reservationTerm
                    reservationTermUp = if (day.reservationTermUp != null) day.reservationTermUp!! else reservationTermUp

                    if (day.time != null) {
                        for (time in day.time!!) {

                            var openingHour: Int? = null
                            var closingHour: Int? = null
                            val openingTime = time.opening_time
                            val closingTime = time.closing_time
                            // This local shadows the field; this.reservationLimit below writes the
                            // field.
                            val reservationLimit = time.reservationLimit

                            if (openingTime != null && closingTime != null) {
                                if (openingTime.contains(timeSeparator) && closingTime.contains(timeSeparator)) {
                                    hoursText = "$hoursText\r\n>>$openingTime - $closingTime"
                                    openingHour = openingTime.substringBefore(timeSeparator).toInt()
                                    closingHour = closingTime.substringBefore(timeSeparator).toInt()
                                }
                            }

                            if (openingHour != null) {
                                // Converts to 24-hour form: "8:00 pm" opening becomes 20, and
                                // "12:00 am" opening becomes 0.
                                if (openingHour < 12 && openingTime != null && openingTime.lowercase().contains("p")) {
                                    openingHour = openingHour + 12
                                } else if (openingHour == 12 && openingTime != null && openingTime.lowercase()
                                        .contains("a")
                                ) {
                                    openingHour = openingHour - 12
                                }
                            }

                            if (closingHour != null) {
                                if (closingHour < 12 && closingTime != null && closingTime.lowercase().contains("p")) {
                                    closingHour = closingHour + 12
                                } else if (closingHour == 12 && closingTime != null && closingTime.lowercase()
                                        .contains("a")
                                ) {
                                    // A closing "12:00 am" becomes 24, the end of the day,
                                    // matching applyTime's treatment of an end time of 12 am as
                                    // 24.
                                    closingHour = closingHour + 12
                                }
                            }

                            if (openingHour != null && closingHour != null) {

                                if (openingHour <= hour && hour <= closingHour) {

                                    // The first match records its window. Later matches are
                                    // accepted only for the same window, or for one whose opening
                                    // equals the recorded closing. For example, after 08:00-12:00,
                                    // a window 12:00-18:00 is accepted.
                                    if (reservedHours.isEmpty()) {
                                        reservedHours.add(openingTime!!)
                                        reservedHours.add(closingTime!!)
                                        this.reservationLimit = reservationLimit
                                        return true
                                    } else if (reservedHours[0].equals(openingTime) && reservedHours[1].equals(closingTime)) {
                                        this.reservationLimit = reservationLimit
                                        return true
                                    } else if (reservedHours[1].equals(openingTime)) {
                                        if (reservationLimit < this.reservationLimit) {
                                            this.reservationLimit = reservationLimit
                                        }
                                        return true
                                    }
                                }
                            }
                        }
                    }

                } else {
                    countInvalid += 1
                }
            }

            // Every entry for the day is disabled, so the space is closed that day. Returning null
            // tells applyTime that a message has already been shown.
            if (dayCount == countInvalid && dayCount > 0) {
                AlertDialog.Builder(this).setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.common_space_enabled))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.close_label), { dialog, which -> onSameDayEnabledClosed(dialog, which) })
                    .show()

                return null
            }
        }

        return false
    }


    private fun onSameDayEnabledClosed(dialog: DialogInterface, which: Int) {}

    /**
     * Receives the hour in 12-hour form plus an "am"/"pm" marker and converts it to 24 hours. A
     * picked 15:00 arrives as 3 "pm" and becomes 15, and an end time at 0 "am" becomes 24. It
     * checks the hour against the intent's window first, then the day's schedule. Valid times
     * update the calendars, the views and startDate or endDate.
     */
    private fun applyTime(hour: Int, minute: Int, time: String, view: TextView, startDate: Boolean) {

        var reservationOriginalOpeningHour: Int? = null
        var reservationOriginalClosingHour: Int? = null
        var originalOpeningHour: Int? = null
        var originalClosingHour: Int? = null
        var openingHour = hour
        if (openingTime != null && closingTime != null) {
            if (openingTime!!.contains(timeSeparator) && closingTime!!.contains(timeSeparator)) {
                hoursText = "$hoursText\r\n>>$openingTime - $closingTime"
                reservationOriginalOpeningHour = openingTime!!.substringBefore(timeSeparator).toInt()
                reservationOriginalClosingHour = closingTime!!.substringBefore(timeSeparator).toInt()
            }
        }
        if (SessionManager.openingTime != null && SessionManager.closingTime != null) {
            if (SessionManager.openingTime!!.contains(timeSeparator) && SessionManager.closingTime!!.contains(timeSeparator)) {
                originalOpeningHour = SessionManager.openingTime!!.substringBefore(timeSeparator).toInt()
                originalClosingHour = SessionManager.closingTime!!.substringBefore(timeSeparator).toInt()
            }
        }


        // The same "p" rule as checkAvailability turns the intent window and the session window
        // into 24-hour form.
        if (reservationOriginalOpeningHour != null && openingTime!!.lowercase().contains("p") && reservationOriginalOpeningHour < 12) {
            reservationOriginalOpeningHour = reservationOriginalOpeningHour + 12
        }
        if (reservationOriginalClosingHour != null && closingTime!!.lowercase().contains("p") && reservationOriginalClosingHour < 12) {
            reservationOriginalClosingHour = reservationOriginalClosingHour + 12
        }
        if (originalClosingHour != null && SessionManager.closingTime!!.lowercase().contains("p") && originalClosingHour < 12) {
            originalClosingHour = originalClosingHour + 12
        }
        if (originalOpeningHour != null && SessionManager.openingTime!!.lowercase().contains("p") && originalOpeningHour < 12) {
            originalOpeningHour = originalOpeningHour + 12
        }

        if (time.lowercase().contains("p") && hour < 12) {
            openingHour += 12
        }
        if (time.lowercase().contains("a") && hour == 0 && !startDate) { // Special case end date 12:00 am es 24:00  reference of 0 is 24 to avoid times in AM
            openingHour = 24
        }

        var valid: Boolean? = false
        // Inside the intent's window the hour is always valid. Only the limit changes: the
        // session's special limit applies inside the session window, and the intent's default
        // applies outside it.
        if (reservationOriginalOpeningHour != null && reservationOriginalClosingHour != null && reservationOriginalOpeningHour <= openingHour && openingHour <= reservationOriginalClosingHour) {

            //If specific timelimits are applied in hours / real estate time limit
            if (originalOpeningHour != null && originalClosingHour != null && originalClosingHour >= openingHour && openingHour >= originalOpeningHour) {
                // The special limit becomes the limit when the hour also falls inside the session's
                // opening hours. Outside them, the limit passed in the intent applies.
                reservationLimit = SessionManager.specialReservationLimit!!
            } else {
                reservationLimit = defaultReservationLimit
            }

            valid = true
        } else {
            // When the intent window doesn't contain the hour, the selected space's schedule for
            // the start date's weekday decides. With no selected space, valid stays false.
            if (SessionManager.selectedCommonSpace != null) {
                // Dependiendo del dia de la semana se debe consultar su horario disponible
                valid = when (startCalendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.sunday, openingHour)
                    }
                    Calendar.MONDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.monday, openingHour)
                    }
                    Calendar.TUESDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.tuesday, openingHour)
                    }
                    Calendar.WEDNESDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.wednesday, openingHour)
                    }
                    Calendar.THURSDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.thursday, openingHour)
                    }
                    Calendar.FRIDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.friday, openingHour)
                    }
                    Calendar.SATURDAY -> {
                        checkAvailability(SessionManager.selectedCommonSpace!!.saturday, openingHour)
                    }
                    else -> {
                        print("x is neither 1 nor 2")
                        false
                    }
                }
            }
        }

        if (valid != null && valid) {

            // After a valid start time, findTimeSlot returns an end only when automaticEndDate is
            // set. In that case applyTime runs again for the end view with that slot, and the end
            // view is disabled so the end time stays fixed.
            if (startDate) {
                startCalendar.set(Calendar.HOUR_OF_DAY, openingHour)
                startCalendar.set(Calendar.MINUTE, minute)
                startCalendar.set(Calendar.SECOND, 0)
                startCalendar.set(Calendar.MILLISECOND, 0)
                setTimeText(view, startCalendar.time)
                this.startDate = startCalendar.time
                val slot = findTimeSlot(startDate)
                if (slot != null)
                {
                    this.applyTime(slot.hour, slot.minute, slot.timeFormat, slot.view!!, slot.isStartTime)
                    slot.view!!.isEnabled = false
                }
            } else {
                // The old end calendar is kept so it can be restored when the new end time is
                // rejected.
                val currentEndCalendar = endCalendar.clone() as Calendar
                endCalendar.set(Calendar.HOUR_OF_DAY, openingHour)
                endCalendar.set(Calendar.MINUTE, minute)
                endCalendar.set(Calendar.SECOND, 0)
                endCalendar.set(Calendar.MILLISECOND, 0)
                val startActualCalendar = Calendar.getInstance()
                val limitSlot = findTimeSlot(startDate)
                if (limitSlot != null)
                {
                    val slot = limitSlot
                    // Rebuilds the latest allowed end from the slot in 24-hour form. An hour of 24
                    // or more rolls into the next day, because Calendar is lenient by default.
                    if (slot.timeFormat.equals("pm", true) && slot.hour < 12) {
                        slot.hour = slot.hour + 12
                    }
                    startActualCalendar.time = startCalendar.time
                    startActualCalendar.set(Calendar.HOUR_OF_DAY, slot.hour)
                    startActualCalendar.set(Calendar.MINUTE, slot.minute)
                    startActualCalendar.set(Calendar.SECOND, 0)
                    startActualCalendar.set(Calendar.MILLISECOND, 0)

                }

                Log.i("timeInMillis Start", startCalendar.timeInMillis.toString())
                Log.i("timeInMillis End", endCalendar.timeInMillis.toString())

                // An end before the start restores the old end. So does an end after start plus
                // reservationTimeLimit; for example, a 90-minute limit from a 10:00 start rejects
                // 12:00 and reports 1 hour 30.
                if (startCalendar.timeInMillis > endCalendar.timeInMillis) {
                    this.endCalendar = currentEndCalendar
                    AlertDialog.Builder(this).setTitle(getString(R.string.event_hours_error))
                        .setMessage(R.string.hours_validation)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.close_label), { dialog, which -> onHoursErrorClosed(dialog, which) })
                        .show()
                } else if (endCalendar.timeInMillis > startActualCalendar.timeInMillis && limitSlot != null) {
                    this.endCalendar = currentEndCalendar
                    val msg = getString(R.string.maximum_usage_time)
                    AlertDialog.Builder(this).setTitle(getString(R.string.event_hours_error))
                        .setMessage(String.format(msg, limitSlot.intervalHour, limitSlot.intervalMinute))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.close_label), { dialog, which -> onMaxUsageClosed(dialog, which) })
                        .show()
                } else {
                    setTimeText(view, endCalendar.time)
                    this.endDate = endCalendar.time
                }
            }

        } else if (valid != null && !valid) {

            var msg = getString(R.string.event_hours_error_desc)
            msg = msg + hoursText

            if (hoursText.isEmpty()) {
                msg = getString(R.string.day_hours_not_available)
            }

            AlertDialog.Builder(this).setTitle(getString(R.string.event_hours_error)).setMessage(msg).setCancelable(true)
                .setPositiveButton(getString(R.string.close_label), { dialog, which -> onHoursUnavailableClosed(dialog, which) })
                .show()
        }

    }

    private fun onMaxUsageClosed(dialog: DialogInterface, which: Int) {}

    private fun onHoursUnavailableClosed(dialog: DialogInterface, which: Int) {}

    private fun onHoursErrorClosed(dialog: DialogInterface, which: Int) {}

    private fun onNoCondosClosed(dialog: DialogInterface, which: Int) {}

    /**
     * Builds the end slot implied by the day's reservationTimeLimit, in minutes, from the current
     * start time. The slot is returned in 12-hour form with "am"/"pm", or as hour 24 or more past
     * midnight. With automaticEndDate it is returned for any call; otherwise only when startDate
     * is false, with intervalHour and intervalMinute filled for the maximum-usage message. Returns
     * null when the day has no positive limit.
     */
    private fun findTimeSlot(startDate: Boolean): TimeSlot?
    {
        val day = startCalendar.get(Calendar.DAY_OF_WEEK)
        var slot: TimeSlot? = null
        var dayHours: List<ReservationSettings>? = null
        when (day) {
            Calendar.SUNDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.sunday
            }
            Calendar.MONDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.monday
            }
            Calendar.TUESDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.tuesday
            }
            Calendar.WEDNESDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.wednesday
            }
            Calendar.THURSDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.thursday
            }
            Calendar.FRIDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.friday
            }
            Calendar.SATURDAY -> {
                dayHours = SessionManager.selectedCommonSpace?.saturday
            }
            else -> {
                print("x is neither 1 nor 2")
            }
        }

        // Only the first settings entry of the day is used for the time limit.
        if (dayHours != null && dayHours[0].reservationTimeLimit != null && dayHours[0].reservationTimeLimit!! > 0) {
            val intervalHour = dayHours[0].reservationTimeLimit!! / 60
            val intervalMinute = dayHours[0].reservationTimeLimit!! % 60
            // A limit of 150 minutes gives 2 hours 30. From 11:45 that makes 13:75, which carries
            // to 14:15 and is returned as 2:15 "pm".
            var hour = startCalendar.get(Calendar.HOUR_OF_DAY) + intervalHour
            var minute = startCalendar.get(Calendar.MINUTE) + intervalMinute
            if (minute >= 60) {
                hour += 1
                minute -= 60
            }
            // Hour 12 stays 12 and counts as pm; hours below 12 are am. Hours from 24 on, past
            // midnight, stay in 24-hour form.
            var timeFormat = "pm"
            if (hour in 13..23) {
                hour -= 12
            } else if (hour == 12) {
                // 12:00 pm
            } else {
                timeFormat = "am"
            }

            if (dayHours[0].automaticEndDate != null) {
                if (dayHours[0].automaticEndDate!!) {
                    slot = TimeSlot()
                    slot.hour = hour
                    slot.minute = minute
                    slot.timeFormat = timeFormat
                    slot.view = endTimeView
                    slot.isStartTime = false
                    return slot
                }
            }

            if (!startDate) {
                slot = TimeSlot()
                slot.hour = hour
                slot.minute = minute
                slot.timeFormat = timeFormat
                slot.view = endTimeView
                slot.isStartTime = false
                slot.intervalHour = intervalHour
                slot.intervalMinute = intervalMinute
            }
        }

        return slot
    }

    /**
     * Start date and start time reset the end fields, so the end always has to be chosen again
     * after the start.
     */
    private fun setupClickListeners() {
        Log.i("Minuto:", currentMinute.toString())

        startDateView.setOnClickListener {
            closeSoftKeyboard(it)
            DatePickerPopup.Builder(this@EditEventActivity) { year, month, day, _ ->
                startCalendar.set(Calendar.YEAR, year)
                // The popup's month is taken as 1-based and shifted for Calendar's 0-based months.
                // The time of day is cleared to midnight.
                startCalendar.set(Calendar.MONTH, month - 1)
                startCalendar.set(Calendar.DAY_OF_MONTH, day)
                startCalendar.set(Calendar.HOUR_OF_DAY, 0)
                startCalendar.set(Calendar.MINUTE, 0)
                startCalendar.set(Calendar.SECOND, 0)
                startTimeView.text = ""
                endTimeView.text = ""
                // The end calendar starts as a copy of the start, so the end defaults to the same
                // day.
                endCalendar = startCalendar.clone() as Calendar

                setDateText(startDateView, startCalendar.time)
                setDateText(endDateView, startCalendar.time)
                startDate = startCalendar.time
                endDate = endCalendar.time
            }
                .confirmText(getString(R.string.zxing_button_ok))
                .cancelText(getString(R.string.cancel_label))
                .buttonTextSize(16)
                .viewTextSize(25)
                .minYear(SimpleDateFormat("yyyy").format(Date()).toInt() - 1)
                .maxYear(SimpleDateFormat("yyyy").format(Date()).toInt() + 3)
                .showDayMonthYear(true)
                .selectedDate(SimpleDateFormat("yyyy-MM-dd").format(startDate))
                .build()
                .show(this@EditEventActivity)
        }

        startTimeView.setOnClickListener {
            closeSoftKeyboard(it)
            refreshCurrentTime()

            // Choosing a start clears reservedHours, so checkAvailability's chain of windows
            // starts over. It also blanks the end time and end hour, then passes the hour to
            // applyTime in 12-hour form with its marker.
            val tpd = IntervalTimePickerDialog(this@EditEventActivity, { _, hour, minute ->
                var hour12 = hour
                if (hour12 > 12) {
                    hour12 -= 12
                }

                hoursText = ""
                reservedHours = mutableListOf<String>()
                endTimeView.text = ""
                endCalendar.set(Calendar.HOUR, 0)
                endCalendar.set(Calendar.MINUTE, 0)
                endDate = endCalendar.time

                val time = if (hour < 12) "am" else "pm"
                applyTime(hour12, minute, time, startTimeView, true)

            }, currentHour, currentMinute, false, intervalMinutes)

            tpd.show()
        }

        endDateView.setOnClickListener { onEndDateClickedInternal(it) }

        endTimeView.setOnClickListener {
            closeSoftKeyboard(it)
            // An end time can't be chosen before a start time, because applyTime compares the end
            // with startCalendar.
            if (startTimeView.text == null || startTimeView.text.isEmpty()) {
                AlertDialog.Builder(this).setTitle(getString(R.string.event_hours_error))
                    .setMessage(R.string.hours_validation)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.close_label), { dialog, which -> onEndTimeErrorClosed(dialog, which) })
                    .show()
                return@setOnClickListener
            }
            refreshCurrentTime()
            val dpd = IntervalTimePickerDialog(
                this@EditEventActivity, { _, hour, minute ->
                    var hour12 = hour
                    if (hour12 > 12) {
                        hour12 -= 12
                    }

                    hoursText = ""
                    val time = if (hour < 12) "am" else "pm"
                    applyTime(hour12, minute, time, endTimeView, false)

                }, currentHour, currentMinute, false, intervalMinutes
            )
            dpd.setTitle(getString(R.string.end_time_label))
            dpd.show()
        }
    }

    /**
     * onCreate disables endDateView and makes it unclickable, so the end date normally follows the
     * start-date picker.
     */
    private fun onEndDateClickedInternal(view: View) {
        closeSoftKeyboard(view)
        DatePickerPopup.Builder(this@EditEventActivity) { year, month, day, _ -> onEndDateSet(year, month, day) }
            .confirmText(getString(R.string.zxing_button_ok))
            .cancelText(getString(R.string.cancel_label))
            .buttonTextSize(16)
            .viewTextSize(25)
            .minYear(SimpleDateFormat("yyyy").format(Date()).toInt() - 1)
            .maxYear(SimpleDateFormat("yyyy").format(Date()).toInt() + 3)
            .showDayMonthYear(true)
            .selectedDate(SimpleDateFormat("yyyy-MM-dd").format(endDate))
            .build()
            .show(this@EditEventActivity)
    }

    /**
     * Hides the keyboard for the window of the tapped view before a popup opens.
     */
    fun closeSoftKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Starts three independent fetches whose completion order is not fixed. Condos and condomino
     * members both end in setupCondoPicker, so the condo list is complete after whichever of them
     * finishes last.
     */
    fun loadUsers() {

        Thread.sleep(1000)

        SessionManager.fetchCondos(this).addOnCompleteListener { task -> onCondosLoaded(this@EditEventActivity, task) }
        SessionManager.fetchMembers(this, UserProfile.Companion.getCONDOMINO())
            .addOnCompleteListener { task -> onCondominoUsersLoaded(this@EditEventActivity, task) }

        SessionManager.fetchMembers(this, UserProfile.Companion.getADMIN())
            .addOnCompleteListener { task -> onAdminUsersLoaded(this@EditEventActivity, task) }
    }

    /**
     * Admins are added only when the fetch succeeds with at least one result; otherwise the admin
     * picker stays unconfigured.
     */
    private fun onAdminUsersLoaded(activity: EditEventActivity, task: Task<List<UserProfile>>) {

        if (task.isSuccessful && task.result.size > 0) {
            activity.admins.addAll(task.result)
            activity.setupAdminPicker(activity.admins)
        }
    }

    /**
     * Rebuilds the condo picker now that profiles can be resolved; it uses whatever condos have
     * loaded so far.
     */
    private fun onCondominoUsersLoaded(activity: EditEventActivity, task: Task<List<UserProfile>>) {
        if (task.isSuccessful && task.result.size > 0) {
            activity.profiles.addAll(task.result)
            activity.setupCondoPicker(activity.condos)
        }
    }

    /**
     * Even a single condo is stored and offered in the picker, since its linked residents are the
     * entries to choose from.
     */
    private fun onCondosLoaded(activity: EditEventActivity, task: Task<List<CondoItem>>) {

        if (!task.isSuccessful) {
            AppUtils.showErrorDialog(activity, task.exception?.message)
        } else if (task.result!!.isEmpty()) {
            AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error_message_title))
                .setMessage(R.string.no_condos_found_message)
                .setCancelable(false)
                .setPositiveButton(R.string.close_label, { dialog, which -> onNoCondosClosed(dialog, which) }).show()
        } else {

            if (task.result.size > 0) {
                activity.headerLayout.visibility = View.VISIBLE

                // Keeps the fetched list so the members callback can rebuild the picker from it
                // later.
                activity.condos = task.result as MutableList<CondoItem>
                activity.setupCondoPicker(activity.condos)

            } else {
                activity.headerLayout.visibility = View.GONE
            }
        }
    }

    private fun onEndTimeErrorClosed(dialog: DialogInterface, which: Int) {}

    /**
     * Changes only the end day; endCalendar keeps its time of day.
     */
    private fun onEndDateSet(year: Int, month: Int, day: Int) {
        endCalendar.set(Calendar.YEAR, year)
        endCalendar.set(Calendar.MONTH, month - 1)
        endCalendar.set(Calendar.DAY_OF_MONTH, day)

        setDateText(endDateView, endCalendar.time)
        endDate = endCalendar.time
    }

    /**
     * Views are bound before the extras are read, because lastClickedDate writes into the date
     * views. realEstateId and commonSpaceId must be present, since they are force-unwrapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_event)

        setSupportActionBar(findViewById<Toolbar>(R.id.back_toolbar))
        supportActionBar!!.title = resources.getString(R.string.edit_event_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        condoPicker = findViewById(R.id.condoId)
        headerLayout = findViewById(R.id.headerId)

        adminPicker = findViewById(R.id.adminId)
        headerAdminLayout = findViewById(R.id.headerAdminId)

        titleView = findViewById(R.id.titleId)
        startDateView = findViewById(R.id.startDateId)
        startTimeView = findViewById(R.id.startTimeId)
        endDateView = findViewById(R.id.endDateId)
        endDateView.setEnabled(false)
        endDateView.setClickable(false)
        endTimeView = findViewById(R.id.endTimeId)
        statusView = findViewById(R.id.statusId)

        adminCheckBox = findViewById(R.id.isAdminId)
        adminCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onAdminToggled(
                this@EditEventActivity,
                buttonView,
                isChecked
            )
        }

        val extras = intent.extras
        if (extras != null) {
            realEstateId = extras.getString("realEstateId")!!
            commonSpaceId = extras.getString("commonSpaceId")!!
            openingTime = extras.getString("opening_time")
            closingTime = extras.getString("closing_time")
            itemId = extras.getString("itemId")
            reservationLimit = extras.getInt("reservationLimit", 1)
            reservationTerm = extras.getInt("reservationTerm", 24)
            reservationTermUp = extras.getInt("reservationTermUp", 2400)
            // Keeps the intent's limit so applyTime can restore it after a special limit.
            defaultReservationLimit = reservationLimit

            if (extras.containsKey("lastClickedDate")) {
                // A preselected day fills both start and end, with the same Date in the fields and
                // the calendars.
                lastClickedDate = extras.get("lastClickedDate") as Date
                startDate = lastClickedDate
                endDate = lastClickedDate
                startCalendar.time = lastClickedDate
                endCalendar.time = lastClickedDate
                setDateText(startDateView, startDate)
                setDateText(endDateView, endDate)
            }

            viewOnly = extras.getBoolean("viewOnly", false)

            // A non-empty itemId switches to edit mode and starts the async load. Without it, a
            // blank ticket is created. Without any extras, editMode keeps its default of 1.
            if (!itemId.isNullOrEmpty()) {
                editMode = 2
                loadReservation()
            } else {
                editMode = 1
                reservation = ReservationTicket()
            }
        } else {
            reservation = ReservationTicket()
        }

        val actualRe = SessionManager.selectedCommonSpace
        // A missing or non-positive interval keeps the picker step at 1 minute.
        if (actualRe?.interval != null) {
            if (actualRe.interval!! > 0) {
                intervalMinutes = actualRe.interval!!
            }
        }
        setupClickListeners()
        loadUsers()
    }

    /**
     * View-only screens get no save menu, so nothing can be submitted from them.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!viewOnly) {
            menuInflater.inflate(R.menu.new_post_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The progress shown here is hidden again by each check that stops the save, and by the
        // save callbacks.
        if (item.itemId == R.id.action_save) {
            showProgress()
            validateAndSave()
        }

        return super.onOptionsItemSelected(item)
    }
}
