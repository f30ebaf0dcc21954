package picker

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import imox.condo.security.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A date popup with day, month and year pickers between a minimum and a maximum year, preset to
 * the selected date. Confirming calls back with the year, the month (1 to 12), the day and the
 * date as "yyyy-MM-dd".
 */
class DatePickerPopup private constructor(private val builder: Builder) {

    fun show(activity: Activity) {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_date_picker, null)
        val dayPicker = view.findViewById<NumberPicker>(R.id.dayPicker)
        val monthPicker = view.findViewById<NumberPicker>(R.id.monthPicker)
        val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker)
        if (!builder.dayMonthYear) {
            val row = dayPicker.parent as LinearLayout
            row.removeView(yearPicker)
            row.removeView(dayPicker)
            row.addView(yearPicker, 0)
            row.addView(dayPicker)
        }

        val selected = Calendar.getInstance()
        builder.selectedDate?.let { selected.time = FORMAT.parse(it)!! }
        yearPicker.minValue = builder.minYear
        yearPicker.maxValue = builder.maxYear
        yearPicker.value = selected.get(Calendar.YEAR)
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.value = selected.get(Calendar.MONTH) + 1
        dayPicker.minValue = 1
        // The last day follows the chosen month and year.
        val updateDays = {
            val month = Calendar.getInstance()
            month.clear()
            month.set(yearPicker.value, monthPicker.value - 1, 1)
            dayPicker.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        updateDays()
        dayPicker.value = selected.get(Calendar.DAY_OF_MONTH)
        monthPicker.setOnValueChangedListener { _, _, _ -> updateDays() }
        yearPicker.setOnValueChangedListener { _, _, _ -> updateDays() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, builder.viewTextSize.toFloat(), activity.resources.displayMetrics)
            for (picker in listOf(dayPicker, monthPicker, yearPicker)) picker.textSize = size
        }

        val dialog = AlertDialog.Builder(activity).setView(view).create()
        val cancelButton = view.findViewById<Button>(R.id.cancelButton)
        val confirmButton = view.findViewById<Button>(R.id.confirmButton)
        for ((button, text) in listOf(cancelButton to builder.cancelText, confirmButton to builder.confirmText)) {
            text?.let { button.text = it }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonTextSize.toFloat())
        }
        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            val date = String.format(Locale.US, "%04d-%02d-%02d", yearPicker.value, monthPicker.value, dayPicker.value)
            dialog.dismiss()
            builder.listener(yearPicker.value, monthPicker.value, dayPicker.value, date)
        }
        dialog.show()
    }

    class Builder(context: Context, internal val listener: (Int, Int, Int, String) -> Unit) {
        internal var confirmText: String? = null
        internal var cancelText: String? = null
        internal var buttonTextSize = 16
        internal var viewTextSize = 20
        internal var minYear = Calendar.getInstance().get(Calendar.YEAR)
        internal var maxYear = minYear + 1
        internal var dayMonthYear = true
        internal var selectedDate: String? = null

        fun confirmText(text: String) = apply { confirmText = text }
        fun cancelText(text: String) = apply { cancelText = text }
        fun buttonTextSize(size: Int) = apply { buttonTextSize = size }
        fun viewTextSize(size: Int) = apply { viewTextSize = size }
        fun minYear(year: Int) = apply { minYear = year }
        fun maxYear(year: Int) = apply { maxYear = year }
        fun showDayMonthYear(show: Boolean) = apply { dayMonthYear = show }
        fun selectedDate(date: String) = apply { selectedDate = date }
        fun build() = DatePickerPopup(this)
    }

    private companion object {
        val FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
