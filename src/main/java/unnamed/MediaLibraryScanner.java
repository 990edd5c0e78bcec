/*
 * Scans storage folders for audio files and writes their tag data into the Android MediaStore as a
 * background task. doInBackground chooses the roots through scanStorageRoots, which walks each
 * root recursively with scanDirectory. Each eligible file goes to scanFileIntoLibrary, which does
 * one of three things: hands a lossy file to the system scanner, fills gaps in an existing row, or
 * inserts a row built from tags read through JFilePlayer. Afterwards refreshTagsInLibrary revisits
 * music rows to fill in zero durations and years. Database work in scanFileIntoLibrary runs under
 * the static dbLock, and publishProgress drives the folder shown in the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 媒体库扫描器，负责将音频文件扫描并写入 MediaStore。
 */
public class MediaLibraryScanner extends AsyncRunner<String, String, Void>
{
	/**
	 * Stays null when the constructor gets a null context, yet every scan and UI method
	 * dereferences it, so a context is required before running.
	 */
	public Context 	context = null;
	/**
	 * Created only when a context is given and showProgress is true. onPreExecute shows it,
	 * onProgressUpdate rewrites its message and onPostExecute dismisses it.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Receives onComplete(false) once the background work has finished.
	 */
	public MediaUtils.OperationCallback 	listener = null;
	/**
	 * Filled lazily by onProgressUpdate with the external storage dirs, which are used to shorten
	 * the folder path on display.
	 */
	public String[] storageRoots = null;
	
	// 数据库写操作锁
	public static Object dbLock = new Object();
	
