/*
 * An exception holding only a message, whose constructor also runs ListValidator.validate on the
 * given list.
 */
package unnamed;

import java.util.List;

public final class InvalidListException extends Exception {
    public InvalidListException(String message, List<?> list) {
        super(message);
        ListValidator.validate(list);
    }
}
