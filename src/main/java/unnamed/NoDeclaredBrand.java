/*
 * Stateless singleton BrandDeclaration whose only behavior is a fixed toString name.
 */
package unnamed;

public final class NoDeclaredBrand implements BrandDeclaration {
    public static final NoDeclaredBrand INSTANCE = new NoDeclaredBrand();

    @Override
    public final String toString() {
        return "NoDeclaredBrand";
    }
}
