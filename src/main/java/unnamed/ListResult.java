package unnamed;

/**
 * Outcome of listing a network server or folder: the entries, or an error code (0 means no
 * error). info carries what a cloud server returns for its user.
 */
public class ListResult {
    public FileEntry[] items;
    public int error;
    public Object info;
}
