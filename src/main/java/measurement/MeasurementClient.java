package measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/** The measurement calls that the analytics bridge forwards, made on the served AppMeasurementSdk. */
public class MeasurementClient {

    private final AppMeasurementSdk sdk;

    public MeasurementClient(AppMeasurementSdk sdk) {
        this.sdk = sdk;
    }

    public void setDataCollectionEnabled(boolean enabled) {
        sdk.zza(enabled);
    }

    public void setUserProperty(String origin, String name, Object value) {
        sdk.setUserProperty(origin, name, value);
    }

    public void logEvent(String origin, String name, Bundle params) {
        sdk.logEvent(origin, name, params);
    }
}
