package unnamed;

/**
 * A file opened on a network server (JSmb1File, JSmb2File, JDavFile), read from a position like a
 * local file. whence is 0 from the start, 1 from the current position, 2 from the end.
 */
public abstract class RemoteFile {
    public abstract void close();

    /**
     * Closes the file and the connection it was opened on.
     */
    public abstract void closeAll();

    public abstract void doAction(int action);

    public abstract boolean isOpen();

    public abstract long length();

    /**
     * Returns the number of bytes read into buf from its start, 0 at the end of the file, or -1.
     */
    public abstract int read(byte[] buf, int len);

    public abstract boolean seek(long offset, int whence);

    public abstract long tell();
}
