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
        // The saved language (else the device's), applied as ChangeLanguageActivity applies a choice.
        Locale locale = AppConfig.getInstance().locale;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
