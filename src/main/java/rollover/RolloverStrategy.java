package rollover;

import java.io.File;

/** Decides when the current log file is moved aside and a fresh one started. */
public interface RolloverStrategy {
    boolean shouldRollover(File file);
}
