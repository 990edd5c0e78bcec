/*
 * Caches one message schema per class in a shared concurrent map, creating schemas lazily through
 * a message-info factory; the static INSTANCE is the process-wide registry.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry for schemas.
 */
public final class SchemaRegistry2 {

    public static final SchemaRegistry2 INSTANCE = new SchemaRegistry2();

    public final MessageInfoFactory messageInfoFactory;
    public final ConcurrentMap<Class<?>, MessageSchema2> schemas;

    public static SchemaRegistry2 getInstance() {
        return SchemaRegistry2.INSTANCE;
    }

    public SchemaRegistry2() {
        schemas = new ConcurrentHashMap<>();
        messageInfoFactory = new MessageInfoFactoryImpl();
    }

    public final MessageSchema2 schemaFor(final Class<?> cls) {
        Internal.checkNotNull(cls, "messageType");

        MessageSchema2 messageSchema = schemas.get(cls);
        if (messageSchema == null) {
            messageSchema = messageInfoFactory.createSchema(cls);

            // Two threads may build a schema for the same class at once; putIfAbsent keeps the
            // first stored one and the loser returns it, so every caller sees the same schema.
            final MessageSchema2 existingSchema = schemas.putIfAbsent(cls, messageSchema);
            if (existingSchema != null) {
                return existingSchema;
            }
        }
        return messageSchema;
    }
}
