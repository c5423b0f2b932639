/*
 * Runs the system ping command, collects its whole output, and averages every reply time it
 * reports.
 */
package um.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Round trip to a host through the system ping.
 */
public class PingProbe {
    /**
     * Matches both the time=12.3 ms and the time<1ms forms.
     */
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");

    /** The average round trip in ms, at least 1 for an answer; 0 for none. */
    public static int ping(String ip, int count, int timeoutSeconds) {
        try {
            Process process = new ProcessBuilder("ping", "-n", "-c", String.valueOf(count),
                    "-W", String.valueOf(timeoutSeconds), ip).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                // Output is drained to the end before waiting, so a full pipe cannot stall the
                // process.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    output.write(buffer, 0, n);
                }
            }
            // The wait allows every probe its timeout plus two seconds.
            process.waitFor((long) count * timeoutSeconds + 2, TimeUnit.SECONDS);
            Matcher matcher = TIME.matcher(output.toString());
            double total = 0;
            int answers = 0;
            while (matcher.find()) {
                total += Double.parseDouble(matcher.group(1));
                answers++;
            }
            // Replies of 10.2, 11.0 and 12.4 ms average 11.2 and return 11; a sub-millisecond
            // average is raised to 1 so it is not read as no answer.
            return answers == 0 ? 0 : Math.max(1, (int) Math.round(total / answers));
        } catch (Exception e) {
            Logger.error("ping " + ip + " failed: " + e);
            return 0;
        }
    }
}
