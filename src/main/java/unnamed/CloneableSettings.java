/*
 * Mutable count-and-enabled pair whose clone makes a field copy. Since the class is Cloneable, the
 * checked exception is turned into an AssertionError.
 */
package unnamed;

public final class CloneableSettings implements Cloneable {
    public int count;
    public boolean enabled;

    @Override
    public final CloneableSettings clone() {
        try {
            return (CloneableSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e.getMessage(), e);
        }
    }
}
