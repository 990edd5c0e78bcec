/*
 * Builds a MessageSchema for a message class from the SchemaInfo that the composite source finds,
 * drawing on the generated source and the fallback.
 */
package unnamed;

public final class SchemaRegistry3 implements SchemaFactory {
  public static final SchemaSource fallbackFactory =
      new FallbackSchemaSource();
  public final SchemaSource registry = new CompositeSchemaSource(
      new SchemaSource[] {GeneratedSchemaSource.getInstance(), fallbackFactory});

  @Override
  public final MessageSchema createSchema(Class messageType) {
    final SchemaInfo info = registry.findInfo(messageType);
    // Message-set types get a lite schema built around the default instance; all other types get a
    // full schema.
    return
        info.isMessageSet() ?
            LiteSchemaFactory.newLiteSchema(
            SchemaUtils.getUnsafe(),
            ExtensionSchemaHolder.getInstance(),
            info.getDefault())
            : MessageSchemaFactory.newSchema(
                messageType,
                info,
                MapFieldFactory.getInstance(),
                ListFieldFactory.getInstance(),
                SchemaUtils.getUnsafe(),
                info.getSyntax() - 1 != 1
                    ? ExtensionSchemaHolder.getInstance()
                    : null,
                SharedRegistry.getRegistry());
  }
}
