/*
 * Holds an effect type plus one of two alternative payloads, in the generated-message style of its
 * GeneratedMessage base: a Request, reached through the equalizer accessors, or a SoundEffect.
 * valueCase_ records which payload value_ holds, so setting one replaces the other, and the getter
 * for the absent one returns that type's default instance. A single default instance, registered
 * with the base class when the class loads, backs parsing, builder creation and dynamicMethod.
 */
package unnamed;

public final class EffectSettingsMessage extends GeneratedMessage implements MessageOrBuilder {
    private int bitField0_;
    private int type_;
    // 1 when value_ holds a Request, 2 when it holds a SoundEffect
    private int valueCase_ = 0;
    private Object value_;

    private static final EffectSettingsMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        EffectSettingsMessage messageLite = new EffectSettingsMessage();
        DEFAULT_INSTANCE = messageLite;
        GeneratedMessage.registerDefaultInstance(EffectSettingsMessage.class, messageLite);
    }

    public static EffectSettingsMessage parseFrom(
            ByteString data) {
        return GeneratedMessage.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static EffectSettingsMessageBuilder newBuilder() {
        return (EffectSettingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final
    Request getEqualizer() {
        if (this.valueCase_ == 1) {
            return (Request) this.value_;
        }
        return Request.getDefaultInstance();
    }

    public final
    SoundEffect getSoundEffect() {
        if (this.valueCase_ == 2) {
            return (SoundEffect) this.value_;
        }
        return SoundEffect.getDefaultInstance();
    }

    /**
     * Numbers with no EffectType constant map to UNSUPPORTED instead of null.
     */
    public final
    EffectType getType() {
        EffectType dsop =
                EffectType.forNumber(this.type_);
        return dsop == null ? EffectType.UNSUPPORTED : dsop;
    }

    public final void setEqualizer(Request value) {
        // getClass() throws NullPointerException for a null value before any field changes;
        // setSoundEffect does the same.
        value.getClass();
        this.value_ = value;
        this.valueCase_ = 1;
    }

    public final void setSoundEffect(SoundEffect value) {
        value.getClass();
        this.value_ = value;
        this.valueCase_ = 2;
    }

    public final void setType(EffectType value) {
        this.type_ = value.getNumber();
        // Bit 0 of bitField0_ records that setType has been called.
        this.bitField0_ |= 1;
    }

    @Override
    public final
    Object dynamicMethod(MessageMethod op, Object p2, Object p3) {
        // Dispatches on the ordinal of op; ordinal 1 and any ordinal above 6 reach the
        // NullPointerException at the end.
        switch (op.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                break;
            case 2: {
                EnumVerifier info = EffectType.verifier();
                // Bundles the two payload classes and the EffectType verifier into the base
                // class's message metadata.
                Object[] objects = new Object[]{
                        "",
                        "",
                        "",
                        Request.class,
                        SoundEffect.class,
                        "",
                        info
                };
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3:
                return new EffectSettingsMessage();
            case 4:
                return new EffectSettingsMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            case 6: {
                // Double-checked locking: the volatile PARSER is read once without a lock and, if
                // it is still null under the class lock, is created exactly once and shared by
                // later calls.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (EffectSettingsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                break;
        }
        throw new NullPointerException();
    }

    public static EffectSettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EffectSettingsMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
