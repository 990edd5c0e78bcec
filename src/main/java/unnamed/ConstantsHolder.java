/*
 * Holds a single SharedConstants instance, created once when the class is initialized.
 */
package unnamed;

public final class ConstantsHolder {

    public static final SharedConstants INSTANCE = new SharedConstants();
}
