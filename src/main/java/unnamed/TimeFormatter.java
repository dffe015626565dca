package unnamed;

import java.util.Locale;

/**
 * Playback times as text ("mm:ss", or "h:mm:ss" from one hour on) and progress-bar conversions.
 */
public class TimeFormatter {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Milliseconds of a time text with colon-separated fields ("ss", "mm:ss" or "hh:mm:ss"); the
     * seconds may carry a fraction ("01:02.5"). Reads back what formatTime writes.
     */
    public long toMillis(String time) {
        String[] fields = time.trim().split(":");
        long millis = 0;
        for (int i = 0; i < fields.length - 1; i++) {
            millis = (millis + Long.parseLong(fields[i].trim())) * 60;
        }
        return millis * 1000 + Math.round(Double.parseDouble(fields[fields.length - 1].trim()) * 1000);
    }

    /** The position as a percentage (0 to 100) of the total, both in milliseconds. */
    public int getProgressPercentage(long position, long total) {
        return (int) (((double) position / total) * 100);
    }

    /** The position in milliseconds that a percentage (0 to 100) of the total stands for. */
    public int progressToPosition(int progress, int total) {
        return (int) (((double) progress / 100) * total);
    }
}
