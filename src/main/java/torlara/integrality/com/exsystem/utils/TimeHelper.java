package torlara.integrality.com.exsystem.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {
    /**
     * The format of the server's starttime and endtime.
     */
    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_FORMAT = "yyyy/MM/dd HH:mm";
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    public static String getCur8601Time() {
        return new SimpleDateFormat(ISO8601_FORMAT, Locale.US).format(getCurDate());
    }

    public static Date getCurDate() {
        return new Date();
    }

    /**
     * Parses a server time. An unreadable one gives the epoch, never null.
     */
    public static Date getDate(String time) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    /**
     * A server time as it is shown on the event screens; an unreadable one is shown as it is.
     */
    public static String getTime(String time) {
        try {
            Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(time);
            return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }
}
