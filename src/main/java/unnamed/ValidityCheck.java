/*
 * Accepts a number only when StatusCode.forNumber maps it to a non-null constant.
 */
package unnamed;

public final class ValidityCheck implements ValueVerifier {
    public static final ValueVerifier INSTANCE = new ValidityCheck();

    @Override
    public boolean isValid(int number) {
        return StatusCode.forNumber(number) != null;
    }
}
