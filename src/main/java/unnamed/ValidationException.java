/*
 * Unchecked exception that carries only the given message.
 */
package unnamed;

public final class ValidationException extends RuntimeException {
    public ValidationException(final String m) {
        super(m);
    }
}
