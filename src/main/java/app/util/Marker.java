/*
 * Generic interface with no members.
 */
package app.util;

public interface Marker<T> {
}
