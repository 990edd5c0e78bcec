/*
 * Represents one file on an SMB2 server, read through the JSmb2 native calls that take the
 * server's handle and this file's ID. A fileID of 0 means not open: isOpen tests it, read, seek
 * and tell give -1, false and 0 while it is 0, and close sets it back to 0. The server field must
 * be set before close, closeAll, doAction, read, seek or tell is called. Listings also use this
 * class as a plain entry record with fileID 0.
 */
package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.JSmb2;

import unnamed.Logger;
import unnamed.UrlUtils;
import unnamed.Smb2Server;
import unnamed.RemoteFile;

public class JSmb2File extends RemoteFile {
    public long fileID;
    public String fileName;
    public long fileSize;
    public long fileTime;
    public boolean isDirectory;
    public String path;
    public Smb2Server server = null;

    public JSmb2File() {
        this("", 0, false, 0, 0);
    }

    /**
     * fileName is taken after any trailing slash is removed from the path, so a folder path ending
     * in "/" still yields a name.
     */
    public JSmb2File(String path, long fileId, boolean isDirectory, long length, long clock) {
        this.path = path;
        this.fileName = UrlUtils.getBaseName(UrlUtils.removeTrailingSlash(path), true);
        this.fileID = fileId;
        this.isDirectory = isDirectory;
        this.fileSize = length;
        this.fileTime = clock;
    }

    @Override
    public void close() {
        try {
            // The native close runs only when both the server handle and the file ID are non-zero.
            // The ID is zeroed anyway, so a second close does nothing.
            if (!(this.server.handle == 0 || this.fileID == 0)) {
                JSmb2.closeFile(this.server.handle, this.fileID);
            }
            this.fileID = 0;
        } catch (Exception e) {
        }
    }

    @Override
    public void closeAll() {
        close();
        // Closes this file and then the whole server connection it was opened on.
        this.server.disconnect();
    }

    @Override
    public void doAction(int action) {
        try {
            JSmb2.doAction(this.server.handle, action);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isOpen() {
        return this.fileID != 0;
    }

    @Override
    public long length() {
        try {
            return this.fileSize;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int read(byte[] buffer, int buffer_size) {
        try {
            if (isOpen()) {
                return JSmb2.read(this.server.handle, this.fileID, buffer, buffer_size);
            }
        } catch (Exception e) {
            Logger.log("SMB: read error");
        }
        return -1;
    }

    @Override
    public boolean seek(long pos, int whence) {
        try {
            if (isOpen()) {
                long res;
                // seeking from the end is turned into an absolute seek
                if (whence == 2) {
                    whence = 0;
                    // For example, pos -100 with a fileSize of 5000 becomes an absolute seek to
                    // 4900.
                    pos += this.fileSize;
                }
                res = JSmb2.seek(this.server.handle, this.fileID, pos, whence);
                // Any non-negative result from the native seek counts as success.
                if (res >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public long tell() {
        try {
            if (isOpen()) {
                // A seek of 0 from the current position (whence 1) moves nothing and returns the
                // current offset.
                return JSmb2.seek(this.server.handle, this.fileID, 0, 1);
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
