/*
 * Opens a network file from a URL, either at once with open or in the background with open_async,
 * and then passes reads, seeks and other calls to the RemoteFile it got. HTTP or cloud URLs go to
 * WebDAV. Other URLs try SMB2 first and then SMB1, and the protocol that first works is saved for
 * the host when none was recorded. m_openStatus is 2 while opening, 1 once opened and 0 after a
 * failure, and getOpenStatus reports it while a background open runs. Only the latest background
 * task may publish its file.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.RemoteAccount;
import unnamed.NetworkFileBase;
import unnamed.Logger;
import unnamed.UrlUtils;
import unnamed.AsyncRunner;
import unnamed.RemoteFile;

public class JSmbFile extends NetworkFileBase {
    /**
     * The most recent background open. open_async, close and publish use it under this object's
     * monitor to decide which task's result counts.
     */
    private OpenTask m_smbOpenTask;
    /**
     * Volatile so that a status written by the background task is seen by threads calling
     * getOpenStatus.
     */
    private volatile int m_openStatus = 1;
    /**
     * The opened WebDAV, SMB2 or SMB1 file, or null; isOpen and every forwarding method test only
     * this.
     */
    private volatile RemoteFile m_smbFile = null;

    /**
     * Runs the protocol choice off the caller's thread; the pre-execute, progress and post-execute
     * overrides only call super.
     */
    public class OpenTask extends AsyncRunner<String, Integer, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... files) {
            RemoteFile file = null;
            int status = 2;
            try {
                String urlStr = files[0];
                RemoteAccount ra = new RemoteAccount(urlStr, false);
                if (UrlUtils.isHttpOrCloudNormalized(ra.getUrl())) {
                    file = JDavUtils.openFile(urlStr);
                    if (file != null) {
                        status = 1;
                        Logger.log("DAV: open OK: " + urlStr);
                    } else {
                        status = 0;
                        Logger.log("DAV: open FAIL: " + urlStr);
                    }
                } else {
                    // A recorded version of 1 skips SMB2. A version of 0 means none is recorded
                    // yet, so the first protocol that works is saved. For example, if SMB2 fails
                    // and SMB1 succeeds, 1 is saved and later opens of that host go straight to
                    // SMB1.
                    int serverVer = JNetworkUtils.findServerVersionForHost(ra.getHost());
                    // SMB2 is tried first unless the host is known to need SMB1
                    if (serverVer != 1) {
                        file = JSmb2Utils.openFile(urlStr);
                        if (file != null) {
                            status = 1;
                            Logger.log("SMB: SMB2: open OK: " + urlStr);
                            if (serverVer == 0) {
                                JNetworkUtils.saveServerVersionForHost(ra.getHost(), 2);
                            }
                        } else {
                            Logger.log("SMB: SMB2: open FAIL: " + urlStr);
                        }
                    }
                    // The status starts at 2, so a failed or skipped SMB2 attempt leaves
                    // it at 2 and SMB1 is tried.
                    if (status != 1) {
                        file = JSmb1Utils.openFile(urlStr);
                        if (file != null) {
                            status = 1;
                            Logger.log("SMB: open OK: " + urlStr);
                            if (serverVer == 0) {
                                JNetworkUtils.saveServerVersionForHost(ra.getHost(), 1);
                            }
                        } else {
                            status = 0;
                            Logger.log("SMB: open FAIL: " + urlStr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            publish(file, status);
            return null;
        }

        /**
         * The result is stored only if this task is still current. A task replaced by open_async,
         * or one whose task field was cleared by close, instead calls closeAll on the file it
         * opened.
         */
        private void publish(RemoteFile file, int status) {
            synchronized (JSmbFile.this) {
                if (m_smbOpenTask == this) {
                    m_smbFile = file;
                    m_openStatus = status;
                    return;
                }
            }
            if (file != null) {
                try {
                    file.closeAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void ignored) {
            super.onPostExecute(ignored);
        }
    }

    @Override
    public boolean open(String filePath) {
        try {
            this.m_openStatus = 2;
            RemoteAccount ra = new RemoteAccount(filePath, false);
            if (UrlUtils.isHttpOrCloudNormalized(ra.getUrl())) {
                this.m_smbFile = JDavUtils.openFile(filePath);
                if (this.m_smbFile != null) {
                    this.m_openStatus = 1;
                    Logger.log("DAV: open OK: " + filePath);
                } else {
                    this.m_openStatus = 0;
                    Logger.log("DAV: open FAIL: " + filePath);
                }
            } else {
                int serverVer = JNetworkUtils.findServerVersionForHost(ra.getHost());
                // SMB2 is tried first unless the host is known to need SMB1
                if (serverVer != 1) {
                    this.m_smbFile = JSmb2Utils.openFile(filePath);
                    if (this.m_smbFile != null) {
                        this.m_openStatus = 1;
                        Logger.log("SMB: SMB2: open OK: " + filePath);
                        if (serverVer == 0) {
                            JNetworkUtils.saveServerVersionForHost(ra.getHost(), 2);
                        }
                    } else {
                        Logger.log("SMB: SMB2: open FAIL: " + filePath);
                    }
                }
                if (this.m_openStatus != 1) {
                    this.m_smbFile = JSmb1Utils.openFile(filePath);
                    if (this.m_smbFile != null) {
                        this.m_openStatus = 1;
                        Logger.log("SMB: open OK: " + filePath);
                        if (serverVer == 0) {
                            JNetworkUtils.saveServerVersionForHost(ra.getHost(), 1);
                        }
                    } else {
                        this.m_openStatus = 0;
                        Logger.log("SMB: open FAIL: " + filePath);
                    }
                }
            }
            // Returns true only when one protocol produced a file; any exception clears the file
            // and sets the status to 0.
            return this.m_openStatus == 1;
        } catch (Exception e) {
            e.printStackTrace();
            this.m_smbFile = null;
            this.m_openStatus = 0;
            Logger.log("SMB: open error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized boolean open_async(String file_path) {
        try {
            this.m_smbFile = null;
            this.m_openStatus = 2;
            if (this.m_smbOpenTask != null) {
                // Cancelling with interrupt does not stop publish from running, but the task is no
                // longer current once replaced, so publish closes whatever it opened.
                this.m_smbOpenTask.cancel(true);
            }
            this.m_smbOpenTask = new OpenTask();
            this.m_smbOpenTask.execute(new String[]{file_path});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getOpenStatus() {
        Logger.log("SMB: Smb1File: openStatus: " + this.m_openStatus);
        return this.m_openStatus;
    }

    @Override
    public synchronized void close() {
        try {
            if (this.m_smbOpenTask != null) {
                this.m_smbOpenTask.cancel(true);
            }
            if (isOpen() && this.m_smbFile != null) {
                this.m_smbFile.closeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.m_smbFile = null;
        this.m_smbOpenTask = null;
    }

    @Override
    public boolean isOpen() {
        return this.m_smbFile != null;
    }

    @Override
    public void doAction(int action) {
        if (this.m_smbFile != null) {
            this.m_smbFile.doAction(action);
        }
    }

    @Override
    public int read(byte[] buffer, int buffer_size) {
        try {
            if (isOpen() && this.m_smbFile != null) {
                return this.m_smbFile.read(buffer, buffer_size);
            }
        } catch (Exception e) {
            Logger.log("SMB: read error");
        }
        return -1;
    }

    @Override
    public long length() {
        try {
            if (isOpen() && this.m_smbFile != null) {
                return this.m_smbFile.length();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public boolean seek(long pos, int whence) {
        try {
            if (isOpen() && this.m_smbFile != null) {
                return this.m_smbFile.seek(pos, whence);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public long tell() {
        try {
            if (isOpen() && this.m_smbFile != null) {
                return this.m_smbFile.tell();
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
