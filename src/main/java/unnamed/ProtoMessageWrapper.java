package unnamed;

/**
 * Wrapper built on the default {@link WrappedProtoMessage} instance.
 */
public final class ProtoMessageWrapper
    extends CipherBase<WrappedProtoMessage, ProtoMessageWrapper>
    implements MessageOrBuilder {
  /**
   * The bytes are ignored, and the wrapper always starts from the default instance.
   */
  public ProtoMessageWrapper(byte[] bytes) {
    this();
  }

  public ProtoMessageWrapper() {
    super(WrappedProtoMessage.defaultInstance());
  }
}
