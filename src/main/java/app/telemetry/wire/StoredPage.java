package app.telemetry.wire;

/**
 * A page read back from the stored form ["name",ms].
 */
class StoredPage extends Page {

    StoredPage(String stored) {
        int comma = stored.lastIndexOf(',');
        pageName = stored.substring(2, comma - 1);
        setDuration(Long.parseLong(stored.substring(comma + 1, stored.length() - 1)));
    }
}
