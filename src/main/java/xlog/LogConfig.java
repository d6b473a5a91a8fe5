package xlog;

import java.util.HashMap;

import a3.a_2;
import m1.i_2;

/**
 * Shared log settings: level, tag and printer.
 */
public final class LogConfig {

    public final int level;
    public final String tag;
    public final i_2 printer;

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
        public i_2 fileWriter;
        public i_2 interceptor;
        public i_2 printer;
        public a_2 formatter;
        public a_2 border;
        public a_2 flattener;
    }
}
