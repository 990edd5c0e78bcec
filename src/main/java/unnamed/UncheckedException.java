/*
 * RuntimeException that wraps failures; runUnchecked calls a CipherSupplier's generate() and
 * rethrows any Exception it raises as this type, keeping the original as cause.
 */
package unnamed;

public final class UncheckedException
extends RuntimeException {
    public UncheckedException(String message) {
        super(message);
    }

    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public UncheckedException(Throwable cause) {
        super(cause);
    }

    public static Object runUnchecked(CipherSupplier cipherSupplier) {
        try {
            return cipherSupplier.generate();
        }
        catch (Exception exception) {
            throw new UncheckedException(exception);
        }
    }
}
