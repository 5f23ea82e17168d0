package backyard.de.Utilities;

import org.joda.time.DateTime;

/**
 * Date helpers for the epoch-seconds strings the server stores.
 */
public class DateUtils {

    /**
     * The DateTime (default time zone) of an epoch-seconds string, e.g. "1700000000".
     */
    public static DateTime getDateTime(String epochSeconds) {
        return new DateTime(Long.parseLong(epochSeconds) * 1000);
    }
}
