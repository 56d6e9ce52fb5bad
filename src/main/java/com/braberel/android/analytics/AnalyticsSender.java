package com.braberel.android.analytics;

import com.braberel.android.database.analytics.Event;
import com.braberel.android.database.analytics.Timing;

import java.util.ArrayList;

/**
 * Hands stored analytics rows on to an analytics service.
 */
public interface AnalyticsSender {

    void sendEvents(ArrayList<Event> events);

    void sendTimings(ArrayList<Timing> timings);
}
