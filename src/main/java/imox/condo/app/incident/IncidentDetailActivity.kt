/*
 * Lets a user file an incident ticket: choose an incident type loaded from Firestore, choose one
 * of the session's condos, write a description and optionally attach a cropped photo, then save.
 * On save, validateForm runs first, then progress is shown and uploadImageAndSave runs. That
 * method uploads the image to Firebase Storage when one is set and passes its download URL to
 * saveIncident, which fills the IncidentTicket and writes it to the Tickets collection. Picking an
 * image takes two activity results: request code 200 returns the chosen picture, which goes to the
 * crop activity, and the crop result sets imageUri and the preview. onCreate starts several async
 * loads (incident types, real estate, condos) that fill fields saveIncident later reads.
 */
package imox.condo.app.incident

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.Toolbar

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import imox.condo.app.BaseActivity
import imox.condo.app.other.CondoApp
import imox.condo.security.app.R

import java.util.ArrayList
import java.util.Date
import java.util.UUID

import app.model.CondoItem
import app.model.ImageItem
import app.model.IncidentTicket
import app.model.NamedCode
import app.model.Property
import app.model.Ticket2

import app.condo.data.AppConfig
import app.condo.data.SessionManager

import ixdetro.util.PickerEditText

import app.util.AppUtils

/**
 * Keeps the form's state in fields; whether imageUri is set decides whether saving uploads a
 * picture first.
 */
class IncidentDetailActivity : BaseActivity() {

    private lateinit var incidentTypePicker: PickerEditText<NamedCode>
    private lateinit var description: EditText
    private lateinit var buttonAddImage: Button
    private lateinit var editButton: ImageButton
    private lateinit var image: ImageView
    /**
     * Set only by a successful crop and cleared by the delete menu item; when non-null,
     * uploadImageAndSave uploads it before saving.
     */
    private var imageUri: Uri? = null
    /**
     * Cleared by the delete menu item; uploadImageAndSave reuses it as the storage name only
     * outside ADD_MODE when it is non-empty.
     */
    private var imageName: String? = null

    /**
     * Starts as ADD_MODE, and nothing in this class changes it.
     */
    private var mode = ADD_MODE

    /**
     * Root of Firebase Storage, set in onCreate; uploadImageAndSave puts images under
     * incident_images.
     */
    private var storage: StorageReference? = null
    /**
     * The ticket being built; onCreate creates a fresh one when no incidentId extra is given, and
     * saveIncident fills and writes it.
     */
    private var incident: IncidentTicket? = null
    /**
     * Read from the incidentId intent extra; in ADD_MODE saveIncident replaces it with a new
     * unique id, which also becomes the Firestore document id.
     */
    private var incidentId: String? = null
    /**
     * Set by the incident type picker's listener; saveIncident reads its id and name.
     */
    private var selectedIncidentType: NamedCode? = null

    private lateinit var condoList: PickerEditText<CondoItem>
    private lateinit var header: LinearLayout
    /**
     * Starts as the session's current user's property and is overwritten when loadRealEstate's
     * fetch succeeds.
     */
    private var realEstate: Property? = SessionManager.currentUser

