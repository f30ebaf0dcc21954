/*
 * Displays the app name and installed version under a back toolbar, and starts DialogActivity when
 * the generate button is tapped. onCreate gets the version from getAppVersion and formats it into
 * the version text. It then installs the toolbar so the up arrow reaches onSupportNavigateUp, and
 * attaches the click listener that calls showEmergencyDialog. Before starting the dialog, that
 * method writes the same two literal strings it puts in the intent extras into the default shared
 * preferences.
 */
package imox.condo.app.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import imox.condo.app.BaseActivity;
import imox.condo.app.DialogActivity;
import imox.condo.security.app.R;

// Activity that shows the app version
public class AboutActivity extends BaseActivity {

    private Button generateButton;
    private boolean generating = false;

    public AboutActivity(){
    }

    /**
     * Reads versionName of this app's own package from the PackageManager. If the lookup throws
     * NameNotFoundException, the stack trace is printed and the empty string is returned, so the
     * version text shows the app name followed by nothing.
     */
    private String getAppVersion(){
        String version="";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return version;
    }

    private void showEmergencyDialog(){
        Intent resultIntent = new Intent(getApplicationContext(), DialogActivity.class);
        // The activity is started from the application context rather than from this activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for the start to be allowed. CLEAR_TOP removes anything
        // stacked above an existing DialogActivity in its task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("title", getApplicationContext().getString(R.string.emergency));
        resultIntent.putExtra("condoName", "condoName");
        resultIntent.putExtra("profileName", "profileName");

        // Each value gets its own edit and an asynchronous apply, and both happen before
        // startActivity is called.
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("condoName","condoName").apply();
        preferences.edit().putString("profileName", "profileName").apply();

        getApplicationContext().startActivity(resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);

        final TextView versionText = findViewById(R.id.version_id);
        versionText.setText(getString(R.string.app_version, getString(R.string.app_name),getAppVersion()));

        // getSupportActionBar is only called after the toolbar is installed here, so it refers to
        // that toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        generateButton = findViewById(R.id.generateId);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmergencyDialog();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back key; returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
