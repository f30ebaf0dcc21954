package app.analytics;

import android.os.Bundle;

/** Analytics calls that the app makes: user properties and events, each with its origin. */
public interface AnalyticsService {

    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle params);
}
