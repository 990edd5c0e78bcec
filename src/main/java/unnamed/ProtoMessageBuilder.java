package unnamed;

/**
 * A builder starting from the default {@link BuiltProtoMessage} instance.
 */
public final class ProtoMessageBuilder
    extends CipherBase<BuiltProtoMessage, ProtoMessageBuilder>
    implements MessageOrBuilder {
  /**
   * The bytes are ignored, and building always starts from the default instance.
   */
  public ProtoMessageBuilder(byte[] bytes) {
    this();
  }

  public ProtoMessageBuilder() {
    super(BuiltProtoMessage.defaultInstance());
  }
}
