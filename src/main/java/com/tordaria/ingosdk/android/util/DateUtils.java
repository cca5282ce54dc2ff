/*
 * Converts Dates to and from fixed string layouts: a second-precision ISO 8601 form handled in
 * GMT, year-first and month-first calendar dates swapped into each other, and short display
 * strings. The four shared formatters are built once in the static block, while the current-date,
 * current-time and month-time methods build a new formatter per call in the default zone. Parse
 * failures are logged and give null.
 */
package com.tordaria.ingosdk.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private static final Logger logger = new Logger(DateUtils.class);
    /**
     * Parses and formats the ISO form without fractional seconds or a zone suffix; it is set to
     * GMT, so the text is read and written as UTC time.
     */
    private static final DateFormat dateFormatter;
    private static final DateFormat yearFirstFormatter;
    private static final DateFormat yearLastFormatter;
    private static final DateFormat monthDayFormatter;

    static {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));

        // The year-first and month-first formatters carry no explicit zone, so both use the
        // default zone. Each conversion parses with one and formats with the other in that same
        // zone, so the calendar day is kept.
        yearFirstFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        yearLastFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

        monthDayFormatter = new SimpleDateFormat("MM/dd", Locale.US);
        monthDayFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));
    }

    private DateUtils() {
        // this explicit constructor declaration is simply a quick-note to developers.
    }

    public static Date dateFromISO8601DateString(final String dateString) {

        if (dateString == null) {
            logger.error("Null Date String INput");
            return null;
        }

        String formattedDate = dateString;

        // Cuts the string before fractional seconds, or before a trailing Z when there are none,
        // because the pattern has neither; a value ending in :30.123Z ends in :30 afterwards. A
        // dot or Z at position 0 is not cut.
        int index = dateString.indexOf(".");
        if (index > 0) {
            formattedDate = dateString.substring(0, index);
        } else {
            index = dateString.indexOf("Z");
            if (index > 0) {
                formattedDate = dateString.substring(0, index);
            }
        }

        try {
            return dateFormatter.parse(formattedDate);
        } catch (final ParseException pe) {
            logger.error("Encountered ParseException while trying to convert a String date to a Date: " + pe.toString(), pe);
        }

        return null;
    }

    public static String manualVerificationCurrentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return sdf.format(new Date());
    }

    public static String manualVerificationCurrentTimeString () {
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.US);
        return stf.format(new Date());
    }

    public static String getMonthTimeDisplayFromDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy " + "hh:mm a", Locale.US);
        return  formatter.format(date);
    }

    public static String getMonthDayDisplayFromDate(Date date) {
        return monthDayFormatter.format(date);
    }

    public static String createISO8601DateStringFromDate(final Date date) {
        return dateFormatter.format(date);
    }

    public static String convertCustomerInfoToDisplay(String fromSDKtoConvert){
        try {
            Date date =  yearFirstFormatter.parse(fromSDKtoConvert);
            return yearLastFormatter.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String convertDOBToCustomerInfo(String fromDisplayToConvert){
        try {
            // Parsing is lenient by default, so an out-of-range month such as 13 rolls into the
            // next year instead of failing.
            Date date = yearLastFormatter.parse(fromDisplayToConvert);
            return yearFirstFormatter.format(date).trim();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
