package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.JSmb1;

import unnamed.Logger;
import unnamed.RemoteFile;
import unnamed.UrlUtils;

/***
 * represents a Remote File.
 */
public class JSmb1File extends RemoteFile
{
    /**
     * Must be set before the file can be used. Every operation goes through share.server.handle.
     */
    public JSmb1Share share = null;

    public String fileName;
    public String path;
    public long fileTime;
    public long fileSize;
    public boolean isDirectory;
    public int fileID;

    public JSmb1File()
    {
        this("", 0, false, 0, 0);
    }

    public JSmb1File(String _path, int _fid, boolean _isDir, long _size, long _time)
    {
        path = _path;
        fileName = UrlUtils.getBaseName(UrlUtils.removeTrailingSlash(path), true);
        fileID = _fid;
        isDirectory = _isDir;
        fileSize = _size;
        fileTime = _time;
    }

    /**
     * close the file.
     * does not close the root directory.
     */
    @Override
    public void close()
    {
        try{
            if (isOpen())
                JSmb1.closeFile(share.server.handle, fileID);

            // After a successful close, fileID is 0, so isOpen is false and further calls do
            // nothing.
            fileID = 0;
        }catch(Exception e){
        }
    }

    /**
     * close the file, as well as the root directory
     *  and its smbServer.
     */
    @Override
    public void closeAll()
    {
        // The file is closed only when open; the share and its server are closed whenever a share is set.
        if (isOpen())
            close();
        if (share != null)
        {
            share.closeAll();
        }
    }

    @Override
    public void doAction(int actionID)
    {
        try{
            if (isOpen())
                JSmb1.doAction(share.server.handle, actionID);
        }catch(Exception e){}
    }

    @Override
    public boolean isOpen()
    {
        // Open requires a share, a server, a nonzero server handle and a nonzero file id.
        return share != null && share.server != null
                && share.server.handle != 0 && fileID != 0;
    }

    @Override
    public long length()
    {
        try {
            return fileSize;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @param buf buffer to receive the data
     * @param len length to read
     * @return number of bytes read or -1 if failed
     */
    @Override
    public int read(byte[] buf, int len) {

        try {
            if (isOpen())
                return JSmb1.read(share.server.handle, fileID, buf, len);
        } catch (Exception e) {
            Logger.log("SMB: read error");
        }
        return -1;
    }

    @Override
    public boolean seek(long offset, int from_pos)
    {
        boolean result = false;
        try{
            if (isOpen())
            {
                // 2: from end, converted to 0: from start
                if (from_pos == 2)
                {
                    // For example, with fileSize 1000 and offset -100, the seek goes to 900 from
                    // the start.
                    offset += fileSize;
                    from_pos = 0;
                }
                // A negative result from JSmb1.seek counts as failure.
                result = (JSmb1.seek(share.server.handle, fileID, offset, from_pos)) >= 0;
            }
        }catch(Exception e){
        }
        return result;
    }

    @Override
    public long tell()
    {
        try{
            // 1: relative to the current position
            if (isOpen())
                return JSmb1.seek(share.server.handle, fileID, 0, 1);
        }catch(Exception e){}
        // Returns 0 when closed or on error, which cannot be told apart from position 0.
        return 0;
    }
}
