package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.Counter;
import core.DataCollectionChange;

import common.Checks;

import events.DeferredProvider;

import measurement.MeasurementClient;

/** Analytics-bridge implementation that forwards validated calls to a {@link MeasurementClient}. */
public class AnalyticsBridge implements AnalyticsService {

    /** Lazily created singleton, guarded by double-checked locking. */
    private static volatile AnalyticsService instance;

    final Map listeners;
    final MeasurementClient appMeasurement;

    /**
     * Initializes an AnalyticsService instance using a {@link MeasurementClient}.
     *
     * @param appMeasurement measurement client, must not be {@code null}
     */
    AnalyticsBridge(MeasurementClient appMeasurement) {
        Checks.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Ensures {@link #instance} is initialized and returns it.
     *
     * @param context Context of the application
     * @return the shared analytics service
     */
    public static AnalyticsService getInstance(Counter firebaseApp, Context context, DeferredProvider firebaseInstallations) {
        // Only the first successful call builds the instance, so later calls return it and ignore
        // the app, context and provider they pass.
        Checks.checkNotNull(firebaseApp);
        Checks.checkNotNull(context);
        Checks.checkNotNull(firebaseInstallations);
        Checks.checkNotNull(context.getApplicationContext());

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
                        firebaseInstallations.subscribe(
                                DataCollectionChange.class,
                                Runnable::run,
                                event -> {
                                    // Runnable::run delivers the event on the publishing thread.
                                    // The lock waits for any construction in progress, but an
                                    // event before instance is assigned fails the null check.
                                    boolean dataCollectionFlagPublic =
                                            ((DataCollectionChange) event.getPayload()).enabled;
                                    synchronized (AnalyticsBridge.class) {
                                        ((AnalyticsBridge) Checks.checkNotNull(instance))
                                                .appMeasurement
                                                .setDataCollectionEnabled(dataCollectionFlagPublic);
                                    }

                                });
                        params.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance =
                            new AnalyticsBridge(t2_2.r(context, null, null, null, params).o());
                }
            }
        }

        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // Calls that fail either check are dropped silently and nothing is forwarded.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.e(origin, name)) {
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
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.c(name, bundle)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.b(origin, name, bundle)) {
            return;
        }

        // Runs only after all three checks pass, and on the same bundle object that is then
        // logged.
        com.google.firebase.analytics.connector.internal.b_2.a(origin, name, bundle);
        appMeasurement.logEvent(origin, name, bundle);
    }
}
