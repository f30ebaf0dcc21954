package imox.condo.app.other;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import java.util.Locale;

import app.condo.data.AppConfig;

public class CondoApp extends MultiDexApplication {

    /**
     * isInBackground is true only when this count is exactly zero, so every increment must be
     * paired with a decrement.
     */
    private static int activityCount;
    private static Context appContext;

    public static void incrementActivityCount(){
        activityCount++;
    }
    public static void decrementActivityCount(){
        activityCount--;
    }
    public static Context getAppContext(){
        return appContext;
    }

    public static boolean isInBackground(){
        return activityCount==0;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        activityCount = 0;
        // getAppContext returns null until this runs.
        appContext = this;
        // A language chosen in ChangeLanguageActivity; with none saved the device's locale stays.
        if (getSharedPreferences("InsiderPrefsFile", MODE_PRIVATE).contains("default_language")) {
            applyLocale(this, AppConfig.getInstance().locale);
        }
    }

    /** Makes the locale the default one and the one the context's resources are read in. */
    public static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
