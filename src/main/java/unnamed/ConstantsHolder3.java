/*
 * Holds one shared HeldConstant, created when this class is first initialized.
 */
package unnamed;

public final class ConstantsHolder3 {
    public static final HeldConstant INSTANCE = new HeldConstant();
}
