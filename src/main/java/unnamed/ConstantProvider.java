package unnamed;

public final class ConstantProvider implements Factory {

    public static ConstantProvider getInstance() {
        return SharedInstances.instance;
    }

    @Override
    public final Object get() {
        return new RetentionPolicy(13, 14, 1004);
    }
}
