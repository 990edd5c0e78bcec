/*
 * FieldWriterBase subclass that overrides write for a ProtoWriter and a value.
 */
package unnamed;

public final class NullFieldWriter extends FieldWriterBase {

    @Override
    public final void write(ProtoWriter writer, Object obj) {
        throw null;
    }
}
