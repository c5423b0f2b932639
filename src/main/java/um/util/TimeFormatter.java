package um.util;

import java.util.Locale;

public class TimeFormatter {
    /** Seconds as hh:mm:ss; hours go past 24. */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
