package functions;

/** A call with no arguments whose result the caller may ignore. */
public interface Callback {
    Object call();
}
