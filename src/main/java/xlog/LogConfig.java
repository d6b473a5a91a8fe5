package xlog;

import java.util.HashMap;

import format.LogFormatter;
import sink.LogSink;

/**
 * Shared log settings: level, tag and printer.
 */
public final class LogConfig {

    public final int level;
    public final String tag;
    public final LogSink printer;

    /**
     * Only level, tag and printer are copied; the other builder fields do not reach the config.
     */
    public LogConfig(Builder builder) {
        level = builder.level;
        tag = builder.tag;
        printer = builder.printer;
    }

    /**
     * Holds the values a {@link LogConfig} is created from.
     */
    public static final class Builder {

        /**
         * Integer.MIN_VALUE is the level used when none is set.
         */
        public int level = Integer.MIN_VALUE;
        public String tag = "X-LOG";
        public HashMap extras;
        public LogSink fileWriter;
        public LogSink interceptor;
        public LogSink printer;
        public LogFormatter formatter;
        public LogFormatter border;
        public LogFormatter flattener;
    }
}
