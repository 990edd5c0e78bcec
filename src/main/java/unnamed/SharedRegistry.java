package unnamed;

public final class SharedRegistry
{
    public static final SchemaRegistryImpl registry;

    static {
        // reading the field makes InternalFlags initialize first
        int flags = InternalFlags.value;
        // Created once when the class loads; getRegistry always returns this same instance.
        registry = new SchemaRegistryImpl();
    }

    public static SchemaRegistryImpl getRegistry() {
        return registry;
    }
}
