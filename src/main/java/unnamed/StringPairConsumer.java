package unnamed;

/**
 * A ValueAcceptor that writes its fixed name and value pair into the ServerSettings it is given.
 */
public final class StringPairConsumer implements ValueAcceptor {
    public final String name;
    public final String value;
    
    public StringPairConsumer(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    @Override
    public final void accept(Object o) {
        ((ServerSettings) o).put(name, value);
    }
}
