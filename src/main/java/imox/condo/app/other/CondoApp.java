package imox.condo.app.other;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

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
    }
}
