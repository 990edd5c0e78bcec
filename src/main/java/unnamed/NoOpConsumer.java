/*
 * Shared singleton acceptor that casts its argument to ServerSettings and does nothing else, so
 * any other type throws ClassCastException.
 */
package unnamed;

public final class NoOpConsumer implements ValueAcceptor {

    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    @Override
    public final void accept(Object remoteConfigMetadataClientInfo) {
        ServerSettings serverFlags = (ServerSettings) remoteConfigMetadataClientInfo;
    }
}
