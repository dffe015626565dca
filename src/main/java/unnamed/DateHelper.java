package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the app stores them in its preferences: "dd/MM/yyyy" text. Parsing is lenient, so the
 * callers' default "00/00/0000" parses too.
 */
public class DateHelper {

    /** The stored date format. */
    public static final String DATE_FORMAT = "dd/MM/yyyy";

    /** Today's date in the stored format. */
    public String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** The calendar of a date in the stored format. */
    public Calendar parseDate(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        return calendar;
    }

    /**
     * The whole days from one date to another, negative when the second is earlier. Rounded, so a
     * daylight-saving hour does not change the count.
     */
    public long daysBetween(Calendar from, Calendar to) {
        return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }
}
