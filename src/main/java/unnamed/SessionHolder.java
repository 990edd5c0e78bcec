/*
 * A MessageBuilder started from SessionMessage's default instance.
 */
package unnamed;

public final class SessionHolder extends MessageBuilder implements SessionMessageView {
    public SessionHolder(BuilderToken builderToken) {
        super(SessionMessage.getDefaultInstance());
    }
}
