/*
 * Creates CachedFileSource instances that share one ExecutorService, wrapping either an in-memory
 * byte array or a ContentStream as content.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public final class FileSourceFactory {
    public final ExecutorService executor;

    public FileSourceFactory(ExecutorService executorService) {
        this.executor = executorService;
    }

    /**
     * File and function pass through unchanged; only the content wrapper differs between the two
     * methods.
     */
    public final FileSource fromBytes(File file, byte[] bytes, Function function) {
        return new CachedFileSource(file, this.executor, new ByteArrayContent(bytes), function);
    }

    public final FileSource fromStream(File file, ContentStream stream, Function function) {
        return new CachedFileSource(file, this.executor, new StreamContent(stream), function);
    }
}
