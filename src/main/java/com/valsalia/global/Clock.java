/*
 * Converts between text, raw milliseconds and the java.sql Date, Time and Timestamp types, all
 * through one shared Calendar made once from Calendar.getInstance(). Text goes through
 * isNullPlaceholder, then either a caller's SimpleDateFormat or parseFields, which splits the text
 * into an int[8] of year, month, day, hour, minute, second, milliseconds and flag bits. toDate
 * turns such an array back into a value whose type the flag bits choose, and splitFields does the
 * reverse for a date. Every method that uses the shared calendar locks it while it sets and reads
 * it, because a Calendar holds mutable state. The monotonic methods keep a cached clock reading
 * behind two locks.
 */
package com.valsalia.global;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods to handle date / time values.
 *
 * All conversions relate to the default calendar given by
 * {@link Calendar#getInstance()}.
 */

public final class Clock {

    /**
     * One mutable Calendar shared by every method. Callers must lock it for the whole
     * set-then-read sequence, or one thread's fields could leak into another thread's result.
     */
    static private final Calendar defaultCalendar = Calendar.getInstance();

    /**
     * Zone data is read once when the class is initialized, so the zone and offset used by the
     * millisecond conversions stay fixed for the life of the class.
     */
    static private TimeZone timeZone = defaultCalendar.getTimeZone();

    /**
     * When false, the daylight checks in the millisecond conversions are skipped, so those methods
     * only add or subtract rawOffset.
     */
    static private boolean observesDaylightTime = timeZone.useDaylightTime();

    /**
     * Zone offset in milliseconds without daylight saving, for example 3600000 for a zone one hour
     * east of UTC.
     */
    static private int rawOffset = timeZone.getRawOffset();

    /**
     * The *_INDEX constants are positions in the int[8] arrays built by parseFields and
     * splitFields and read by toDate.
     */
    static private final int YEAR_INDEX = 0;

    static private final int MONTH_INDEX = 1;

    static private final int DAY_INDEX = 2;

    static private final int HOUR_INDEX = 3;

    static private final int MINUTE_INDEX = 4;

    static private final int SECOND_INDEX = 5;

    /**
     * Holds milliseconds of the second (0-999), not nanoseconds: parseFields rounds the fraction
     * to milliseconds and splitFields stores Calendar.MILLISECOND here.
     */
    static private final int NANO_INDEX = 6;

    /**
     * Slot holding the DATE_FLAG and TIME_FLAG bits, which tell toDate which fields are meaningful
     * and which result type to build.
     */
    static public final int FLAGS_INDEX = 7;


    /**
     * Set when the array carries year, month and day.
     */
    static private final int DATE_FLAG = 0x01;

    /**
     * Set when the array carries hour, minute, second and milliseconds.
     */
    static private final int TIME_FLAG = 0x02;

    /**
     * Matched ignoring case against three-letter words in parseFields; position plus one is the
     * month number, so "jan" becomes 1.
     */
    static private final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"};

    /**
     * Get cached default calendar instance.
     *
     * @return default calendar
     */

    static public final Calendar getCalendar() {
        // Returns the shared instance, not a copy, so a caller that changes it must lock it first.
        return defaultCalendar;
    }

    public static Calendar getDefaultCalendar() {
        // Same object as getCalendar; applyZoneOffset compares calendars by identity against it.
        return defaultCalendar;
    }

    /**
     * Shift a calendar by the difference between the zone and daylight offsets
     * of another calendar and those of the default calendar.
     *
     * @param fixed
     *            calendar to be adjusted if difference is found
     * @param calendar
     *            calendar with correct view of time
     * @param reverse
     *            <code>true</code> subtracts the difference,
     *            <code>false</code> adds it.
     */

    static private void applyZoneOffset(final Calendar fixed, final Calendar calendar, boolean reverse) {
        // A null calendar or the shared one itself means there is no zone to adjust for, so fixed
        // is left unchanged.
        if (calendar != getDefaultCalendar() && calendar != null) {
            // Offset in seconds between the two zones, daylight saving included, each read at that
            // calendar's current time. If calendar is at UTC+2 and the default at UTC+1, offset is
            // 3600.
            int offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
                    - (getDefaultCalendar().get(Calendar.ZONE_OFFSET) + getDefaultCalendar().get(Calendar.DST_OFFSET))) / 1000;
            // The offset is split into hours, minutes and seconds before it is added. Java
            // division truncates toward zero, so -5400 becomes -1 hour, then remainder -1800 gives
            // -30 minutes, and the parts keep the same sign.
            if (reverse) {
                fixed.add(Calendar.HOUR, -offset / 3600);
                offset = offset % 3600;
                fixed.add(Calendar.MINUTE, -offset / 60);
                offset = offset % 60;
                fixed.add(Calendar.SECOND, -offset);
            } else {
                fixed.add(Calendar.HOUR, offset / 3600);
                offset = offset % 3600;
                fixed.add(Calendar.MINUTE, offset / 60);
                offset = offset % 60;
                fixed.add(Calendar.SECOND, offset);
            }
        }
    }

    /**
     * Subtract the raw zone offset and, if the hour before the result lies in
     * daylight saving time, one more hour.
     *
     * @return specified time with zone and daylight saving hour correction
     */

    static public final long convertUtcToLocal(long time) {
        // With rawOffset 3600000, a time of 7200000 becomes 3600000 before the daylight check.
        time -= rawOffset;
        // The daylight check is made one hour before the shifted time, and it removes one more
        // hour when that earlier instant is in daylight saving time.
        if (observesDaylightTime && timeZone.inDaylightTime(new Date(time - 60 * 60 * 1000))) {
            time -= 60 * 60 * 1000;
        }
        return time;
    }

    /**
     * Reverse of {@link #convertUtcToLocal(long)}.
     *
     * @param date
     *            date or time to convert
     * @return milliseconds plus raw zone offset and daylight saving hour, 0 for
     *         <code>null</code>
     */

    static public final long convertLocalToUtc(java.util.Date date) {
        long time = 0;
        if (date != null) {
            // Applies the opposite shift to convertUtcToLocal: rawOffset is added, and the
            // daylight hour is added when the date itself is in daylight saving time.
            time = date.getTime() + rawOffset;
            if (observesDaylightTime && timeZone.inDaylightTime(date)) {
                time += 60 * 60 * 1000;
            }
        }
        return time;
    }

    /**
     * Exclude daylight saving hour from specified time.
     *
     * result <= millis, millis - result <= 3600000
     *
     * @return input milliseconds adjusted with daylight saving hour.
     */

    static public final long removeDaylightHour(final long millis) {
        // Same one-hour-earlier test as convertUtcToLocal, so the result is either millis or
        // millis minus 3600000.
        if (observesDaylightTime && timeZone.inDaylightTime(new Date(millis - 60 * 60 * 1000))) {
            return millis - 60 * 60 * 1000;
        }
        return millis;
    }

    /**
     * Get milliseconds of a date with the daylight saving hour added while
     * daylight saving time is in effect.
     *
     * @param date
     *            date to convert to milliseconds
     * @return milliseconds, 0 for <code>null</code>
     */

    static public final long getMillisWithDst(final java.util.Date date) {
        long millis = 0;
        if (date != null) {
            millis = date.getTime();
            // Checks the date itself, not one hour earlier, so this is not an exact inverse of
            // removeDaylightHour around the change of clocks.
            if (observesDaylightTime && timeZone.inDaylightTime(date)) {
                millis += 60 * 60 * 1000;
            }
        }
        return millis;
    }

    /**
     * Convert textual value to Date.
     *
     * @param date
     *            to convert
     */

    static public final java.util.Date parseDate(String date) throws SQLException {
        // Null, blank, or separator-only text such as "  -  -  " gives null instead of an
        // exception.
        if (isNullPlaceholder(date)) {
            return null;
        }
        try {
            // Numeric forms are tried first. Depending on the flags from parseFields, the result
            // may be a java.sql.Date, Time or Timestamp.
            return toDate(parseFields(date));
        } catch (SQLException e) {
            // The text is not empty here, because isNullPlaceholder already returned for null and
            // blank text. Localized and named-month forms are tried only when the text starts or
            // ends with a letter. Otherwise the original numeric parse error is thrown.
            if (Character.isLetter(date.charAt(0)) || Character.isLetter(date.charAt(date.length() - 1))) {
                try {
                    // Default-locale styles go from FULL down to SHORT. Each failure moves on to
                    // the next style.
                    return DateFormat.getDateInstance(DateFormat.FULL).parse(date);
                } catch (ParseException e1) {
                    try {
                        return DateFormat.getDateInstance(DateFormat.LONG).parse(date);
                    } catch (ParseException e2) {
                        try {
                            return DateFormat.getDateInstance(DateFormat.MEDIUM).parse(date);
                        } catch (ParseException e3) {
                            try {
                                return DateFormat.getDateInstance(DateFormat.SHORT).parse(date);
                            } catch (ParseException e4) {
                                java.util.Date result = null;
                                // parseWithPattern returns null instead of throwing, so each
                                // US-locale pattern is tested by a null check. The first pattern
                                // matches the form printed by java.util.Date.toString().
                                result = parseWithPattern(date, "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                                if (result != null) {
                                    return result;
                                }
                                result = parseWithPattern(date,
                                        "MMMMMMM dd, yyyy", Locale.US);
                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            // Rethrows the first error from parseFields, so the message describes the numeric
            // formats even when every named form also failed.
            throw e;
        }
    }

    /**
     * Create date format object.
     *
     * @param format
     *            {@link SimpleDateFormat} compatible pattern
     * @return special date manipulating object
     */

    static public SimpleDateFormat createDateFormat(String format) {
        // The casts pick the private three-argument overload. A null locale means the default
        // locale, and a null calendar means a clone of the shared one.
        return createDateFormat(format, null, null);
    }

    /**
     * Create date format object adjusted to Locale.
     *
     * @param format
     *            {@link SimpleDateFormat} compatible pattern
     * @param locale
     *            country settings to use
     * @return special date manipulating object
     */

    static public SimpleDateFormat createDateFormat(String format, Locale locale) {
        return createDateFormat(format, locale, null);
    }

    /**
     * Returns null for a null pattern, so callers that pass null get null back instead of a
     * formatter.
     */
    static private SimpleDateFormat createDateFormat(String format, Locale locale, Calendar calendar) {
        if (format == null) {
            return null;
        }
        SimpleDateFormat formater = null;
        if (locale == null) {
            formater = new SimpleDateFormat(format);
        } else {
            formater = new SimpleDateFormat(format, locale);
        }
        if (calendar != null) {
            formater.setCalendar(calendar);
        } else {
            // A clone is used so the formatter never changes or locks on the shared calendar that
            // the other methods use.
            formater.setCalendar((Calendar) Clock.getCalendar().clone());
        }
        return formater;
    }

    /**
     * Parse date value using a pattern.
     *
     * @param date
     *            text to be parsed
     * @param pattern
     *            describing date format
     * @param locale
     *            country settings to use
     * @return result of textual date conversion
     */

    static public java.util.Date parseWithPattern(String date, String pattern, Locale locale) {
        // Each call builds a fresh formatter, so no formatter state is shared between calls.
        SimpleDateFormat formater = createDateFormat(pattern, locale);
        ParsePosition position = new ParsePosition(0);
        synchronized (formater) {
            // parse with a ParsePosition returns null instead of throwing when the start of the
            // text does not match.
            return formater.parse(date, position);
        }
    }

    /**
     * Try to interpret <code>null</code> placeholders.
     *
     * Function tries to eliminate common strings that look like date but
     * represent <code>null</code> replacement characters. Accepted characters
     * are '*', ' ', '-', '/', '.' and ':'.
     *
     * @param value
     *            date value text
     * @return is supplied text possible empty null placeholder
     */

    static private final boolean isNullPlaceholder(final String value) {
        // Null text is a placeholder. Text of four characters or fewer is a placeholder only when
        // trimming leaves nothing.
        String dateText = "";
        if (value != null) {
            if (value.length() > 4) {
                dateText = new String();
                char last = 0;
                // Scans from the end, skipping spaces and '*', and collects separators in reverse
                // order. Any other character, or two separators directly next to each other, means
                // real content, so the result is false.
                for (int idx = value.length() - 1; idx >= 0; --idx) {
                    char letter = value.charAt(idx);
                    if (letter != ' ' && letter != '*') {
                        if (letter == '-' || letter == '/' || letter == '.' || letter == ':') {
                            if (last != '-' && last != '/' && last != '.'
                                    && last != ':') {
                                dateText = dateText.concat(String.valueOf(letter));
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    // last also records skipped spaces, so "- -" is not treated as two adjacent
                    // separators.
                    last = letter;
                }
                // Only spaces and '*', for example "*****", counts as a placeholder.
                if (dateText.length() == 0) {
                    return true;
                }
                if (dateText.length() > 5 || dateText.length() < 2) {
                    return false;
                }
                // Two separators must be equal, so "  /  /  " is accepted and "  /  :  " is not.
                if (dateText.length() == 2) {
                    return dateText.charAt(0) == dateText.charAt(1);
                }
                // With three to five separators, no separator may equal the one two places after
                // it. Reversed ":--" passes, so "  -  -  :  " is accepted, while "///" fails.
                for (int idx = 0; idx < dateText.length() - 2; idx++) {
                    if (dateText.charAt(idx) == dateText.charAt(idx + 2)) {
                        return false;
                    }
                }
            } else if (value.trim().length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert {@link String} to {@link Date}.
     *
     * A value that yields only a time is retried with the date 1899-12-30
     * put in front of it.
     *
     * @param text
     *            to convert to date
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param formatter
     *            {@link SimpleDateFormat} or {@link Locale}
     *
     * @return date created from <code>text</code>
     */

    static public final Date parseSqlDate(String text, Calendar calendar, Object formatter) throws SQLException {
        java.util.Date date = null;
        // Placeholder text gives null before any formatter is consulted.
        if (isNullPlaceholder(text)) {
            return null;
        }
        if (formatter != null) {
            if (formatter instanceof Locale) {
                formatter = createDateFormat(null, (Locale) formatter);
            }
            // The text must be used up entirely by the pattern. Otherwise date stays null and the
            // conversion exception below is thrown.
            if (formatter instanceof SimpleDateFormat) {
                SimpleDateFormat format = (SimpleDateFormat) formatter;
                ParsePosition position = new ParsePosition(0);
                java.util.Date parsed;
                synchronized (format) {
                    parsed = format.parse(text, position);
                }
                if (position.getIndex() == text.length()) {
                    // Formatting the parsed value again and comparing it catches values the
                    // lenient formatter rolled over, such as an hour 25 that becomes the next day.
                    String formatted = format.format(parsed);
                    /*
                     * The text must match the formatted value 1:1, except for
                     * leading zeros the text may leave out.
                     */
                    if (!formatted.equals(text)) {
                        // Walks both strings, skipping a '0' in the formatted text when no digit
                        // came before it. With pattern "HH:mm" and text "9:5", "09:05" matches:
                        // the first '0' and the '0' after ':' are skipped.
                        int pos = 0;
                        int idx = 0;
                        char last = 0;
                        for (idx = 0; idx < formatted.length() && pos < text.length(); ++idx) {
                            char chr = formatted.charAt(idx);
                            if (chr == text.charAt(pos)) {
                                last = chr;
                                ++pos;
                            } else {
                                /* '0' padding not following a digit */
                                if (chr == '0' && (last < '0' || last > '9')) {
                                    last = chr;
                                } else {
                                    break;
                                }
                            }
                        }
                        // Accepted only when both strings are used up. A leftover or extra
                        // character leaves date null.
                        if (pos == text.length() && idx == formatted.length()) {
                            date = toSqlDate(parsed, calendar, false);
                        }
                    } else {
                        date = toSqlDate(parsed, calendar, false);
                    }
                }
                // When the formatter path yields no date, the exception names the formatter's
                // pattern.
                if (date == null) {
                    throw DriverRegistry
                            .getConversionException(text,"date according to pattern " + format.toPattern());
                }
            } else {
                date = toDate(parseFields(text), calendar);
            }
        } else {
            // Without a formatter, the shared numeric parser is used. A non-null calendar is
            // cleared and left set to the parsed value.
            date = toDate(parseFields(text), calendar);
        }
        // A java.sql.Date is returned as it is. A Timestamp is cut down through TypeConverter.
        // Anything else goes to the retry below.
        if (date instanceof Date) {
            return (Date) date;
        }
        if (date instanceof Timestamp) {
            return TypeConverter.sqlDateFromMillis(date.getTime());
        }
        // A time-only result is parsed again with 1899-12-30 in front, so the returned date
        // carries that day.
        return parseSqlDate("1899-12-30 " + text, calendar, formatter);
    }

    /**
     * Convert {@link java.util.Date} to {@link java.sql.Date}.
     *
     * @param source
     *            to convert
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param reverse
     *            direction of the zone offset adjustment
     * @return <code>null</code> if source was <code>null</code>
     */

    static public final Date toSqlDate(java.util.Date source, Calendar calendar, boolean reverse) {
        if (source == null) {
            return null;
        }
        // Locks the shared calendar so setTime, the zone shift and the read happen without another
        // thread's fields in between.
        Calendar cal = getCalendar();
        synchronized (cal)
        {
            cal.setTime(source);
            // reverse false adds the zone difference of calendar over the default, true subtracts
            // it. A null or default calendar leaves the time as is.
            applyZoneOffset(cal, calendar, reverse);
            return TypeConverter.sqlDateFromMillis(Clock.getMillis(cal));
        }
    }

    /**
     * Make date from numbers.
     *
     * @param yyyy
     *            year
     * @param mm
     *            month
     * @param dd
     *            day
     * @return date
     */

    static public final Date makeDate(int yyyy, int mm, int dd) {
        Calendar cal = getCalendar();
        synchronized (cal) {
            // clear() resets every field, milliseconds included, so nothing from an earlier use of
            // the shared calendar is left over.
            cal.clear();
            // mm is 1-based, as in the other fields arrays, while Calendar months count from 0.
            cal.set(yyyy, mm - 1, dd, 0, 0, 0);
            return TypeConverter.sqlDateFromMillis(Clock.getMillis(cal));
        }
    }

    /**
     * Convert {@link java.util.Date} to {@link java.sql.Time} on 1970-01-01.
     *
     * @param source
     *            to convert
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param reverse
     *            direction of the zone offset adjustment
     * @return <code>null</code> if source was <code>null</code>
     */

    static public final Time toSqlTime(java.util.Date source, Calendar calendar, boolean reverse) {
        if (source == null) {
            return null;
        }
        Calendar cal = getCalendar();
        synchronized (cal) {
            cal.setTime(source);
            applyZoneOffset(cal, calendar, reverse);
            // Fixing year, month and day to the epoch day and dropping milliseconds leaves only
            // the local time of day. This happens after the zone shift, so a shift across midnight
            // does not change the day.
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MILLISECOND, 0);
            return new Time(Clock.getMillis(cal));
        }
    }

    /**
     * Make {@link Time} from numbers.
     *
     * @param hh
     *            hour
     * @param mm
     *            minute
     * @param ss
     *            second
     * @return Time
     */

    static public final Time makeTime(int hh, int mm, int ss) {
        Calendar cal = getCalendar();
        synchronized (cal) {
            // After clear() the date part is the epoch day, so the Time carries only hours,
            // minutes and seconds.
            cal.clear();
            cal.set(Calendar.HOUR_OF_DAY, hh);
            cal.set(Calendar.MINUTE, mm);
            cal.set(Calendar.SECOND, ss);
            return new Time(getMillis(cal));
        }
    }

    /**
     * Make {@link Timestamp} from numbers.
     *
     * @param yyyy
     *            year
     * @param mm
     *            month
     * @param dd
     *            day
     * @param hh
     *            hour
     * @param mn
     *            minute
     * @param ss
     *            second
     * @return date
     */
    static public final Timestamp makeTimestamp(int yyyy, int mm, int dd, int hh, int mn, int ss) {
        Calendar cal = getCalendar();
        synchronized (cal) {
            cal.clear();
            // The time fields are set apart after the date, which has already been zeroed to
            // midnight.
            cal.set(yyyy, mm - 1, dd, 0, 0, 0);
            cal.set(Calendar.HOUR_OF_DAY, hh);
            cal.set(Calendar.MINUTE, mn);
            cal.set(Calendar.SECOND, ss);
            return new Timestamp(getMillis(cal));
        }
    }

    /**
     * Make {@link Time} from milliseconds.
     *
     * @param millis
     *            milliseconds elapsed since local midnight.
     * @return time
     */

    static public final Time makeTimeFromMillis(int millis) throws SQLException {
        Calendar cal = getCalendar();
        synchronized (cal) {
            cal.clear();
            // The calendar is lenient, so the whole count goes into MILLISECOND and rolls over
            // into hours, minutes and seconds. For example 3723000 gives 01:02:03.
            cal.set(Calendar.MILLISECOND, millis);
            long utc = getMillis(cal);
            return new Time(utc);
        }
    }

    /**
     * Convert {@link String} to {@link Time}.
     *
     * @param text
     *            to convert
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param formatter
     *            {@link SimpleDateFormat} or {@link Locale}
     * @return time
     */
    static public final Time parseSqlTime(String text, Calendar calendar, Object formatter) throws SQLException {
        java.util.Date date = null;
        // As with the date parser, placeholder text gives null.
        if (isNullPlaceholder(text)) {
            return null;
        }
        if (formatter != null) {
            if (formatter instanceof Locale) {
                formatter = createDateFormat(null, (Locale) formatter);
            }
            if (formatter instanceof SimpleDateFormat) {
                SimpleDateFormat format = (SimpleDateFormat) formatter;
                ParsePosition position = new ParsePosition(0);
                synchronized (format) {
                    date = format.parse(text, position);
                }
                // Only full consumption of the text is checked here, with no re-format comparison.
                if (position.getIndex() != text.length()) {
                    throw DriverRegistry.getConversionException(text,"time according to pattern " + format.toPattern());
                }
                // The formatter result is moved to the epoch day, after the zone shift from
                // calendar.
                date = toSqlTime(date, calendar, false);
            } else {
                date = toDate(parseFields(text), calendar);
            }
        } else {
            // Here the parsed value may be a date, time or timestamp, depending on which parts the
            // text had.
            date = toDate(parseFields(text), calendar);
        }
        // A non-Time result is wrapped with all its milliseconds, so a date part in the text is
        // kept in the Time's value.
        if (date instanceof Time) {
            return (Time) date;
        } else {
            return new Time(date.getTime());
        }
    }

    /**
     * Convert {@link java.util.Date} to {@link Timestamp}.
     *
     * @param source
     *            to convert
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param reverse
     *            direction of the zone offset adjustment
     * @return <code>null</code> if source was <code>null</code>
     */

    static public final Timestamp toTimestamp(java.util.Date source, Calendar calendar, boolean reverse) {
        if (source == null) {
            return null;
        }
        Calendar cal = getCalendar();
        synchronized (cal) {
            // Unlike toSqlTime, both the date and the milliseconds of the source are kept.
            cal.setTime(source);
            applyZoneOffset(cal, calendar, reverse);
            return ValueFactory.createTimestamp(getMillis(cal));
        }
    }

    /**
     * Convert {@link String} to {@link Timestamp}.
     *
     * A value that yields only a time is retried with the date 1899-12-30
     * put in front of it.
     *
     * @param text
     *            to convert
     * @param calendar
     *            calendar to be used for conversion, not default one or null if
     *            no adjustments for time zone
     * @param formatter
     *            {@link SimpleDateFormat} or {@link Locale}
     */
    static public final Timestamp parseTimestamp(String text, Calendar calendar, Object formatter) throws SQLException {
        java.util.Date date = null;
        if (isNullPlaceholder(text)) {
            return null;
        }
        if (formatter != null) {
            if (formatter instanceof Locale) {
                formatter = createDateFormat(null, (Locale) formatter);
            }
            if (formatter instanceof SimpleDateFormat) {
                SimpleDateFormat format = (SimpleDateFormat) formatter;
                ParsePosition position = new ParsePosition(0);
                java.util.Date parsed;
                synchronized (format) {
                    parsed = format.parse(text, position);
                }
                // The same full-consumption and leading-zero comparison as in parseSqlDate decides
                // whether the formatter result is accepted.
                if (position.getIndex() == text.length()) {
                    String formatted = format.format(parsed);
                    /*
                     * The text must match the formatted value 1:1, except for
                     * leading zeros the text may leave out.
                     */
                    if (!formatted.equals(text)) {
                        int pos = 0;
                        int idx = 0;
                        char last = 0;
                        for (idx = 0; idx < formatted.length() && pos < text.length(); ++idx) {
                            char chr = formatted.charAt(idx);
                            if (chr == text.charAt(pos)) {
                                last = chr;
                                ++pos;
                            } else {
                                /* '0' padding not following a digit */
                                if (chr == '0' && (last < '0' || last > '9')) {
                                    last = chr;
                                } else {
                                    break;
                                }
                            }
                        }
                        // A partial match leaves date null, which gives the conversion exception
                        // below.
                        if (pos == text.length() && idx == formatted.length()) {
                            date = toTimestamp(parsed, calendar, false);
                        }
                    } else {
                        date = toTimestamp(parsed, calendar, false);
                    }
                }
                if (date == null) {
                    throw DriverRegistry.getConversionException(text,"timestamp according to pattern " + format.toPattern());
                }
            } else {
                date = toDate(parseFields(text), calendar);
            }
        } else {
            date = toDate(parseFields(text), calendar);
        }
        // A Timestamp is returned as it is, and a java.sql.Date is widened at midnight through
        // TypeConverter. A Time goes to the retry below.
        if (date instanceof Timestamp) {
            return (Timestamp) date;
        }
        if (date instanceof Date) {
            return TypeConverter.timestampFromMillis(date.getTime());
        }
        // Text that gave only a time is parsed again with 1899-12-30 in front, so the timestamp
        // carries that day.
        return parseTimestamp("1899-12-30 " + text, calendar, formatter);
    }

    /**
     * Split date text into numbers.
     *
     * Accepted delimiters are '-', '/', ':', ' ' and '.' (or ','). Three
     * letter English month names, AM and PM are also accepted. Two digit years
     * of short texts are read as 2000-2029 or 1930-1999.
     *
     * @param text
     *            text to split into fields
     * @return <code>int[]{Year, Month (1-12), Day (1-31), Hour (0-23), Minute
     *         (0-59), Second (0-59), Milliseconds of second, flags}</code>
     * @throws SQLException
     *             if the text is not a recognized date or time
     */

    static public final int[] parseFields(String text) throws SQLException {
        // result is the number being read, with -1 for none. scale is the next slot to fill. count
        // is the number of slots filled. sign is 0 until the first separator or sign. month is the
        // slot that got a month name. dot is the position of the fraction separator.
        final char[] digits = text.toCharArray();
        int[] splits = new int[8];
        int pos = 0;
        int result = -1;
        int count = 0;
        int idx = 0;
        int sign = 0;
        int month = -1;
        int dot = -1;
        int scale = 0;
        // Starts as a date until a separator proves otherwise. A colon at the start of the text
        // clears this bit.
        splits[FLAGS_INDEX] = DATE_FLAG;
        for (pos = 0; pos < digits.length; ++pos) {
            // Digits build up the current number in base 10, so "13" gives result 13.
            if (digits[pos] >= '0' && digits[pos] <= '9') {
                if (result < 0) {
                    result = digits[pos] - '0';
                } else {
                    result = result * 10 + (digits[pos] - '0');
                }
                continue;
            }
            // A non-digit with no number pending is allowed only as a leading sign, a leading
            // space, or a three-letter month name after a separator.
            if (result < 0) {
                if (sign == 0) {
                    if (digits[pos] == '-') {
                        sign = -1;
                    } else if (digits[pos] == '+') {
                        sign = +1;
                    } else if (digits[pos] == ' ') {
                        continue;
                    } else {
                        break;
                    }
                } else if (month < 0 && (scale == MONTH_INDEX || scale == YEAR_INDEX) && pos + 2 < digits.length) {
                    int size = 1;
                    while (pos + size < digits.length && Character.isLetter(digits[pos + size])) {
                        ++size;
                    }
                    // Only a word of exactly three letters is looked up. The month number goes
                    // into the current slot, and the parse continues after the word.
                    if (size == 3) {
                        String name = new String(digits, pos, size);
                        for (int chr = 0; chr < MONTH_NAMES.length; ++chr) {
                            if (MONTH_NAMES[chr].equalsIgnoreCase(name)) {
                                splits[scale] = chr + 1;
                                ++count;
                                month = scale++;
                                pos += size;
                                break;
                            }
                        }
                    }
                    if (month >= 0) {
                        continue;
                    }
                    break;
                } else {
                    break;
                }
            } else {
                // A separator after a number stores that number below, after the separator has
                // decided which slot comes next.
                if (sign == 0) {
                    sign = +1;
                }
                if (digits[pos] == ' ') {
                    if (scale > HOUR_INDEX) {
                        // After the minutes, only " AM", " PM", " A" or " P" may follow a space. P
                        // adds 12 unless the hour is 12, and A turns hour 12 into 0. For example
                        // "12:30 AM" gives hour 0.
                        if (pos + 1 <= digits.length - 1 && (digits[pos + 1] == 'A' || digits[pos + 1] == 'P') && (pos + 2 == digits.length || (pos + 2 < digits.length && digits[pos + 2] == 'M'))) {
                            if (digits[pos + 1] == 'P') {
                                if (splits[HOUR_INDEX] != 12) {
                                    splits[HOUR_INDEX] = splits[HOUR_INDEX] + 12;
                                }
                            } else if (splits[HOUR_INDEX] == 12) {
                                splits[HOUR_INDEX] = 0;
                            }
                            ++pos;
                            if (pos + 1 < digits.length && digits[pos + 1] == 'M') {
                                ++pos;
                            }
                            splits[FLAGS_INDEX] |= TIME_FLAG;
                        } else {
                            break;
                        }
                    } else if (scale > DAY_INDEX || scale == 0) {
                        // A space is allowed only after the first or second date number, not at
                        // the start or inside the time.
                        break;
                    } else if (scale == MONTH_INDEX) {
                        /* first number separated by space is the month */
                        splits[MONTH_INDEX] = splits[YEAR_INDEX];
                        splits[YEAR_INDEX] = 0;
                        ++count;
                    }
                    // The number before the space is stored as the day, so "yyyy-mm-dd hh" stores
                    // dd at the space and the hour goes next.
                    scale = DAY_INDEX;
                } else if (digits[pos] == ':') {
                    // No colon may come after the seconds.
                    if (scale > MINUTE_INDEX) {
                        break;
                    }
                    // When the first colon comes before the hour slot is reached, earlier numbers
                    // move to day and month, so the number before the colon becomes the hour. With
                    // no earlier number, the date flag is cleared and the text is time only.
                    if (scale < HOUR_INDEX) {
                        if (scale == MONTH_INDEX) {
                            splits[DAY_INDEX] = splits[YEAR_INDEX];
                        } else if (scale == DAY_INDEX) {
                            splits[DAY_INDEX] = splits[MONTH_INDEX];
                            splits[MONTH_INDEX] = splits[YEAR_INDEX];
                        } else if (scale == YEAR_INDEX) {
                            /* time only, no date part */
                            splits[FLAGS_INDEX] = 0;
                        }
                        splits[YEAR_INDEX] = 0;
                        ++count;
                        scale = HOUR_INDEX;
                    }
                    splits[FLAGS_INDEX] |= TIME_FLAG;
                } else if (digits[pos] == '.' || digits[pos] == ',') {
                    // A '.' or ',' is accepted only as the first separator or right after the
                    // seconds. It sends the number before it to the seconds slot and marks where
                    // the fraction starts.
                    if (scale > SECOND_INDEX || scale != SECOND_INDEX && scale > YEAR_INDEX) {
                        break;
                    }
                    scale = SECOND_INDEX;
                    dot = pos;
                    splits[FLAGS_INDEX] |= TIME_FLAG;
                } else if (digits[pos] == 'A' || digits[pos] == 'P') {
                    // AM or PM written with no space needs at least hour and minute before it.
                    if (scale < MINUTE_INDEX) {
                        break;
                    }
                    if (digits[pos] == 'P') {
                        if (splits[HOUR_INDEX] != 12) {
                            splits[HOUR_INDEX] = splits[HOUR_INDEX] + 12;
                        }
                    } else if (splits[HOUR_INDEX] == 12) {
                        splits[HOUR_INDEX] = 0;
                    }
                    if (pos + 1 <= digits.length - 1 && digits[pos + 1] == 'M') {
                        ++pos;
                    }
                    splits[FLAGS_INDEX] |= TIME_FLAG;
                }
                // Stores the finished number and moves to the next slot. Once the milliseconds
                // slot is reached, more separators stop the parse.
                if (scale < NANO_INDEX) {
                    splits[scale++] = result;
                    ++count;
                    result = -1;
                } else {
                    break;
                }
            }
        }
        // Stopping early leaves unparsed text, which is rejected.
        if (pos < digits.length) {
            splits = null;
        } else if (result > 0) {
            // The trailing fraction is scaled to nine digits, then reduced to milliseconds. With
            // "13:45:30.25", 25 becomes 250000000 and then 250 ms.
            if (dot > 0) {
                /* scale the fraction to nanoseconds and round it to milliseconds */
                idx = digits.length - dot - 1;
                int decimal = result;
                while (idx < 9) {
                    decimal *= 10;
                    ++idx;
                }
                splits[NANO_INDEX] = decimal / 1000000;
                // Rounds on the fourth fraction digit. For ".1235" the value 123 becomes 124,
                // because the digit after the third is 5.
                if (digits.length - dot > 4 && digits[dot + 4] > '4') {
                    ++splits[NANO_INDEX];
                }
            } else if (!(scale == 0 || scale == DAY_INDEX || scale == HOUR_INDEX || scale == SECOND_INDEX)) {
                // A trailing number with no separator is accepted only in the year, day, hour or
                // second slot.
                splits = null;
            } else {
                splits[scale] = result;
                ++count;
            }
        }
        // At least two numbers are needed, so a bare number such as "2000" is rejected.
        if (count < 2) {
            splits = null;
        }
        if (splits != null) {
            // Rough range check on the date: at most one of year, month and day may be above 31,
            // and at most two may be above 12.
            if ((splits[FLAGS_INDEX] & DATE_FLAG) != 0) {
                int over = 0;
                int outOfRange = 0;
                for (idx = YEAR_INDEX; idx <= DAY_INDEX; ++idx) {
                    if (splits[idx] > 31) {
                        ++over;
                        ++outOfRange;
                    } else if (splits[idx] > 12) {
                        ++outOfRange;
                    }
                }
                if (over > 1 || outOfRange > 2) {
                    splits = null;
                }
            }
            // Rough range check on the time: no field may be above 60, and at most two may be
            // above 24.
            if (splits != null && (splits[FLAGS_INDEX] & TIME_FLAG) != 0) {
                int over = 0;
                int outOfRange = 0;
                for (idx = HOUR_INDEX; idx <= SECOND_INDEX; ++idx) {
                    if (splits[idx] > 60) {
                        ++over;
                        ++outOfRange;
                    } else if (splits[idx] > 24) {
                        ++outOfRange;
                    }
                }
                if (over > 0 || outOfRange > 2) {
                    splits = null;
                }
            }
        }
        // Every rejected form ends here with one SQLException that names the accepted layouts.
        if (splits == null) {
            throw DriverRegistry.newSqlException("Correct date format: 'yyyy-mm-dd', 'HH:mm:ss' and `yyyy-mm-dd HH:mm:ss.f...', but you have used '" + text
                    + "'!", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
        if ((splits[FLAGS_INDEX] & DATE_FLAG) != 0) {
            // When a month name was read, the fields are rotated so the month lands in the month
            // slot and the numbers around it become day and year.
            if (month >= 0) {
                if (month == YEAR_INDEX) {
                    int day = splits[DAY_INDEX];
                    splits[DAY_INDEX] = splits[MONTH_INDEX];
                    splits[MONTH_INDEX] = splits[YEAR_INDEX];
                    splits[YEAR_INDEX] = day;
                } else if (month == MONTH_INDEX) {
                    int day = splits[DAY_INDEX];
                    splits[DAY_INDEX] = splits[YEAR_INDEX];
                    splits[YEAR_INDEX] = day;
                }
            }
            // Eight-character text shaped "ab/cd/ef" is read as month ab, day cd, year ef.
            if (digits.length == 8 && digits[2] == '/' && digits[5] == '/') {
                int day = splits[DAY_INDEX];
                splits[DAY_INDEX] = splits[MONTH_INDEX];
                splits[MONTH_INDEX] = splits[YEAR_INDEX];
                splits[YEAR_INDEX] = day;
            }
            // A day out of range with a small first number means the text began with the day.
            // Fields 13, 4, Y become year Y, month 4, day 13. Fields 5, 6, Y become month 5, day
            // 6.
            if ((splits[DAY_INDEX] <= 0 || splits[DAY_INDEX] > 31) && splits[YEAR_INDEX] > 0
                    && splits[YEAR_INDEX] < 32) {
                int day = splits[YEAR_INDEX];
                splits[YEAR_INDEX] = splits[DAY_INDEX];
                if (day > 12) {
                    splits[DAY_INDEX] = day;
                } else {
                    splits[DAY_INDEX] = splits[MONTH_INDEX];
                    splits[MONTH_INDEX] = day;
                }
            }
            /* two digit year */
            if ( (digits.length <= 9) && splits[0] >= 0 && splits[0] >= 0 && splits[0] <= 99) {
                // Applies only to text of at most nine characters with a year from 0 to 99. For
                // example, 29 becomes 2029 and 30 becomes 1930.
                if (splits[0] <= 29)
                {
                    splits[0] += 2000;
                } else {
                    splits[0] += 1900;
                }
            }
        }
        // A leading '-' negates every field except the flags.
        if (sign < 0) {
            for (idx = 0; idx < FLAGS_INDEX; ++idx) {
                splits[idx] = -splits[idx];
            }
        }
        return splits;
    }

    /**
     * Split {@link java.util.Date} into pieces - fields.
     *
     * @return <code>int[]{Year, Month (1-12), Day (1-31), Hour (0-23), Minute
     *         (0-59), Second (0-59), Milliseconds of second, flags}</code>
     */
    static public final int[] splitFields(java.util.Date date) {
        // Lock on the shared calendar so the fields read all belong to this date.
        Calendar cal = getCalendar();
        synchronized (cal) {
            final int[] result = new int[8];
            cal.setTime(date);
            // A java.sql.Time yields only time fields and a java.sql.Date only date fields. Any
            // other date yields both, with DATE_FLAG and TIME_FLAG set to match.
            if (!(date instanceof java.sql.Time)) {
                result[YEAR_INDEX] = cal.get(Calendar.YEAR);
                result[MONTH_INDEX] = cal.get(Calendar.MONTH) + 1;
                result[DAY_INDEX] = cal.get(Calendar.DAY_OF_MONTH);
                result[FLAGS_INDEX] |= DATE_FLAG;
            }
            if (!(date instanceof java.sql.Date)) {
                result[HOUR_INDEX] = cal.get(Calendar.HOUR_OF_DAY);
                result[MINUTE_INDEX] = cal.get(Calendar.MINUTE);
                result[SECOND_INDEX] = cal.get(Calendar.SECOND);
                result[NANO_INDEX] = cal.get(Calendar.MILLISECOND);
                result[FLAGS_INDEX] |= TIME_FLAG;
            }
            return result;
        }
    }

    /**
     * Make date value from numeric date split representation.
     *
     * @param fields
     *            as given by {@link #splitFields(java.util.Date)}
     * @return object of type {@link java.sql.Date}, {@link java.sql.Time} or
     *         {@link Timestamp}
     *
     * @see #splitFields(java.util.Date)
     */

    static public final java.util.Date toDate(int[] fields) {
        // Uses the shared calendar, so the result is in the default zone.
        return toDate(fields, null);
    }

    static private final java.util.Date toDate(int[] fields, Calendar calendar) {
        // A caller's calendar is cleared and left holding the built value, and it is locked while
        // this happens.
        if (calendar == null) {
            calendar = getCalendar();
        }
        synchronized (calendar) {
            // clear() leaves unset parts at the epoch, so a time-only array falls on the epoch day
            // and a date-only array at midnight.
            calendar.clear();
            if ((fields[FLAGS_INDEX] & DATE_FLAG) != 0) {
                calendar.set(Calendar.YEAR, fields[YEAR_INDEX]);
                calendar.set(Calendar.MONTH, fields[MONTH_INDEX] - 1);
                calendar.set(Calendar.DAY_OF_MONTH, fields[DAY_INDEX]);
            }
            if ((fields[FLAGS_INDEX] & TIME_FLAG) != 0) {
                calendar.set(Calendar.HOUR_OF_DAY, fields[HOUR_INDEX]);
                calendar.set(Calendar.MINUTE, fields[MINUTE_INDEX]);
                calendar.set(Calendar.SECOND, fields[SECOND_INDEX]);
                calendar.set(Calendar.MILLISECOND, fields[NANO_INDEX]);
            }
            long millis = getMillis(calendar);
            // The flags pick the type: date only gives java.sql.Date, time only gives Time, and
            // both give Timestamp.
            if ((fields[FLAGS_INDEX] & TIME_FLAG) == 0) {
                return TypeConverter.sqlDateFromMillis(millis);
            } else if ((fields[FLAGS_INDEX] & DATE_FLAG) == 0) {
                return new Time(millis);
            } else {
                return TypeConverter.timestampFromMillis(millis);
            }
        }
    }

    /**
     * Get milliseconds for noon in given date.
     *
     * @param date
     *            to adjust to noon
     * @return milliseconds for date at 12:00:00.00
     */

    public static final long getNoonMillis(final java.util.Date date) {
        Calendar cal = getCalendar();
        synchronized (cal) {
            cal.setTime(date);
            // Keeps the local day and sets the time to 12:00:00.000.
            cal.set(Calendar.HOUR_OF_DAY, 12);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return getMillis(cal);
        }
    }

    /**
     * Get local second of date.
     *
     * @param date
     *            to extract seconds from
     * @return seconds since midnight
     */

    public static final int secondsOfDay(final java.util.Date date) {
        Calendar cal = getCalendar();
        synchronized (cal) {
            cal.setTime(date);
            // Local time of day in seconds. For example 01:02:03 gives 3723.
            return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60
                    + cal.get(Calendar.SECOND);
        }
    }

    /**
     * Milliseconds of the calendar's current time.
     */

    public static final long getMillis(Calendar calendar) {
        // Reads the calendar's instant as epoch milliseconds.
        return calendar.getTime().getTime();
    }

    /**
     * Last clock reading, written under millisLock inside counterLock by monotonicMillis.
     */
    private static long cachedMillis = 0;

    private static Object millisLock = new Object();

    /**
     * Calls counted since the last clock reading, guarded by counterLock and reset by
     * monotonicMillis.
     */
    private static int callCount = 0;

    private static Object counterLock = new Object();

    /**
     * Read the system clock, cache the value and reset the call counter.
     *
     * @return current time stamp.
     */

    public static final long monotonicMillis() {
        long solution;
        // Locks are taken in the order counterLock, then millisLock, so the reading and the
        // counter reset happen together.
        synchronized (counterLock) {
            synchronized (millisLock) {
                // Reads System.currentTimeMillis directly.
                cachedMillis = System.currentTimeMillis();
            }
            callCount = 0;
            solution = cachedMillis;
        }
        return solution;
    }

    /**
     * Counted access to the cached milliseconds.
     *
     * @param period
     *            compared with the number of calls since the last clock read;
     *            zero or less always reads the clock
     *
     * @return fresh or cached time stamp.
     */
    public static final long monotonicMillisStep(int period) {
        // Zero or a negative period always reads the clock.
        if (period <= 0) {
            return monotonicMillis();
        }
        synchronized (counterLock) {
            // Counts this call before comparing it with period.
            ++callCount;
        }
        // While the count is at most period, the clock is read again, which resets the count.
        // Otherwise the cached value is returned.
        if(period >= callCount) {
            return monotonicMillis();
        }
        return cachedMillis;
    }

    /**
     * Current date.
     *
     * @return date based on {@link #monotonicMillis()}
     */

    public static final Date currentSqlDate() {
        // Passing the default calendar makes applyZoneOffset do nothing, so the date is today's
        // local date.
        return toSqlDate(new java.util.Date(monotonicMillis()), getDefaultCalendar(), false);
    }

    /**
     * Current time.
     *
     * @return time based on {@link #monotonicMillis()}
     */

    public static final Time currentSqlTime() {
        // The default calendar means no zone shift, so the result is the local time of day on the
        // epoch day, with milliseconds dropped.
        return toSqlTime(new java.util.Date(monotonicMillis()), getDefaultCalendar(), false);
    }

    /**
     * Current timestamp.
     *
     * @return millisecond precision timestamp based on
     *         {@link #monotonicMillis()}
     */

    public static final Timestamp currentSqlTimestamp() {
        // The default calendar means no zone shift, so the timestamp keeps the clock reading's
        // milliseconds.
        return toTimestamp(new java.util.Date(monotonicMillis()), getDefaultCalendar(), false);
    }

    // The same operations under the names their callers use.

    public static final long currentTimeMillis() { return monotonicMillis(); }

    public static final long now() { return monotonicMillis(); }

    public static final long currentTicks() { return monotonicMillis(); }

    public static final long currentTime(int period) { return monotonicMillisStep(period); }

    public static final Calendar getTimeCalendar() { return getCalendar(); }

    public static SimpleDateFormat getDateFormat(String format, Locale locale) { return createDateFormat(format, locale); }

    public static final Date sqlDateFrom(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlDate(source, calendar, reverse); }

    public static final Date convertDate(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlDate(source, calendar, reverse); }

    public static final Date adjustDate(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlDate(source, calendar, reverse); }

    public static final Time timeFromUtil(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlTime(source, calendar, reverse); }

    public static final Time convertTime(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlTime(source, calendar, reverse); }

    public static final Time adjustTime(java.util.Date source, Calendar calendar, boolean reverse) { return toSqlTime(source, calendar, reverse); }

    public static final Timestamp timestampFromUtil(java.util.Date source, Calendar calendar, boolean reverse) { return toTimestamp(source, calendar, reverse); }

    public static final Timestamp convertDateTime(java.util.Date source, Calendar calendar, boolean reverse) { return toTimestamp(source, calendar, reverse); }

    public static final Timestamp adjustTimestamp(java.util.Date source, Calendar calendar, boolean reverse) { return toTimestamp(source, calendar, reverse); }

    public static final Time parseTime(String text, Calendar calendar, Object formatter) throws SQLException { return parseSqlTime(text, calendar, formatter); }

    public static final Date dateOf(int yyyy, int mm, int dd) { return makeDate(yyyy, mm, dd); }

    public static final Date createDate(int yyyy, int mm, int dd) { return makeDate(yyyy, mm, dd); }

    public static final java.util.Date fromFields(int[] fields) { return toDate(fields); }

    public static final int[] toFields(java.util.Date date) { return splitFields(date); }

    /** A date stored as a DATE value: the milliseconds of its day at noon. */
    public static final long toDateMillis(java.util.Date date) { return getNoonMillis(date); }

    public static final int toSecondsOfDay(java.util.Date date) { return secondsOfDay(date); }
}
