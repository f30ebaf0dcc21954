package model

import android.widget.TextView

/**
 * A time worked out from a common space's day schedule, in 12-hour form with its "am"/"pm", and
 * the view it is meant for. intervalHour and intervalMinute hold the usage limit it came from.
 */
class TimeSlot {
    var hour: Int = 0
    var minute: Int = 0
    var timeFormat: String = ""
    var view: TextView? = null
    var isStartTime: Boolean = false
    var intervalHour: Int = 0
    var intervalMinute: Int = 0
}
