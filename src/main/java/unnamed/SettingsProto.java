/*
 * Message type with two int fields and an int bit field, built on the GeneratedMessage pattern.
 * One default instance is registered when the class loads. The base class calls dynamicMethod to
 * get new instances, builders, message info, the default instance, or a lazily created shared
 * parser.
 */
package unnamed;

public final class SettingsProto extends
        GeneratedMessage<SettingsProto, SettingsProtoBuilder> implements
        MessageOrBuilder {

    public static final int TAG_ONE = 1;
    public static final int TAG_TWO = 2;
    private static final SettingsProto DEFAULT_INSTANCE;
    private static volatile ParserType<SettingsProto> PARSER;
    private int bitField0;
    private int intField1;
    private int intField2;

    static {
        // Runs at class load, before any dynamicMethod call can hand DEFAULT_INSTANCE out.
        DEFAULT_INSTANCE = new SettingsProto();
        GeneratedMessage.registerDefaultInstance(SettingsProto.class, DEFAULT_INSTANCE);
    }

    public static SettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal. Any ordinal not listed falls through to throw null, which
        // raises a NullPointerException.
        switch (method.ordinal()) {
            case 3 -> {
                return new SettingsProto();
            }
            case 4 -> {
                return new SettingsProtoBuilder(null);
            }
            case 2 -> {
                Object objects[] = {
                        "",
                        "",
                        ""
                };
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "", objects);
            }
            case 5 -> {
                return DEFAULT_INSTANCE;
            }
            case 6 -> {
                // Double-checked locking: the volatile read avoids taking the lock once the parser
                // exists. The second check inside the lock means concurrent first calls create
                // only one parser.
                ParserType<SettingsProto> localizedField = PARSER;
                if (localizedField == null) {
                    synchronized (SettingsProto.class) {
                        localizedField = PARSER;
                        if (localizedField == null) {
                            localizedField = new DefaultInstanceBasedParser<SettingsProto>(
                                    DEFAULT_INSTANCE);
                            PARSER = localizedField;
                        }
                    }
                }
                return localizedField;
            }
            case 0 -> {
                // Returns the constant 1 as a byte without inspecting any field values.
                return (byte) 1;
            }
        }
        throw null;
    }
}
