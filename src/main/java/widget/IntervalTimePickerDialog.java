package widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A spinner time picker whose minutes step by the given interval: with 15 it offers 00, 15, 30
 * and 45. The listener gets the chosen hour and the minute itself, not its step.
 */
public class IntervalTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener listener;
    private final int interval;
    private final int minute;
    private TimePicker timePicker;

    public IntervalTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                    boolean is24HourView, int intervalMinutes) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, null, hourOfDay, 0, is24HourView);
        this.listener = listener;
        this.interval = Math.max(1, intervalMinutes);
        this.minute = minute;
    }

    /** The picker is in the window once the dialog shows: its minutes get their steps then. */
    @Override
    protected void onStart() {
        super.onStart();
        if (timePicker != null) return;
        Resources system = Resources.getSystem();
        timePicker = findViewById(system.getIdentifier("timePicker", "id", "android"));
        NumberPicker minutePicker = timePicker.findViewById(system.getIdentifier("minute", "id", "android"));
        String[] minutes = new String[60 / interval];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * interval);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
        timePicker.setMinute(Math.min(minute / interval, minutes.length - 1));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute() * interval);
        } else {
            super.onClick(dialog, which);
        }
    }
}