    private val firestore = FirebaseFirestore.getInstance()
    private var auth = FirebaseAuth.getInstance()


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Handles two results in turn: code 200 is the image chooser started from the image view,
     * whose picked Uri is passed to the crop activity; the crop request code then delivers the
     * cropped Uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // Resolves the chooser result to a Uri, given the same public Pictures folder that
                // the chooser intent received.
                val pickImageUri = AppUtils.getImageResult(
                    data, Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    )
                )

                // Permissions are requested only when all of these hold on API 23 and up: storage
                // read not granted, camera not granted, and the Uri cannot be opened. If either
                // permission is granted or the Uri opens, cropping goes ahead.
                val requirePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                    Manifest
                        .permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED && !AppUtils.canOpenUri(
                    pickImageUri,
                    contentResolver
                )
                if (requirePermissions) {
                    // Requests both permissions with code 0; the picked Uri is not stored, so
                    // after granting, the user picks the image again.
                    requestPermissions(
                        arrayOf(
                            Manifest
                                .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                        ), 0
                    )
                } else {
                    // Crops to a fixed square ratio with guidelines shown and a requested output
                    // of 750 by 750 pixels; the result comes back under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(pickImageUri)
                        .setFixAspectRatio(true)
                        .setRequestedSize(750, 750)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this)
                }
            }
        }
        // A separate if rather than an else, because the crop result arrives in its own call.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Swaps the add button for the edit button once an image is set; from now on a
                    // save uploads imageUri.
                    buttonAddImage.visibility = View.GONE
                    editButton.visibility = View.VISIBLE
                    imageUri = result.uri
                    image.setImageURI(imageUri)

                }
                // Any other result code, such as a cancel, changes nothing.
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    AppUtils.showErrorDialog(this, result.error?.message)
                }
            }
        }
    }

    /**
     * Wires the views, starts the async loads and sets up ADD_MODE when there is no incidentId
     * extra. Each view is looked up before any callback that uses it is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_incident_detail)
        val toolbar = findViewById<Toolbar>(R.id.back_toolbar)
        setSupportActionBar(toolbar)
        // Throws if no action bar exists after setSupportActionBar.
        val supportActionBar = supportActionBar!!
        supportActionBar.setTitle(resources.getString(R.string.incidents_title))
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setDisplayShowHomeEnabled(true)



        incidentTypePicker = findViewById(R.id.incident_type_id)
        description = findViewById(R.id.description_id)


        buttonAddImage = findViewById(R.id.button_id)
        editButton = findViewById(R.id.editbutton_id)
        editButton.setOnClickListener {
            showImageMenu(it)
        }
        image = findViewById(R.id.image_id)
        // Tapping the image opens the chooser with request code 200, which onActivityResult
        // matches.
        image.setOnClickListener {
            startActivityForResult(
                AppUtils.createImageChooserIntent(
                    packageManager,
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ),
                    this
                ), 200
            )
        }

        // Runs after incidentTypePicker is found, since its callback configures that picker.
        loadIncidentTypes()

        // Delegates to the image click, so both controls start the same chooser.
        buttonAddImage.setOnClickListener {
            image.callOnClick()
        }
        storage = FirebaseStorage.getInstance().reference

        val extras = intent.extras
        if (extras != null) {
            this.incidentId = extras.getString("incidentId")

        }

        // With no id the screen is for a new incident; editButton stays hidden until a crop
        // succeeds.
        if (incidentId == null) {
            setTitle(R.string.activity_new_incident_title)
            mode = ADD_MODE
            editButton.visibility = View.GONE
            this.incident = IncidentTicket()
        }

        header = findViewById(R.id.headerId)

        // Asks for camera, storage read and storage write at startup, each with its own request
        // code (2, 1 and 3).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtils.requestPermission(this, Manifest.permission.CAMERA, 2)
            AppUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1)
            AppUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)
        }

        condoList = findViewById(R.id.condoId)
        loadRealEstate()
        // Shows the first condo by default; the header and picker appear only when there are
        // several condos.
        SessionManager.fetchCondos(this).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                AppUtils.showErrorDialog(this, task.exception?.message)
                return@addOnCompleteListener
            }
            val condos = task.result
            // With no condos a non-cancelable dialog reports it, and condoList.item stays unset.
            if (condos.isEmpty()) {
                AlertDialog.Builder(this@IncidentDetailActivity)
                    .setTitle(getString(R.string.error_message_title))
                    .setMessage(R.string.no_condos_found_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close_label) { dialog, which ->
                    }.show()
            } else {
                val condo = condos[0]
                condoList.item = condo
                // For example, number_id 12 and real_estate_name Tower give "12 - Tower".
                condoList.setText(condo.number_id + " - " + condo.real_estate_name)
                if (condos.size > 1) {
                    header.visibility = View.VISIBLE
                    showCondoPicker(condos)
                } else {
                    header.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.

        menuInflater.inflate(R.menu.new_post_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Saving starts only when validateForm passes; each failure path later calls dismissProgress,
     * and success finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_save) {
            if (validateForm()) {
                showProgress()
                uploadImageAndSave()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Installs all condos as choices; the listener keeps condoList.item in step with the shown
     * text, and saveIncident reads condoId and description from that item.
     */
    private fun showCondoPicker(condos: List<CondoItem>) {
        condoList.configure(
            condos.toMutableList(),
            resources.getString(R.string.activity_edit_condo_title),
            2
        )
        condoList.setOnItemSelectedListener(object :
            PickerEditText.OnItemSelectedListener<CondoItem> {
            override fun onItemSelected(item: CondoItem?) {
                condoList.item = item
                // Assumes a non-null item on selection; the !! throws otherwise.
                condoList.setText(item!!.number_id + " - " + item.real_estate_name)
            }
            override fun onNothingSelected() {
                condoList.setText(null)
                condoList.item = null
            }
        })

    }

    /**
     * Loads every IncidentType document, gives each its document id, sorts by code and installs
     * the list in the picker. If the query fails, the list is empty and the picker gets no
     * choices.
     */
    private fun loadIncidentTypes() {
        val task = firestore.collection("IncidentType").get()
        task.addOnCompleteListener {
            val list = ArrayList<NamedCode>()
            val results = if (it.isSuccessful) it.result else null
            results?.documents?.iterator()?.let {
                i->
                while (i.hasNext()) {
                    val document = i.next()
                    val item = document.toObject(NamedCode::class.java)!!
                    // The document id is copied in with setId; saveIncident later stores it as the
                    // ticket's incident type.
                    item.setId(document.id)
                    list.add(item)
                }
            }

            // compareValues orders null first, so codes B, null, A sort as null, A, B.
            val listsorted = list.sortedWith { a, b -> compareValues(a.code, b.code) }
            incidentTypePicker.configure(
                listsorted.toMutableList(),
                resources.getString(R.string.activity_edit_incident_title),
                2
            )
            incidentTypePicker.setOnItemSelectedListener(object :
                PickerEditText.OnItemSelectedListener<NamedCode> {
                override fun onItemSelected(item: NamedCode?) {
                    selectedIncidentType = item
                    incidentTypePicker.setText(item!!.name)
                }
                override fun onNothingSelected() {
                    selectedIncidentType = null
                    incidentTypePicker.setText(null)
                    incidentTypePicker.item = null
                }
            })
        }
    }

    /**
     * With an image, this uploads it, fetches its download URL, then saves with that URL; without
     * one, it saves at once with imageName. Each async failure dismisses progress and shows an
     * error, while the outer try catches only throws raised synchronously, such as the !! on
     * storage.
     */
    private fun uploadImageAndSave() {
        try {
            if (imageUri != null) {
                // generate a unique name for image if this is the first upload
                // if imageName is not undefined will use the same name (overwrite)
                val name = if (mode == ADD_MODE || AppUtils.isEmpty(imageName))
                    generateImageName()
                else
                    imageName
                val storageReference = storage!!.child("incident_images")
                val imagenRef = storageReference.child(name!!)
                imagenRef.putFile(imageUri!!)
                    .addOnSuccessListener {
                        // This try covers only setting up the URL request; the URL callbacks
                        // report their own failures.
                        try {
                            imagenRef.downloadUrl.addOnSuccessListener { downloadUri ->
                                saveIncident(downloadUri.toString(), name)
                            }
                                .addOnFailureListener {
                                    dismissProgress()
                                    AppUtils.showErrorDialog(this, it.message)
                                }
                        } catch (e: Exception) {
                            dismissProgress()
                            AlertDialog.Builder(this@IncidentDetailActivity)
                                .setTitle(resources.getString(R.string.error_savinda_data))
                                .setMessage(e.localizedMessage)
                                .setCancelable(false)
                                .setPositiveButton("Close") { dialog, which -> }
                                .show()
                        }
                    }
                    .addOnFailureListener {
                        dismissProgress()

                        AlertDialog.Builder(this)
                            .setTitle(resources.getString(R.string.error_savinda_data))
                            .setMessage(it.message)
                            .setCancelable(false)
                            .setPositiveButton("Close") { dialog, which -> }
                            .show()
                    }
            } else {
                // No new picture: saveIncident gets a null URL, so in ADD_MODE no picture is
                // attached.
                saveIncident(null, imageName)
            }
        } catch (e: Exception) {
            dismissProgress()
            AlertDialog.Builder(this@IncidentDetailActivity)
                .setTitle(resources.getString(R.string.error_savinda_data))
                .setMessage(e.localizedMessage)
                .setCancelable(false)
                .setPositiveButton("Close") { dialog, which -> }
                .show()
        }
    }

    /**
     * Expects a selected incident type and a realEstate. The !! calls throw if either is null.
     * realEstate starts as the session's and is read again by loadRealEstate.
     */
    private fun saveIncident(imageurl: String?, name: String?) {

        // Each !! here throws if its value is missing: the profile id, incident type id and name,
        // real estate fields, and the condo's id and description.
        incident?.setProfile_id(AppConfig.getInstance().session.getProfileId()!!)
        incident?.setIncident_type(selectedIncidentType?.getId()!!)
        incident?.setIncident_type_name(selectedIncidentType?.getName()!!)
        // Trims spaces and control characters at both ends, so "  leak \n" becomes "leak".
        incident?.setDescription(description.getText().toString().trim { it <= ' ' })
        incident?.setUpdated_on( Date())
        incident?.setReal_estate_id(realEstate?.Id!!)
        incident?.setReal_estate_name(realEstate?.getName()!!)
        incident?.setReal_estate_thumb(realEstate?.getThumbnail()!!)
        // The condo picked in condoList, stored as a booking stores its condo.
        incident?.setCondo_id(condoList.item?.condoId!!)
        incident?.setCondo_name(condoList.item?.description!!)
        // Every save sets the status to new.
        incident?.setStatus(Ticket2.Companion.getSTATUS_NEW() as Int?)
        // In ADD_MODE comments start at 0, and pictures is set only when a URL exists, as a
        // one-item list holding the URL, the image name and 1.
        if (mode == ADD_MODE){
            incident?.setTotal_comments(0)
            val items = ArrayList<ImageItem>()
            if (!TextUtils.isEmpty(imageurl)) {
                val imageItem =
                    ImageItem(
                        imageurl,
                        name,
                        1
                    )
                items.add(imageItem)
                incident?.setPictures(items)
            }
        } else {
            // Otherwise a new picture replaces the first entry of the existing list, or starts a
            // list if there is none; other entries are kept.
            if (imageurl != null && name != null) {
                var items = incident?.getPictures()
                if (items == null) {
                    items = ArrayList()
                    val imageItem =

                        ImageItem(
                            imageurl,
                            name,
                            1
                        )
                    items.add(imageItem)
                } else {
                    items[0] = ImageItem(
                        imageurl,
                        name,
                        1
                    )
                }
                incident?.setPictures(items)
            }
        }

        incident?.setTicket_type("INC")
        // The new id serves as both the ticket's id field and its document id, so set writes a new
        // document.
        if (mode == ADD_MODE) incidentId = AppUtils.uniqueId()
        incident?.setId(incidentId!!)
        firestore.collection("Tickets").document(incidentId!!)
            .set(incident!!).addOnSuccessListener {
                // Success hides the keyboard and closes the screen; failure keeps the form open so
                // the save can be retried.
                hideKeyboard()
                finish()
            }
            .addOnFailureListener{error ->
                dismissProgress()
                AppUtils.showErrorDialog(this@IncidentDetailActivity, error.message)
            }


    }

    /**
     * Checks the type picker first and returns early, so the description is not checked when the
     * type fails. An empty description gets the required error and focus.
     */
    private fun validateForm(): Boolean {
        if (!incidentTypePicker.validate()) {
            // No incident type selected

            return false
        }
        val required = description.getResources().getString(R.string.required_label)
        // Only empty text fails here; text made only of spaces passes and is trimmed on save.
        return if (TextUtils.isEmpty(description.getText())) {
            description.error = required
            description.requestFocus()
            false
        } else {
            description.error = null
            true
        }
    }

    private fun hideKeyboard() {
        // Uses the application context and the description field's window token.
        val inputManager = CondoApp.getAppContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(description.getWindowToken(), 0)
    }


    /**
     * The result fills realEstate, which saveIncident needs. A failure is only logged, so
     * realEstate stays the session's.
     */
    private fun loadRealEstate() {
        val collection = firestore.collection("RealEstates")
        // The !! throws if the session has no realEstateId; toObject gives null for a missing
        // document, and that null is stored.
        collection.document(SessionManager.realEstateId!!).get()
            .addOnSuccessListener { snapshot ->
                realEstate = snapshot.toObject(Property::class.java)
            }
            .addOnFailureListener {
                Log.e("RealEstateError", it.localizedMessage)
            }


    }


    private fun generateImageName(): String {
        // A random UUID string, so each upload gets its own storage name.
        return UUID.randomUUID().toString()
    }

    private fun showImageMenu(v: View) {
        //Creating the instance of PopupMenu
        val popup = PopupMenu(applicationContext, v)
        val menuInflater = MenuInflater(this)
        val mnu = MenuBuilder(this)

        menuInflater.inflate(R.menu.menu_edit_image, mnu)

        // Builds the menu through MenuBuilder and MenuPopupHelper so that icons can be forced
        // visible.
        val menuHelper = MenuPopupHelper(this, mnu, v)
        menuHelper.setForceShowIcon(true)
        menuHelper.show()

        mnu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.image_menu_delete -> {
                        // Delete clears the Uri, the name and every image source on the view, and
                        // brings back the add button, so the next save attaches nothing.
                        imageUri = null
                        editButton.visibility = View.GONE
                        image.setImageURI(null)
                        image.setImageBitmap(null)
                        image.setImageResource(0)
                        buttonAddImage.visibility = View.VISIBLE
                        imageName = null
                        return true
                    }
                    R.id.image_menu_edit -> {
                        // Edit reuses the add-image flow; a successful crop replaces the current
                        // image.
                        buttonAddImage.callOnClick()
                        return true
                    }
                    else -> return false
                }
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
    }

    companion object {

        /**
         * Compared against mode in uploadImageAndSave and saveIncident to choose the new-ticket
         * path.
         */
        const val ADD_MODE = 1

    }
}
