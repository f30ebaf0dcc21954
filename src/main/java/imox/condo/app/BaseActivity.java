package imox.condo.app;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.condo.data.AppConfig;

import imox.condo.app.other.CondoApp;
import imox.condo.security.app.R;

/**
 * This class serves as parent for activities and handle some of the common operations like
 * progress dialog visibility and retrieve of default theme.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private SharedPreferences pref;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onDataReady() {}

    /**
     * Returning current theme as integer.
     * @return theme of app as Integer
     */
    protected int getDefaultTheme() {
        // Loaded on first use and then cached.
        if (pref == null) {
            pref = getSharedPreferences("InsiderPrefsFile", MODE_PRIVATE);
        }


        // Falls back to AppTheme_Small when no theme has been saved under default_theme.
        return pref.getInt("default_theme", R.style.AppTheme_Small);
    }

    /**
     * Method for dismissing and hiding progress dialog.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method for showing progress dialog.
     */
    protected void showProgress() {
        // Built once and reused, so later calls only show the same dialog again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            Resources.Theme theme = super.getTheme();
            theme.applyStyle(getDefaultTheme(), true);
            return theme;
        } catch (Exception e) {
            // a saved theme that is no style keeps the base theme
            return super.getTheme();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so the count tracks started activities.
        CondoApp.incrementActivityCount();

        //attach listeners if they are not set
        if (AppConfig.getInstance().activityListener == null)
            AppConfig.getInstance().attach(this);
    }

    @Override
    public void onStop() {
        // Decremented before isInBackground is asked, so the check already excludes this activity.
        CondoApp.decrementActivityCount();

        //detatch listeners if the application is leaving the forground
        if (CondoApp.isInBackground())
            AppConfig.getInstance().detach(this);

        //dismiss progress dialog when activity stops
        dismissProgress();

        // The dialog is dismissed before the superclass stops the activity.
        super.onStop();
    }
}
