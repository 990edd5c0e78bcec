package unnamed;

/**
 * A network file the player reads (JSmbFile, JNetworkSmbFile). getOpenStatus gives 0 for failed,
 * 1 for open and 2 while open_async is still opening.
 */
public abstract class NetworkFileBase {
    public abstract boolean open(String url);

    public abstract boolean open_async(String url);

    public abstract int getOpenStatus();

    public abstract void close();

    public abstract boolean isOpen();

    public abstract void doAction(int action);

    public abstract int read(byte[] buffer, int length);

    public abstract long length();

    public abstract boolean seek(long offset, int whence);

    public abstract long tell();

    public void citrus() {
    }
}
