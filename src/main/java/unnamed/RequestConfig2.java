package unnamed;

public final class RequestConfig2 extends GeneratedMessage implements MessageOrBuilder {

    private static final RequestConfig2 DEFAULT_INSTANCE;

    private int bitField0;

    private int mode;

    private SubConfig subConfig;

    private ExtraConfig extraConfig;

    private static volatile ParserType PARSER;

    static {
        DEFAULT_INSTANCE = new RequestConfig2();
        GeneratedMessage.registerDefaultInstance(RequestConfig2.class, DEFAULT_INSTANCE);
    }

    public static RequestConfig2 parseFrom(CodedInput data, ExtensionRegistry extensionRegistry) {
        return (RequestConfig2) GeneratedMessage.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MessageBuilder2 newBuilder() {
        return (MessageBuilder2) DEFAULT_INSTANCE.createBuilder();
    }

    public static ParserType parser() {
        return (ParserType) DEFAULT_INSTANCE.getParserForType();
    }

    public static RequestConfig2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                Object[] objects = new Object[4];
                objects[0] = "";
                objects[1] = "";
                objects[2] = "";
                objects[3] = "";
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new RequestConfig2();
            case 4:
                return new MessageBuilder2();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                ParserType parserType = PARSER;
                ParserType built = parserType;
                if (parserType == null) {
                    synchronized (RequestConfig2.class) {
                        parserType = PARSER;
                        built = parserType;
                        if (parserType == null) {
                            ParserType newParser = new ReflectiveParser(DEFAULT_INSTANCE);
                            parserType = newParser;
                            PARSER = newParser;
                            built = newParser;
                        }
                    }
                }
                return built;
            default:
                throw null;
        }
    }

    public final int getMode() {
        return this.mode;
    }

    public final SubConfig getSubConfig() {
        return this.subConfig == null ? SubConfig.getDefaultInstance() : this.subConfig;
    }

    public final ExtraConfig getExtraConfig() {
        return this.extraConfig == null ? ExtraConfig.getDefaultInstance() : this.extraConfig;
    }

    public final void setSubConfig(SubConfig value) {
        value.getClass();
        this.subConfig = value;
        this.bitField0 |= 1;
    }

    public final void setExtraConfig(ExtraConfig value) {
        value.getClass();
        this.extraConfig = value;
        this.bitField0 |= 2;
    }
}
