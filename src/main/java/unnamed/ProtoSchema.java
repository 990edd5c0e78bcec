/*
 * Declares the operations on one message type: create, merge from bytes or from another message,
 * serialize, size, check initialization, freeze, compare and hash. Messages are passed as plain
 * Object.
 */
package unnamed;

public interface ProtoSchema<T> {

    void writeTo(Object message, MessageWriter writer);

    void mergeFrom(Object message, byte[] data, int position, int limit, DecoderRegisters registers);

    void makeImmutable(Object message);

    boolean isInitialized(Object message);

    Object newInstance();

    int getSerializedSize(Object message);

    boolean isEqual(Object message, Object other);

    int computeHash(Object message);

    void mergeInto(Object message, Object other);
}
