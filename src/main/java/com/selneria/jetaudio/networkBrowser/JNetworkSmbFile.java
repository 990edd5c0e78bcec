/*
 * Wraps a remote SMB file as a read-only random-access stream for the network browser, using
 * jcifs. openSmbFile tries three logins in turn: parsed credentials, then credentials taken from
 * the URL by jcifs, then anonymous. open connects on the calling thread, while open_async hands
 * the work to an OpenTask, which publishes its file only if it is still the current task; close
 * cancels that task. read, seek, length and tell each run their jcifs call inside an AsyncRunner
 * and wait on get() for the result, all under the object's monitor, and return a fallback value
 * when no file is open.
 */
package com.selneria.jetaudio.networkBrowser;

import android.text.TextUtils;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

import unnamed.NetworkFileBase;
import unnamed.Logger;
import unnamed.RemoteAccount;
import unnamed.AsyncRunner;

public class JNetworkSmbFile extends NetworkFileBase	{
	
    /**
     * Null means no file is open; isOpen and every I/O method test it, and close and open_async
     * reset it.
     */
    public SmbRandomAccessFile m_smbFile = null;
    // Open status: 0 = failed, 1 = open / idle, 2 = opening
    public int m_openStatus = 1;
    
    /**
     * The most recent asynchronous open; OpenTask compares itself with this field to decide
     * whether its result is still wanted.
     */
    public OpenTask m_smbOpenTask;
    
    public JNetworkSmbFile()  {
    	super();
    	m_openStatus = 1;
    	m_smbFile = null;
    } 


    /**
     * Returns null instead of throwing when every attempt fails. Example: a URL with no user and
     * no password that the first two attempts reject still gets an anonymous try, while one
     * carrying a user name does not.
     */
    public static SmbRandomAccessFile openSmbFile(String url) {
		SmbRandomAccessFile smbFile = null;
		try	{
			RemoteAccount p = new RemoteAccount(url, false);
			p.decodeFields(true);
			
			// Open file with parsed credentials
			try {
				Logger.log("SMB: openSmb: parsed: " + url + ", " + p.getDomain() + " ; " + p.getUser());
				SmbFile ss = new SmbFile(url, new NtlmPasswordAuthentication(p.getDomain(), p.getUser(), p.getPassword()));
				smbFile = new SmbRandomAccessFile(ss, "r");			
			}
			catch (Exception e)	{
				Logger.log("SMB: openSmb: parsed: error: " + e.toString());
				smbFile = null;
			}
			
			// Parsed credentials failed. Let jcifs take the credentials from the URL
			if (smbFile == null)	{
				try {
					Logger.log("SMB: openSmb: default: " + url);
					SmbFile ss = new SmbFile(url);
					smbFile = new SmbRandomAccessFile(ss, "r");			
				}
				catch (Exception e)	{
					Logger.log("SMB: openSmb: default: error: " + e.toString());
					smbFile = null;
				}
			}
			
			// Finally, attempt the anonymous login if nothing else worked
			try	{
				// The emptiness test uses the parsed user and password, so anonymous login is
				// tried only when the URL supplied neither.
				if (smbFile == null && TextUtils.isEmpty(p.getUser()) && TextUtils.isEmpty(p.getPassword()))	{
					Logger.log("SMB: openSmb: anonymous: " + url);
					SmbFile ss = new SmbFile(url, NtlmPasswordAuthentication.ANONYMOUS);
					smbFile = new SmbRandomAccessFile(ss, "r");			
				}
			}
			catch (Exception e) {				
				Logger.log("SMB: openSmb: anonymous: error: " + e.toString());
			}
		}
		catch (Exception e)	{
			Logger.log("SMB: openSmb: error: " + e.toString());
		}
		
		return smbFile;
	}

