package sink;

/** Receives one log line: level, tag and message. */
public interface LogSink {
    void log(int level, String tag, String message);
}
