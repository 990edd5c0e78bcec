/*
 * Protocol buffer message with one int field, built on GeneratedMessage's default-instance
 * pattern. The static block registers DEFAULT_INSTANCE. dynamicMethod maps each MethodToInvoke
 * ordinal to one of these: a builder, a new instance, message info, the default instance, or the
 * shared parser.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessage implements MessageOrBuilder {
    private int value;
    private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    private static volatile ParserType PARSER;

    static {
        GeneratedMessage.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg1,
            Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {""};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SettingsMessage();
            case 4:
                return new Builder(null);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: PARSER is volatile, and the second read under the class
                // lock keeps two threads from each creating and publishing a parser.
                ParserType parser = PARSER;
                if (parser == null) {
                    synchronized (SettingsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                break;
        }
        // Ordinals without a case, including 1, reach throw null, which raises a
        // NullPointerException.
        throw null;
    }

    public final int getValue() {
        return value;
    }

    public static SettingsMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
