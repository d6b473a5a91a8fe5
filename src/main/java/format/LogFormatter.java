package format;

/** Turns one log entry into the line written to the log file. */
public interface LogFormatter {
    CharSequence format(long timestamp, int level, String tag, String message);
}
