/*
 * Wraps one entry from a DAV listing and, once opened, a native file handle, and exposes it
 * through the RemoteFile read, seek and close calls. Each I/O call passes the linked server's
 * handle plus this object's handle to JDav, and a handle of zero means the file is closed.
 */
package com.selneria.jetaudio.networkBrowser;

import android.text.TextUtils;

import com.selneria.jetaudio.JDav;

import unnamed.Logger;
import unnamed.DavServer;
import unnamed.RemoteFile;
import unnamed.UrlUtils;

public class JDavFile extends RemoteFile {
    public String id;

    public DavServer server=null;

    public long fileObj;
    public String path;
    public String fileName;
    public boolean isDirectory;
    public long fileSize;
    public long fileTime;

    // DAV file
    public JDavFile(String _path, String _id, String _name, long _fileObj, boolean _isDirectory, long _size, long _time) {
        fileObj = _fileObj; // file handle
        path = _path;
        id = _id;
            // remove trailing slash so filename is not empty
        if (TextUtils.isEmpty(_name)) {
            // When no name is given it is taken from the path: a path ending in "/album/" has its
            // slash stripped first, so the base name comes from "album" and is not empty.
            fileName = UrlUtils.getBaseName(UrlUtils.removeTrailingSlash(path), true);
        }
        else {
            fileName = _name;
        }
        isDirectory = _isDirectory;
        fileSize = _size;
        fileTime = _time;
    }

    public JDavFile() {
        // Empty entry with no path, name or handle, so isOpen reports false.
        this("", "", "", 0, false, 0, 0);
    }

    @Override
    public void close() {
        try {
            if (fileObj != 0) {
                JDav.closeFile(server.handle, fileObj);
            }
            // Cleared even when no handle was held, so isOpen reports false afterwards and a
            // second close makes no native call.
            fileObj = 0;
        } catch (Exception e) {
        }
    }

    // close the file and disconnect from server
    @Override
    public void closeAll() {
        close();
        server.disconnect();
    }

    @Override
    public void doAction(int act) {
        try {
            JDav.doAction(server.handle, fileObj, act);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isOpen() {
        return fileObj != 0;
    }

    @Override
    public long length() {
        try {
            return fileSize;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int read(byte[] buf, int offset) {
        try {
            if (isOpen()) {
                return JDav.read(server.handle, fileObj, buf, offset);
            }
        } catch (Exception e) {
            Logger.log("SMB: read error");
        }

        // -1 tells the caller the file is closed or the read failed.
        return -1;
    }

    @Override
    public boolean seek(long offs, int whence) {
        try {
            if (isOpen()) {
                // Succeeds when the native seek returns a non-negative position.
                return JDav.seek(server.handle, fileObj, offs, whence) >= 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public long tell() {
        try {
            if (isOpen()) {
                // whence 1: relative to the current position
                return JDav.seek(server.handle, fileObj, 0, 1);
            }
        } catch (Exception e) {
        }
        // A closed file or a failed call reports position 0.
        return 0;
    }
}
