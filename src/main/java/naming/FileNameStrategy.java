package naming;

/** Names the log file for a given time. */
public interface FileNameStrategy {
    /** True when the name may differ between calls, so it is asked again for each entry. */
    boolean isNameChangeable();

    String fileNameFor(long timestamp);
}
