/*
 * MessageBuilder seeded with EngineMessage's default instance; the key argument is ignored.
 */
package unnamed;

public final class EngineBackedAdapter extends MessageBuilder implements MessageSource {
    public EngineBackedAdapter(BuilderKey key) {
        super(EngineMessage.getDefaultInstance());
    }
}
