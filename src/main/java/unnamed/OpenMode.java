/*
 * Enumerates open modes; the only constant defined is APPEND.
 */
package unnamed;

public enum OpenMode {
    APPEND
}
