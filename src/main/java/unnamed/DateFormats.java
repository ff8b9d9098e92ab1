/*
 * Shared SimpleDateFormat patterns in the device's default locale, plus a helper that formats the
 * current time with any of them.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    /**
     * The compact forms have no separators: 14 digits here, 17 with milliseconds, 12 with the
     * two-digit year below, 8 for the date alone.
     */
    public static final SimpleDateFormat COMPACT_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static final SimpleDateFormat COMPACT_DATE_TIME_MILLIS_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    public static final SimpleDateFormat SHORT_COMPACT_DATE_TIME_FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
    public static final SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * The Chinese characters are literal year, month, day, hour, minute and second markers between
     * the fields.
     */
    public static final SimpleDateFormat CHINESE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault());
    public static final SimpleDateFormat CHINESE_DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.getDefault());
    /**
     * The embedded newline puts the time on a second line.
     */
    public static final SimpleDateFormat CHINESE_DATE_MINUTE_NEWLINE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日\nHH时mm分", Locale.getDefault());
    /**
     * Only the hour is a field and ":00" is literal, so 14:37 prints as 14:00.
     */
    public static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:00", Locale.getDefault());

    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

}
