/*
 * Message base class layered on GeneratedMessageBase whose extensions field starts as
 * ExtensionSet.empty().
 */
package unnamed;

public abstract class AbstractMessage<MessageType extends AbstractMessage<MessageType, BuilderType>, BuilderType>
        extends GeneratedMessageBase<MessageType, BuilderType> implements MessageOrBuilder {
    protected final ExtensionSet extensions = ExtensionSet.empty();
}
