/*
 * One checkbox mirrors the "receive_push_notifications" flag in InsiderPrefsFile. onCreate reads
 * the flag with a default of true, so the box starts checked when nothing has been saved, and each
 * click writes the box's current state back.
 */
package imox.condo.app.other;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Objects;

// Activity that handles the notification options. Allows to change the notification settings.
public class NotificationsActivity extends BaseActivity {

    public NotificationsActivity(){}

    /**
     * Assigned in onCreate before the click listener is attached, so saveNotificationPreference
     * always has it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.notifications_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final CheckBox turnOff = findViewById(R.id.turnoff_id);

        preferences = getSharedPreferences("InsiderPrefsFile", MODE_PRIVATE);
        boolean state = preferences.getBoolean("receive_push_notifications", true);
        turnOff.setChecked(state);

        turnOff.setOnClickListener(view -> saveNotificationPreference(turnOff, view));
    }

    private void saveNotificationPreference(CheckBox turnOff, final View view){
        // Runs after the click has already toggled the box, so isChecked gives the new state;
        // apply writes it asynchronously.
        preferences.edit().putBoolean("receive_push_notifications", turnOff.isChecked()).apply();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
