/*
 * Builds the template once in the static initializer and returns that same instance from every
 * getTemplate call.
 */
package unnamed;

/** Provides a fixed template named "E". */
public final class TemplateProvider implements TemplateSource {

  public static final TemplateProto template;

  static {
    TemplateProtoBuilder builder = TemplateProto.newBuilder();
    builder.setName("E");
    template = (TemplateProto) builder.build();
  }

  @Override
  public final TemplateProto getTemplate() {
    return template;
  }
}
