package com.selneria.jetaudio.networkBrowser;

import com.selneria.jetaudio.JSmb1;

import unnamed.Smb1Server;

public class JSmb1Share
{
    public String name;
    public Smb1Server server = null;
    /**
     * Zero means not open, and isOpen treats only positive ids as open.
     */
    private int shareID;

    public JSmb1Share()
    {
        this("", 0);
    }

    public JSmb1Share(String _name)
    {
        this(_name, 0);
    }

    /**
     * constructor.
     * @param _name share name.
     * @param _fid share id.
     */
    public JSmb1Share(String _name, int _fid)
    {
        name = _name;
        shareID = _fid;
    }

    /**
     * close the root directory.
     */
    public void close()
    {
        try{
            // A null server throws here, and the exception is swallowed.
            if (server.handle != 0 && shareID != 0)
                JSmb1.closeShare(server.handle, shareID);
            // Reset even when already closed, so close can be called more than once.
            shareID = 0;
        }catch(Exception e){
        }
    }

    /**
     * close the directory and it smbServer.
     */
    public void closeAll()
    {
        close();
        // Disconnects the server even if the share itself was not open.
        server.disconnect();
    }

    /**
     * called to delete a file
     * @param path file to delete.
     * @return success.
     */
    public boolean deleteFile(String path)
    {
        try{
            // SMB paths use backslashes, so "/a/b.mp3" becomes "\a\b.mp3".
            path = path.replaceAll("/", "\\\\");
            return JSmb1.deleteFile(server.handle, shareID, path);
        }catch(Exception t){}
        return false;
    }

    public boolean deleteFolder(String _path)
    {
        try{
            _path = _path.replaceAll("/", "\\\\");
            return JSmb1.deleteFolder(server.handle, shareID, _path);
        }catch(Exception e){}
        return false;
    }

    public boolean isOpen()
    {
        return shareID > 0;
    }

    /**
     * @return files in the root of the share, or null on error.
     */
    public JSmb1File[] listFiles()
    {
        try{
            return listFiles("/");
        } catch(Exception e){}
        return (JSmb1File[])null;
    }

    /**
     * opens the file specified by path.
     * @param path path relative to root share.
     */
    public JSmb1File openFile(String path)
    {
        try {
            path =path.replaceAll("/", "\\\\");
            JSmb1File file = JSmb1.openFile(server.handle, shareID, path);
            if (file != null)
                file.share = this;

            return file;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * @return files in the given folder, or null on error.
     */
    public JSmb1File[] listFiles(String path)
    {
        try{
            // Builds a wildcard search pattern: "/music" becomes "\music\*", and "/" becomes "\*".
            path = path.replaceAll("/", "\\\\");
            if (!path.endsWith("\\")) path+= "\\";
            path += "*";
            JSmb1File[] f = JSmb1.listFiles(server.handle, shareID, path);
            if (f != null)
                for (int i = 0, cnt = f.length; i < cnt; i++)
                    f[i].share = this;

            return f;
        } catch(Exception e){
        }
        return (JSmb1File[])null;
    }

}
