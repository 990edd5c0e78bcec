package unnamed;

public final class SharedStateFactory implements Factory {
    public static SharedStateFactory create() {
        return SharedStateFactoryHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        // Returns a fresh SharedState on every call; only the factory instance is shared.
        return new SharedState();
    }
}
