// Stand-in for the Localytics analytics SDK: tagEvent keeps each event (name and a copy of its
// attributes) in a list that a run or test reads through getTaggedEvents(), and logs it.
package com.localytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;

        Event(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return name + attributes;
        }
    }

    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<Event>());

    private Localytics() {
    }

    public static void tagEvent(String name, Map<String, String> attributes) {
        Event event = new Event(name, attributes == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(attributes)));
        sEvents.add(event);
        Log.i("Localytics", "tagEvent " + event);
    }

    /** Every event tagged so far, oldest first (the live list: a test may clear it). */
    public static List<Event> getTaggedEvents() {
        return sEvents;
    }
}
