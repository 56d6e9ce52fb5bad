package com.braberel.android.analytics;

import com.braberel.android.database.analytics.Event;
import com.braberel.android.database.analytics.Timing;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Sends each event and timing as one hit to a Google Analytics tracker.
 */
public class GoogleAnalyticsSender implements AnalyticsSender {

    private final Tracker mTracker;

    public GoogleAnalyticsSender(final Tracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void sendEvents(final ArrayList<Event> events) {
        for (final Event event : events) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(event.getCategory())
                    .setAction(event.getAction())
                    .setLabel(event.getLabel())
                    .setValue(event.getValue())
                    .build());
        }
    }

    @Override
    public void sendTimings(final ArrayList<Timing> timings) {
        for (final Timing timing : timings) {
            mTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(timing.getCategory())
                    .setVariable(timing.getVariable())
                    .setLabel(timing.getLabel())
                    .setValue(timing.getInterval())
                    .build());
        }
    }
}
