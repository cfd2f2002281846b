/*
 * Keeps one list of events per event ID and uses it as a stack: addEvent appends to the end and
 * popEvent removes from the end, so the latest event comes out first. With persistence on, both
 * methods first load the ID's list from preferences if it is not cached yet, then change the
 * cached list and write the whole list back.
 */
package app.telemetry.wire;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches events per event ID; when persistence is enabled, each ID's list is loaded from
 * and saved to shared preferences, keeping at most the 4 latest events.
 */
public class EventSnapshotStore {
    /**
     * Name of the preferences file; each event ID is a key inside it.
     */
    private final String snapshotKey = "umeng_event_snapshot";
    /**
     * Off by default, so lists then stay in memory only and are never trimmed to four.
     */
    private boolean persistEnabled = false;
    private Map<String, ArrayList<EventRecord>> eventCache = new HashMap<String, ArrayList<EventRecord>>();

    private SharedPreferences preferences;

    public EventSnapshotStore(Context context) {
        preferences = PreferenceStore.getPreferences(context, snapshotKey);
    }

    public void setPersistEnabled(boolean enabled) {
        persistEnabled = enabled;
    }

    /**
     * Return the number of cached events for the ID.
     */
    public int countEvents(String eventID) {
        return eventCache.containsKey(eventID) ? eventCache.get(eventID).size() : 0;
    }

    /**
     * Add event.
     *
     * @param eventID
     * @param eventRecord
     */
    public void addEvent(String eventID, EventRecord eventRecord) {
        if (persistEnabled) {
            // Loading first means a list saved earlier is extended, rather than replaced on save
            // by a new one-element list.
            loadFromPreferences(eventID);
        }

        if (eventCache.containsKey(eventID)) {
            eventCache.get(eventID).add(eventRecord);
        } else {
            ArrayList<EventRecord> events = new ArrayList<EventRecord>();
            events.add(eventRecord);
            eventCache.put(eventID, events);
        }

        if (persistEnabled) {
            saveToPreferences(eventID);
        }
    }

    /**
     * Remove and return the latest event for the ID, or null if there is none.
     *
     * @param eventID
     */
    public EventRecord popEvent(String eventID) {
        if (persistEnabled) {
            loadFromPreferences(eventID);
        }

        EventRecord event = null;
        if (eventCache.containsKey(eventID)) {
            ArrayList<EventRecord> events = eventCache.get(eventID);

            if (events.size() > 0) {
                // Takes the last element, the one added most recently.
                event = events.remove(events.size() - 1);
            }
        }

        if (persistEnabled) {
            saveToPreferences(eventID);
        }
        return event;
    }

    private void saveToPreferences(String eventID) {
        String saveStr = null;
        if (eventCache.containsKey(eventID)) {
            ArrayList<EventRecord> events = eventCache.get(eventID);

            // Trims from the front and changes the cached list itself; for example, six events
            // lose indexes 0 and 1 in turn, leaving the newest four.
            while (events.size() > 4) {
                events.remove(0);
            }
            saveStr = ObjectCodec.serialize(events);
        }
        preferences.edit().putString(eventID, saveStr).commit();
    }

    private boolean loadFromPreferences(String eventID) {
        boolean retVal = true;

        // Reads storage only on a cache miss, so in-memory changes are not overwritten by the
        // stored copy; returns false when nothing could be loaded.
        if (!eventCache.containsKey(eventID)) {
            retVal = false;

            String saveStr = preferences.getString(eventID, null);
            if (saveStr != null) {
                Object object = ObjectCodec.deserialize(saveStr);
                ArrayList<EventRecord> events = null;

                if (object != null) {
                    events = (ArrayList<EventRecord>) object;

                    eventCache.put(eventID, events);
                    retVal = true;
                }
            }
        }

        return retVal;
    }
}
