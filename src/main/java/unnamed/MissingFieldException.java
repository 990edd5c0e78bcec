/*
 * Unchecked exception with a fixed message that ignores its MessageInfo. toInvalidProtocolBuffer
 * rewraps that message as an InvalidProtocolBufferException.
 */
package unnamed;

public final class MissingFieldException extends RuntimeException {
    public MissingFieldException(MessageInfo messageInfo) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

    public final InvalidProtocolBufferException toInvalidProtocolBuffer() {
        return new InvalidProtocolBufferException(getMessage());
    }
}
