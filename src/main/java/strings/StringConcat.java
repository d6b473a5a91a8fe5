package strings;

/** Starts a StringBuilder with two parts, for callers that go on appending. */
public final class StringConcat {
    public static StringBuilder builder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
