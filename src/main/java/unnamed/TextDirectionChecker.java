package unnamed;

/**
 * Allows definition of the text direction of a string.
 */
public interface TextDirectionChecker {
	/**
	 * Considers only the length characters starting at start.
	 */
	boolean isRtl(CharSequence charSequence, int start, int length);
}
