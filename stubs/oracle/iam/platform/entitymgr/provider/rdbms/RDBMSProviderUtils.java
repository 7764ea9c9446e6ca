// Stand-in for the host platform's RDBMSProviderUtils: database helpers of the data providers.
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Database helpers of the data providers.
 */
public class RDBMSProviderUtils {

    /** The forms a date value of search criteria comes in: its toString, or an ISO date. */
    private static final String[] DATE_FORMATS = { "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss.S",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

    /**
     * The day of a date value, as yyyy-MM-dd.
     */
    public static String formatDate(String value) throws ParseException {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(format, Locale.US).parse(value));
            } catch (ParseException e) {
                continue;
            }
        }
        throw new ParseException("Not a date: " + value, 0);
    }
}