	@Override
	public void close() {
    	
		// Holding the lock here means an OpenTask that has not yet entered its synchronized block
		// will find m_smbOpenTask cleared, and will close its own file instead of publishing it.
		synchronized(this)	{
	    	try {
	    		if (m_smbOpenTask != null)	{
	    			m_smbOpenTask.cancel(true);
	    		}
				if (isOpen())	{
		            new AsyncRunner<Void, Integer, Void>() {
	    				@Override
	    				public Void doInBackground(Void... params) {
	    	    	    	try {
	    	    				m_smbFile.close();						
	    					} catch (Exception e) {}
	    					return null;
	    				}

	    				@Override
	    				public void citrus() {}
		            }.execute().get();    
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	// Cleared even when closing threw, so isOpen reports false afterwards.
	    	m_smbFile = null;
			m_smbOpenTask = null;
		}
	}

	@Override
	public void doAction(int action) {
	}

	@Override
	public int getOpenStatus() {
		// Not synchronized, so callers can read it while open or open_async hold the monitor.
		return m_openStatus;
	}

	@Override
	public boolean isOpen() {
		synchronized(this)	{
			if (m_smbFile != null) {
				return true;
			}
			return false;
		}
	}

	@Override
	public long length() {
		synchronized(this)	{
			try {
				if (!isOpen())	{
					return 0;
				}
				return new AsyncRunner<Void, Integer, Long>() {
					@Override
					public Long doInBackground(Void... params) {
						try	{
							return m_smbFile.length();
						} catch (Exception e) {
							return 0L;
						}
					}

					@Override
					public void citrus() {}
				}.execute().get();
			} 
			catch (Exception e) {
				return 0L;
			}
		}
	}

	@Override
	public boolean open(String url) {
		
		synchronized(this)	{
			try {
				// Because this method holds the monitor until it returns, status 2 is seen only
				// through getOpenStatus, which takes no lock.
				m_openStatus = 2;
				m_smbFile = openSmbFile(url);
				if (m_smbFile == null)	{
					m_openStatus = 0;
					Logger.log("SMB: open FAIL: " + url);
					return false;
				}
				else	{
					m_openStatus = 1;
					Logger.log("" + url);			
				}
				return true;
			}
			catch (Exception e)	{
				e.printStackTrace();
				m_smbFile = null;
				m_openStatus = 0;
				Logger.log("SMB: open error: " + e.getMessage());
				return false;
			}
		}
	}
	
	public class OpenTask extends AsyncRunner<String, Integer, Void> {
		@Override
		public Void doInBackground(String... params) {
			try {
				String url = params[0];
				SmbRandomAccessFile file = openSmbFile(url);
				// A task cancelled by close() or a newer open closes its file instead of publishing it.
				synchronized(JNetworkSmbFile.this)	{
					if (m_smbOpenTask != this)	{
						if (file != null)	{
							file.close();
						}
						return null;
					}
					m_smbFile = file;
					if (m_smbFile != null)	{
						m_openStatus = 1;
					}
					else	{
						m_openStatus = 0;
					}		
				}
			} 
			catch (Exception e) { 
				e.printStackTrace();
				// On this path m_openStatus becomes 0 but m_smbFile is left as it was.
				m_openStatus = 0;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void citrus() {}
	}
	
	@Override
	public synchronized boolean open_async(String url) {
		try	{
			// Clearing the file first makes isOpen false until the new task publishes, so reads in
			// the meantime return -1; status stays 2 until OpenTask sets 1 or 0.
			m_smbFile = null;
			m_openStatus = 2;
			if (m_smbOpenTask != null)	{
				m_smbOpenTask.cancel(true);
			}
			// Each call gets a fresh task because the identity check in doInBackground tells the
			// current open apart from superseded ones.
			m_smbOpenTask = new OpenTask();
			m_smbOpenTask.execute(url);											
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public int read(final byte[] buffer, final int length) {
		synchronized(this)	{
			try {
				if (!isOpen())	{
					return -1;
				}
				// Returns the count from read(buffer, 0, length) into the start of the buffer;
				// bytesRead stays -1 when the jcifs read throws, so a failed read also returns -1.
				return new AsyncRunner<Void, Integer, Integer>() {
					
					public int bytesRead = -1;
					
					@Override
					public Integer doInBackground(Void... params) {
						try	{
							bytesRead = m_smbFile.read(buffer, 0, length);
						} catch (Exception e) {}
						return bytesRead;
					}

					@Override
					public void citrus() {}
		        }.execute().get();
			}
			catch (Exception e) {
				Logger.log("SMB: read error");
				return -1;
			}
							
		}
	}

	@Override
	public boolean seek(final long offset, final int whence) {
		synchronized(this)	{
			try {
				if ( !isOpen() )	{
					return false;
				}
				
				// whence: 1 = from current position, 2 = from end, otherwise from start
				new AsyncRunner<Void, Integer, Long>()	{
					@Override
					public Long doInBackground(Void... arg0) { 
						try {
							long pos = m_smbFile.getFilePointer();
							long newPos = offset;
							// Example: with the pointer at 100, offset 20 and whence 1 seek to
							// 120; whence 2 on a 500-byte file with offset -10 seeks to 490; any
							// other whence seeks to 20.
							if ( 1 == whence )	{
								newPos += pos;
							}
							else if ( 2 == whence )	{
								newPos += m_smbFile.length();
							}
							pos = newPos;
							m_smbFile.seek(pos);
							return pos;
						}
						catch(Exception e) { 
							return 0L;
						}
					}

					@Override
					public void citrus() {}
				}.execute().get();
				// Returns true once the runner finishes; the position computed inside, or its 0 on
				// error, is discarded.
				return true;
			}
			catch(Exception e) { 
				return false;
			}
		}	
	}

	@Override
	public long tell() {
		synchronized(this)	{
			try {
				if (!isOpen())	{
					return 0;
				}
				// Yields the jcifs file pointer, or 0 when no file is open or the call throws.
				return (Long)new AsyncRunner<Void, Integer, Long>() {
					
					@Override
					public Long doInBackground(Void... params) {
						try	{
							return m_smbFile.getFilePointer(); 
						} catch (Exception e) {
							return 0L;
						}
					}

					@Override
					public void citrus() {}
				}.execute().get();
			}
			catch (Exception e) {
				return 0L;
			}
		}
	}

	@Override
	public void citrus() {}

}
