package callback;

/** A deferred action, run by invoke. */
public interface Callback {
    Object invoke();
}
