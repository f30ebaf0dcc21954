/*
 * An EditText that acts as a button opening a pick-list dialog: a tap shows the dialog, and a
 * picked item's titleValue becomes the text while the item itself is kept in item. Picks and
 * cancels are passed on to an optional OnItemSelectedListener. configure must run first, since it
 * builds the dialog and installs the click handler. validate is a separate check that marks the
 * field with an error while its text is empty.
 */
package ixdetro.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.internal.ContextUtils
import picklist.PickItem
import picklist.PickListener
import picklist.PickerDialog
import imox.condo.security.app.R

class PickerEditText<T : PickItem> : AppCompatEditText, PickListener<T> {

    private var picker: PickerDialog<T>? = null
    private var listener: OnItemSelectedListener<T>? = null
    var item: T? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun showPicker(
        list: MutableList<T>, title: String,
        mode: Int, selectedItem: Int,
    ) {
        // Each call builds a fresh dialog and click handler, replacing any earlier ones, and
        // registers this view to receive the pick and cancel callbacks.
        picker = PickerDialog.Builder<T>()
            .setContext(context)
            .setItems(list)
            .setMode(mode)
            .setSelectedItem(selectedItem)
            .setListener(this)
            .build()

        // Taps do nothing until configure runs. The view's context, or the one it wraps, must be
        // an AppCompatActivity.
        setOnClickListener { view ->
            val activity = ContextUtils.getActivity(view.context)
                    as AppCompatActivity
            // The title string is also used as the fragment tag for the dialog.
            picker?.show(activity.supportFragmentManager, title)
        }
    }

    /**
     * Returns false, shows the message as the field error and asks for focus when the text is
     * empty; otherwise it clears any earlier error.
     */
    fun validate(message: String = resources.getString(R.string.required_label)): Boolean {
        if (TextUtils.isEmpty(text)) {
            error = message
            requestFocus()
            return false
        }

        error = null
        return true
    }

    /**
     * mode and selectedItem both default to 1, and the view is returned so calls can be chained.
     */
    fun configure(items: MutableList<T>, title: String,
                  mode: Int = 1,
                  selectedItem: Int = 1,
    ): PickerEditText<T> {

        showPicker(items, title, mode, selectedItem)
        return this
    }

    override fun onItemPicked(pickList: T) {
        // The text is set and the item stored before the listener is told, so the listener already
        // sees both updated.
        setText(pickList.titleValue)
        item = pickList
        listener?.onItemSelected(pickList)
    }

    override fun onPickCancelled() {
        listener?.onNothingSelected()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This runs on every draw, so the field keeps ending up non-focusable and clickable even
        // if these flags are changed elsewhere.
        setFocusable(false)
        setClickable(true)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    public override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener<T>) {
        this.listener = onItemSelectedListener
    }

    interface OnItemSelectedListener<T> {
        fun onItemSelected(item: T?)
        fun onNothingSelected()
    }

    companion object {
        /**
         * Runs once, when the class is first initialized.
         */
        init {
            // Allow vector drawables from resources on older platforms
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
