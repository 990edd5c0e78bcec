/*
 * Serializer for a SerializedProto message. Writes stream the message straight out, and reads
 * parse it back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProtoSerializer implements DataSerializer {

    @NotNull
    public static final ProtoSerializer INSTANCE = new ProtoSerializer();
    @NotNull
    public static final SerializedProto DEFAULT_INSTANCE;

    static {
        SerializedProto defaultInstance = SerializedProto.getDefaultInstance();
        // Fails class loading if the library returns null for the default message.
        NullChecks.checkNotNullExpressionValue(defaultInstance, "getDefaultInstance(...)");
        DEFAULT_INSTANCE = defaultInstance;
    }

    @Override
    public final Object getDefaultValue() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object writeTo(Object obj, OutputStream outputStream, CoroutineContinuation continuation) throws IOException {
        ((SerializedProto) obj).writeTo(outputStream);
        // The unit result signals that the write finished; nothing else is returned.
        return UnitResult.INSTANCE;
    }

    @Override
    @Nullable
    public final Object readFrom(@NotNull InputStream inputStream, @NotNull CoroutineContinuation continuation) {
        // Any parse or read failure yields the default message instead of an exception, so
        // unreadable data is treated as empty.
        try {
            SerializedProto parsed = SerializedProto.parseFrom(inputStream);
            NullChecks.checkNotNull(parsed);
            return parsed;
        } catch (Exception unused) {
            return DEFAULT_INSTANCE;
        }
    }
}