	// MediaStore 查询的列投影常量
	public static final String[] mediaFilesProjection = 
		new String[]{ FileColumns._ID, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.YEAR, 
			MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DATA, FileColumns.MEDIA_TYPE };
	/**
	 * The cursor reads below rely on these column positions: 0 id, 1 to 3 the ringtone,
	 * notification and alarm flags, 4 duration, 5 year, 6 to 8 title, artist and album, and 9 the
	 * data path. mediaFilesProjection has the same order and adds the media type at 10.
	 */
	public static final String[] audioProjection = 
		new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.YEAR, 
			MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DATA };
	
	public MediaLibraryScanner(Context context, boolean showProgress, MediaUtils.OperationCallback listener)
	{
		if (context != null)
		{
			this.context = context;
			if (showProgress)
				this.progressDialog = new ProgressDialog(this.context);
		}
		this.listener = listener;
	}
	
	/**
	 * 将单个文件扫描并写入 MediaStore 数据库。
	 * @param aType 文件类型，见 AudioFileTypes
	 * @param aFile 要扫描的文件对象
	 * @param aRefreshDate 为 true 时，未入库的常见格式交给系统 MediaScanner 处理
	 * @param aQueryDBFirst 为 true 时仅更新已在数据库中的条目
	 */
	public final boolean scanFileIntoLibrary(int aType, File aFile, boolean aRefreshDate, boolean aQueryDBFirst)
	{
		// These hold values from an existing audio row. They stay 0 when the file is not in the
		// table yet, so the ringtone check passes and duration and year count as missing.
		int nIsRinger = 0, nIsNotification = 0, nIsAlarm = 0;
		int nDuration = 0, nYear = 0, nMediaType = 0;
		// Handle from getTag_Init, where -1 means no handle is open. The finally block releases a
		// handle only when one was acquired, and that includes the early returns inside the lock.
		int nTag = -1;
		try
		{
			// Check File Name First
			String strName = aFile.getName();
			// An empty name or canonical path cannot serve as the DATA key, so the file is
			// rejected before any query runs.
			if (strName.isEmpty())
				return false;
			String strPath = aFile.getCanonicalPath(); if (strPath.isEmpty()) 
				return false;

			// The static lock spans every instance, so the query-then-write sequences of different
			// scanners on the same path cannot interleave.
			synchronized (dbLock)
			{
				ContentValues cv = new ContentValues();
				long lFileSize = 0;			
				String strMIMEType = "";
				
				// 检查音频表中是否已有该条目
				Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						audioProjection, MediaStore.Audio.Media.DATA + "=?", new String[]{strPath}, null);
				// Reads the flags, duration and year from the first audio row whose DATA equals
				// the canonical path.
				int nP1Rows = 0; if (cursor != null) { nP1Rows = cursor.getCount(); if (nP1Rows > 0) { cursor.moveToFirst();
					nIsRinger = cursor.getInt(1); nIsNotification = cursor.getInt(2); nIsAlarm = cursor.getInt(3); 
					nDuration = cursor.getInt(4); nYear = cursor.getInt(5); 
					cursor.getString(6); cursor.getString(7); cursor.getString(8); 
				}
				cursor.close(); }
				
				// 检查文件表和音频表中是否已有该条目（用于判断是否已在媒体库中）
				boolean bDBContainsEntry = false;
				int nRows = 0;
				// Where partial updates are supported, a file counts as in the library only if the
				// files table also holds it as audio media; elsewhere an audio-table row alone is
				// enough.
				if (BuildUtils.supportsPartialUpdate())
				{
					cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), 
							mediaFilesProjection, MediaStore.MediaColumns.DATA + "=?", new String[]{strPath}, null);
					// nRows is kept for later, where it chooses between update and insert for a
					// new entry.
					if (cursor != null) { nRows = cursor.getCount(); if (nRows > 0) { cursor.moveToFirst();
						cursor.getLong(0); 
						nMediaType = cursor.getInt(10); }
					cursor.close(); }
					bDBContainsEntry = (nP1Rows > 0 && nRows > 0 && nMediaType == FileColumns.MEDIA_TYPE_AUDIO);
				}
				else
				{
					bDBContainsEntry = (nP1Rows > 0);
				}

				// Files the audio table marks as ringtone, notification or alarm are left
				// untouched and reported as not scanned.
				if (nIsRinger != 0 || nIsAlarm != 0 || nIsNotification != 0)
				{
					Logger.log(String.format("MSCAN: return because Ringtone/Alarm/Notification: Path: %s", strPath));
					return false;
				}
				
				// Example: with aRefreshDate true, a lossy file missing from the library goes to
				// MediaScannerConnection and is reported as scanned without its tags being read
				// here.
				if (aRefreshDate && AudioFileTypes.isLossyType(aType) && bDBContainsEntry == false)
				{
					Logger.log("MSCAN: MediaScanner for CommonType: " + aFile.getAbsolutePath());
					String[] strTag = new String[] { aFile.getAbsolutePath() };
					MediaScannerConnection.scanFile(context, strTag, null, null);
					return true;
				}
				else if (aQueryDBFirst && !bDBContainsEntry)
				{
					// In update-only mode, a file without a library row is skipped.
					Logger.log(String.format("MSCAN: return for updateOnly: Path: %s", strPath));
					return false;					
				}
				
				nTag = JFilePlayer.getTag_Init(strPath); 
				if (nTag >= 0)
				{
					int nTagDuration = JFilePlayer.getTag_Int(nTag, "Duration");
					// A negative tag duration means the tags could not be read, so the file is
					// skipped.
					if (nTagDuration >= 0)
					{
						if (bDBContainsEntry)
						{
							// An existing row gets only its missing values: the duration when it
							// is zero or less, and the year when normalizeYear returns 0 and the
							// tag gives a positive year.
							if (nDuration <= 0)
								cv.put(MediaStore.Audio.Media.DURATION, nTagDuration);
							if (Logger.normalizeYear(nYear) == 0) {
								String strTime = JFilePlayer.getTag_String(nTag, "Year", "8859_1"); 
								int nTagYear = Logger.parseYear(strTime); if (nTagYear > 0) cv.put(MediaStore.Audio.Media.YEAR, nTagYear);
						    }
							// For type 5, title, artist and album are rewritten from the tags. An
							// empty title tag falls back to the file name without its extension.
							if (aType == 5) 
							{
								String oTitle = JFilePlayer.getTag_String(nTag, "Title", "8859_1");
								if (oTitle.isEmpty()) oTitle = UrlUtils.stripExtension(strName);
								String oArtist = JFilePlayer.getTag_String(nTag, "Artist", "8859_1");
								String oAlbum = JFilePlayer.getTag_String(nTag, "Album", "8859_1");
								if (!TextUtils.isEmpty(oTitle))   cv.put(MediaStore.Audio.Media.TITLE, oTitle);
								if (!TextUtils.isEmpty(oArtist))  cv.put(MediaStore.Audio.Media.ARTIST, oArtist);
								if (!TextUtils.isEmpty(oAlbum))   cv.put(MediaStore.Audio.Media.ALBUM, oAlbum);
							}
							// An update runs only when at least one value was collected.
							if (cv.size() > 0)
							{
								context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media.DATA + "=?", new String[]{strPath});
							}
						}
						else
						{
							String oTitle = JFilePlayer.getTag_String(nTag, "Title", "8859_1");
							if (oTitle.isEmpty()) oTitle = UrlUtils.stripExtension(strName);
							String oArtist = JFilePlayer.getTag_String(nTag, "Artist", "8859_1");
							String oAlbum = JFilePlayer.getTag_String(nTag, "Album", "8859_1");
							// A new row always gets title, artist and album; empty artist or album
							// tags are replaced by the localized unknown-artist and unknown-album
							// names.
							if (TextUtils.isEmpty(oArtist)) oArtist = context.getString(R.string.unknown_artist_name); 
							if (TextUtils.isEmpty(oAlbum)) oAlbum = context.getString(R.string.unknown_album_name); 
							int nTagYear = Logger.parseYear(JFilePlayer.getTag_String(nTag, "Year", "8859_1"));
							int nTagTrackNumber = JFilePlayer.getTag_Int(nTag, "Track");
						    cv.put(MediaStore.Audio.Media.TITLE, oTitle);
						    cv.put(MediaStore.Audio.Media.ARTIST, oArtist);
						    cv.put(MediaStore.Audio.Media.ALBUM, oAlbum);
							if (nTagYear > 0) cv.put(MediaStore.Audio.Media.YEAR, nTagYear);
							if (nTagTrackNumber > 0) cv.put(MediaStore.Audio.AudioColumns.TRACK, nTagTrackNumber);

						    // DATE_ADDED takes the scan time and DATE_MODIFIED the file time, each
						    // converted from milliseconds to seconds and cast to int.
						    cv.put(MediaStore.MediaColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
						    cv.put(MediaStore.MediaColumns.DATE_MODIFIED, (int) (aFile.lastModified() / 1000));
						    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, strName);
						    cv.put(MediaStore.Audio.Media.DURATION, nTagDuration);
							cv.put(MediaStore.Audio.Media.IS_MUSIC, 1);
							lFileSize = aFile.length(); cv.put(MediaStore.MediaColumns.SIZE, lFileSize);
							strMIMEType = "jExMediaAudioFiles/" + FileUtil.getMimeType(aFile); cv.put(MediaStore.MediaColumns.MIME_TYPE, strMIMEType);
							
						    // Without partial-update support, the row is inserted into the audio
						    // table. With it, a single existing files-table row is switched to
						    // audio and updated in both tables, and no row at all leads to an
						    // insert. Two or more files-table rows leave the database unchanged.
						    if (BuildUtils.supportsPartialUpdate() == false) 
						    {
						    	cv.put(MediaColumns.DATA, strPath);
							    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
						    }						    
						    else if (nRows == 1) {
						    	cv.put(MediaColumns.DATA, strPath);
						    	cv.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_AUDIO);
							    context.getContentResolver().update(MediaStore.Files.getContentUri("external"), cv, MediaColumns.DATA + "=?", new String[]{strPath});
							    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaColumns.DATA + "=?", new String[]{strPath});
						    }
						    else if (nRows == 0) {
						    	cv.put(MediaColumns.DATA, strPath);
							    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
						    }
						}
					}
					else
					{
						// Tag Info is not correct. Skip this file
						return false;
					}
				}
				else
				{
					Logger.error("MSCAN: getTag_Init failed: " + strPath);
					return false;
				}
			}
		}
		catch (Exception e)
		{
			// An exception is logged, and the method then carries on to return true.
			Logger.error("MSCAN: DB Insert Error");
			e.printStackTrace();
		}
		finally {
			if ((nTag >= 0)) JFilePlayer.getTag_Done(nTag);
		}
		return true;
	}
	
	/**
	 * 遍历已有音频库条目，补全缺失的 duration 或 year 字段。
	 */
	public final void refreshTagsInLibrary() {
		Cursor cursor = null;		
		try
		{
		    ContentResolver cr = context.getContentResolver();
		    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		    String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
		    String[] selectionArgs = null;
		    String sortOrder = null;
		    cursor = cr.query(uri, audioProjection, selection, selectionArgs, sortOrder);
			if (cursor != null) 
			{
				// moveToFirst, followed by getCount iterations, visits each row once. The cursor
				// moves on right after the current row is read, so an exception later in the body
				// still leaves the next row ready.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) 
				{
					int nTag = -1;
					try {
						int nDuration = cursor.getInt(4); int nYear = cursor.getInt(5); 
						String strPath = cursor.getString(9);
						cursor.moveToNext();
						// Only types 1 and 2 have their tags re-read, and only when the duration
						// is zero or less or the year normalizes to 0.
						int nType = AudioFileTypes.getTypeByName(strPath);
						if ((nType == 2 || nType == 1) && (nDuration <= 0 || Logger.normalizeYear(nYear) == 0)) 
						{
							nTag = JFilePlayer.getTag_Init(strPath); 
							if (nTag >= 0)
							{
								ContentValues cv = new ContentValues();
								// Here only a positive tag duration is written, whereas
								// scanFileIntoLibrary also accepts 0 for existing rows.
								if (nDuration <= 0) {
									int nTagDuration = JFilePlayer.getTag_Int(nTag, "Duration");
									if (nTagDuration > 0) cv.put(MediaStore.Audio.Media.DURATION, nTagDuration);
								}
								if (Logger.normalizeYear(nYear) == 0) {
									int nTagYear = Logger.parseYear(JFilePlayer.getTag_String(nTag, "Year", "8859_1"));
									if (nTagYear > 0) cv.put(MediaStore.Audio.Media.YEAR, nTagYear);
								}
								if (cv.size() > 0)
									cr.update(uri, cv,MediaStore.Audio.Media.DATA + "=?", new String[]{strPath});
							}
						}
					} catch (Exception e) {} 
					finally {
						// Errors on a single row are swallowed and its tag handle is released, so
						// one bad file does not stop the remaining rows.
						if (nTag >= 0) JFilePlayer.getTag_Done(nTag);
					}
				} 
			} 
		}
		catch (Exception e) { }
		finally {
			if (cursor != null) cursor.close();
		}
	}	
		
	@Override
	public Void doInBackground(String... params)
	{
		// Example: ["/a"] scans /a in refresh mode, ["/a", x] scans /a without refresh, and no
		// params scans the detected roots without refresh. The second element's value is never
		// read.
		boolean bRefreshData = false;
		if (params != null && params.length > 0) {
			if (params.length != 2) bRefreshData = true;
			scanStorageRoots(params[0], bRefreshData);
		}
		else
			scanStorageRoots(null, bRefreshData);		
		// An empty message makes onProgressUpdate show only the base text while the tag refresh
		// runs.
		publishProgress("");
		refreshTagsInLibrary();
		return null;
	}

	public final void scanStorageRoots(String strRootPath, boolean bRefreshData)
	{
		ArrayList<String> alStorageRoots = new ArrayList<String>();
		// A given root is scanned on its own, with no detection of storage dirs.
		if (strRootPath != null) {
			alStorageRoots.add(strRootPath);
			Logger.info("MSCAN: Scan Start with Param: " + strRootPath);
		}
		else {
			Logger.info("MSCAN: Scan Start with No Param");
			String path;
			String[] curStorageDirs;
	        try 
	        {
	        	curStorageDirs = FileUtil.getExternalDirs(context);
	            if (curStorageDirs != null) 
	            {

	            	for (int i = 0; i < curStorageDirs.length; i++) {
	            		alStorageRoots.add(curStorageDirs[i]);
	            	}
	            	
	            	if (strRootPath != null && ArrayUtils.indexOf(curStorageDirs, strRootPath) < 0) {
	            		alStorageRoots.add(strRootPath);
	            		Logger.log("MSCAN: Added to StorageDirs: " + strRootPath);
	            	}
	            	
	                // Each directory listed inside the folder that FileUtil.getChildOfRoot returns
	                // for external storage is a candidate extra root, in addition to the detected
	                // storage dirs.
	                File f = FileUtil.getChildOfRoot(Environment.getExternalStorageDirectory());
	                File dirs[] = f.listFiles();
	                File fs = new File("/mnt/sdcard");
	                // Candidates whose path or canonical path starts with this canonical form are
	                // skipped.
	                String strNotVolumeRoot = fs.getCanonicalPath();
	                if (dirs != null && dirs.length > 0) 
	                {
	                    for (int i = 0; i < dirs.length; i++) {
	                        File file = dirs[i];
	                        if (file.isDirectory()) {
	                            path = dirs[i].getAbsolutePath();
	            	            String strVol = dirs[i].getCanonicalPath(); 
	            	            // To Skip duplicate entry /sdcard with /mnt/sdcard
	                            if (ArrayUtils.indexOf(curStorageDirs, path) < 0 && ArrayUtils.indexOf(curStorageDirs, strVol) < 0
	                            		&& ArrayUtils.indexOfMatch(curStorageDirs, path) < 0 && ArrayUtils.indexOfMatch(curStorageDirs, strVol) < 0
	                            		&& !path.startsWith(strNotVolumeRoot) && !strVol.startsWith(strNotVolumeRoot)) 
	                            {
	                            	// Hidden folders and lost.dir are ignored. Any other candidate
	                            	// is added only if it is non-empty and countFolderSongs finds
	                            	// at least one song in it.
	                            	String strShortName = file.getName();
	                            	if (!strShortName.startsWith(".") && !strShortName.equalsIgnoreCase("lost.dir"))	                            	
	                            	{
		                            	String[] dirContent = dirs[i].list();
		                            	if (dirContent != null && dirContent.length > 0 && MediaUtils.countFolderSongs(context, dirs[i], false) > 0)
		                                	alStorageRoots.add(dirs[i].getAbsolutePath());
	                            	}
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	        } 			
		}			
        Logger.log("MSCAN: Storage dirs: " + alStorageRoots);				

		for (String root : alStorageRoots) {				
			Logger.log("MSCAN: Scanning: " + root);	
			// Roots are scanned one after another in list order, with the refresh flag unchanged.
			scanDirectory(new File(root), bRefreshData);
		}
	}
	
	public void rescanLibrary()
	{
		// Launches a new MediaRescanTask on this scanner's context with no arguments.
		MediaRescanTask mediaRescanTask = new MediaRescanTask(this.context);
		mediaRescanTask.execute(new Void[0]);
	}
	
	@Override
	public void onPostExecute(Void result)
	{
		if (this.progressDialog != null && this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		if (this.listener != null)
			this.listener.onComplete(false);
	}

	@Override
	public void onPreExecute()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.setMessage(context.getResources().getString(R.string.rebuild_medialibrary_msg));
			// The dialog is made non-cancelable, so it stays up until onPostExecute dismisses it.
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}

	@Override
	public void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		try
		{
			if (this.progressDialog != null && values != null && values.length > 0)
			{
				String strMsg = context.getResources().getString(R.string.rebuild_medialibrary_msg);
				String strDir = values[0];
				if (!TextUtils.isEmpty(strDir))
				{
					// Example: with root /storage/emulated/0 and folder /storage/emulated/0/Music,
					// the dialog shows /Music. Only the first root the path contains is stripped.
					if (storageRoots == null) { storageRoots = FileUtil.getExternalDirs(context); }
					if (storageRoots != null) 
					{
						for (String strPath : storageRoots)
						{
							if (strDir.contains(strPath))
							{
								strDir = strDir.replace(strPath, "");
								break;
							}
						}
					}					
					strMsg += "\n\n" + strDir;
				}				
				progressDialog.setMessage(strMsg);
			}
		}
		catch (Exception e) {}
	}

	public final void scanDirectory(File directory, boolean aRefreshDate)
	{
		try
		{
			// Each folder is reported before it is listed, so the dialog follows the walk.
			publishProgress(directory.getAbsolutePath());
			boolean bScanFile = true;
			File[] files = directory.listFiles();
			if (files != null)
			{
				// Outside refresh mode, a .nomedia file in any letter case skips this folder and
				// everything under it. In refresh mode such a file is ignored.
				if (!aRefreshDate) {
					for (File file : files) {
						if (file.getName().equalsIgnoreCase(".nomedia")) {
							bScanFile = false; break;
						}
					}
				}
				if (bScanFile == false) {
					return;
				}
				for (File file : files) {
					if (file.isDirectory()) {
						// Hidden folders are not entered, and hidden files are passed over below.
						if (!file.getName().startsWith(".")) {
							scanDirectory(file, aRefreshDate);
						}
					} else {
						file.getPath();
						if (file.getName().startsWith(".")) continue;
						
						int nType = AudioFileTypes.getFileType(file);
						if (AudioFileTypes.isKnownType(nType)) {
							boolean bScanContinue = true;
							// In refresh mode every known type goes to scanFileIntoLibrary.
							// Otherwise only lossless types go there, plus type 4 when
							// FeatureFlags is enabled.
							if (aRefreshDate) {
								if (!scanFileIntoLibrary(nType, file, aRefreshDate, false)) bScanContinue = false;
							} else {
								if (AudioFileTypes.isLosslessType(nType)) {
									if (!scanFileIntoLibrary(nType, file, aRefreshDate, false)) bScanContinue = false;
								} else if (FeatureFlags.isEnabled() && nType == 4) {
									if (!scanFileIntoLibrary(nType, file, aRefreshDate, false)) bScanContinue = false;
								} else {
									bScanContinue = false;
								}
							}
							// The 20 ms pause follows only files that scanFileIntoLibrary reported
							// as scanned; rejected and skipped files add no delay.
							if (bScanContinue) {
								try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }
							}
						}
					}
				}
			}
		}
		catch (Exception e)	{ }
	}
}
