/*
 * Factory that builds a new PairImpl from two values on each get().
 */
package unnamed;

public final class PairProvider implements Factory {
    public final Provider2 firstProvider;
    public final Provider2 secondProvider;

    public PairProvider(Provider2 provider2, Provider2 provider22) {
        this.firstProvider = provider2;
        this.secondProvider = provider22;
    }

    public static PairProvider of(
            Provider2 first,
            Provider2 second) {
        return new PairProvider(first, second);
    }

    @Override
    public final Object get() {
        // The provider objects themselves are cast to FirstSource and SecondSource, not their
        // get() results, so each provider passed in must implement that interface or a
        // ClassCastException follows.
        FirstValue first = ((FirstSource) this.firstProvider).get();
        SecondValue second = ((SecondSource) this.secondProvider).get();
        return new PairImpl(first, second);
    }
}
