package common;

/** Joins a path from its parts. */
public final class PathUtils {
    /** Appends the separator and name to dir, e.g. ("/sdcard/Movies", "/", "vedio_1") gives "/sdcard/Movies/vedio_1". */
    public static String join(StringBuilder dir, String separator, String name) {
        return dir.append(separator).append(name).toString();
    }
}
