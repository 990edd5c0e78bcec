/*
 * Shared function that accepts a Throwable and always returns null.
 */
package unnamed;

public final class ErrorSuppressor implements Function2 {
    public static final ErrorSuppressor INSTANCE = new ErrorSuppressor();

    @Override
    public final Object apply(Object obj) {
        Throwable error = (Throwable) obj;
        return null;
    }
}
