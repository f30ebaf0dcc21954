package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Analytics-bridge implementation that forwards validated calls to an {@link AppMeasurementSdk}. */
public class AnalyticsBridge implements AnalyticsService {

    /** Lazily created singleton, guarded by double-checked locking. */
    private static volatile AnalyticsService instance;

    final Map listeners;
    final AppMeasurementSdk appMeasurement;

    /**
     * Initializes an AnalyticsService instance using an {@link AppMeasurementSdk}.
     *
     * @param appMeasurement measurement client, must not be {@code null}
     */
    AnalyticsBridge(AppMeasurementSdk appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Ensures {@link #instance} is initialized and returns it.
     *
     * @param context Context of the application
     * @return the shared analytics service
     */
    public static AnalyticsService getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        // Only the first successful call builds the instance, so later calls return it and ignore
        // the app, context and subscriber they pass.
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());

        // The volatile field plus this second check inside the lock make sure concurrent first
        // callers create exactly one bridge.
        if (instance == null) {
            synchronized (AnalyticsBridge.class) {
                if (instance == null) {
                    // Capacity one, since at most one flag is ever stored here.
                    Bundle params = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Only the default app follows data-collection changes and sends the
                        // default flag; other apps create the client with an empty bundle.
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                Runnable::run,
                                event -> {
                                    // Runnable::run delivers the event on the publishing thread.
                                    // The lock waits for any construction in progress, but an
                                    // event before instance is assigned fails the null check.
                                    boolean dataCollectionFlagPublic =
                                            event.getPayload().enabled;
                                    synchronized (AnalyticsBridge.class) {
                                        ((AnalyticsBridge) Preconditions.checkNotNull(instance))
                                                .appMeasurement
                                                .zza(dataCollectionFlagPublic);
                                    }

                                });
                        params.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance =
                            new AnalyticsBridge(AppMeasurementSdk.getInstance(context, null, null, null, params));
                }
            }
        }

        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // Calls that fail either check are dropped silently and nothing is forwarded.
        if (!zzc.zzd(origin)) {
            return;
        }
        if (!zzc.zze(origin, name)) {
            return;
        }

        appMeasurement.setUserProperty(origin, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one so the checks and the client always receive a
        // non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!zzc.zzd(origin)) {
            return;
        }
        if (!zzc.zzb(name, bundle)) {
            return;
        }
        if (!zzc.zza(origin, name, bundle)) {
            return;
        }

        // Runs only after all three checks pass, and on the same bundle object that is then
        // logged.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            bundle.putLong("_r", 1);
        }
        appMeasurement.logEvent(origin, name, bundle);
    }
}
