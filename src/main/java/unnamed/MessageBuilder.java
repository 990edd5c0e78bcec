/*
 * Builds a message in a working instance copied from an immutable default. buildPartial freezes
 * that instance in place and returns it; before a later merge writes, makeMutableCopy swaps in a
 * fresh mutable copy, so merging does not alter a message already returned. Merging is done by the
 * schema that SchemaRegistry finds for the instance's class.
 */
package unnamed;

public class MessageBuilder<MessageType extends ProtoMessage<MessageType, BuilderType>,
    BuilderType extends MessageBuilder<MessageType, BuilderType>>
    extends AbstractMessageBuilder<MessageType, BuilderType>
{
    public final ProtoMessage defaultInstance;
    public ProtoMessage instance;

    public MessageBuilder(final MessageType defaultInstance_) {
        this.defaultInstance = defaultInstance_;

        // The default is the template for every fresh copy, so a mutable one is refused.
        if (defaultInstance.isMutable()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }

        this.instance = defaultInstance.newMutableInstance();
    }

    public static void mergeInstances(final Object instance, final Object other) {
        SchemaRegistry.getInstance().schemaFor(instance.getClass()).mergeFrom(instance, other);
    }

    @Override
    public final MessageBuilder clone() {
        // 5 asks the default instance for a fresh builder
        final MessageBuilder builder = (MessageBuilder) defaultInstance.dynamicMethod(5, null, null);
        // The clone shares the frozen instance; its first merge copies it before writing.
        builder.instance = buildPartial();
        return builder;
    }

    public final MessageBuilder mergeFrom(final ProtoMessage other) {
        // Skipped when other equals the default instance.
        if (!defaultInstance.equals(other)) {
            if (!instance.isMutable()) {
                makeMutableCopy();
            }
            mergeInstances(instance, other);
        }
        return this;
    }

    public final MessageType build() {
        final MessageType result = buildPartial();
        if (!result.isInitialized()) {
            throw new MissingFieldException(result);
        }
        return result;
    }

    @Override
    public MessageType buildPartial() {
        // Freezing in place means repeated calls return the same object until a merge replaces it.
        if (instance.isMutable()) {
            instance.makeImmutable();
            return (MessageType) instance;
        }

        return (MessageType) instance;
    }

    public final void ensureMutable() {
        if (!instance.isMutable()) {
           makeMutableCopy();
        }
    }

    public void makeMutableCopy() {
        final ProtoMessage newInstance = defaultInstance.newMutableInstance();
        mergeInstances(newInstance, instance);
        instance = newInstance;
    }

    @Override
    public final boolean isInitialized() {
        return ProtoMessage.checkInitialized(instance, false);
    }
}
