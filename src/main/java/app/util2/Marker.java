package app.util2;

/**
 * Interface with no members; T is not used by the interface itself.
 */
public interface Marker<T> {
}
