package xlog;

public final class XLog {

    /**
     * Checks that XLog has been initialized.
     *
     * @throws IllegalStateException if XLog was never initialized.
     */
    public static void ensureInitialized() {
        // Every logging entry point is expected to call this first, so use before setup fails
        // fast.
        if (!initialized) {
            throw new IllegalStateException("Do you forget to initialize XLog?");
        }
    }
    public static boolean initialized;

    public static LogConfig config;
}
