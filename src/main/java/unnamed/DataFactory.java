/*
 * Builds a NamedData from two value sources each time provide is called.
 */
package unnamed;

public final class DataFactory implements ValueFactory
{
    public final ValueSource nameProvider;
    public final ValueSource dataProvider;
    
    public DataFactory(final ValueSource nameProvider, final ValueSource dataProvider) {
        this.nameProvider = nameProvider;
        this.dataProvider = dataProvider;
    }
    
    public static DataFactory create(final ValueSource nameProvider, final ValueSource dataProvider) {
        return new DataFactory(nameProvider, dataProvider);
    }
    
    @Override
    public final Object provide() {
        // The name is fetched before the params, and nothing is cached, so every call asks both
        // sources again and returns a new NamedData. A value of the wrong type fails its cast with
        // ClassCastException.
        final String name = (String)this.nameProvider.provide();
        return new NamedData(name, (DataParams)this.dataProvider.provide());
    }
}
