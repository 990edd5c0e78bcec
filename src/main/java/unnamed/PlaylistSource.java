/*
 * Playlist contract covering name, size, buffered count, item position lookup, listeners and
 * release.
 */
package unnamed;

public interface PlaylistSource {

    void release();

    int getBufferedCount();

    int indexOf(MediaFile2 item);

    void addListener(EventCallback callback);

    int getSize();

    String getName();
}
