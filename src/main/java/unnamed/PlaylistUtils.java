/*
 * Keeps user playlists as files through PlaylistStore and moves their tracks to and from
 * plain-text playlist files. Each edit method reads the playlist record and its item list, changes
 * the list in memory, writes both back with PlaylistStore.savePlaylist and, when asked, calls
 * notifyChange on a MediaStore playlist URI so observers reload. Export, import and restore run as
 * AsyncRunner tasks that show a progress dialog once about 100 usable lines or tracks are
 * involved; import and restore call task.get() when the input is smaller. Backups are one text
 * file of sections, each opened by a title line with one of three prefixes, which
 * RestorePlaylistTask splits back into playlists or favorites. Most public methods catch every
 * exception and turn it into a sentinel result such as -99, -1, 0 or false.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.media_library.JMediaContentProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

  public class PlaylistUtils {
	  /**
	   * Header prefixes that open a section in export and backup files; writePlaylistFile and
	   * ExportPlaylistTask pick normal for SongEntry.isPositive ids, private for
	   * SongEntry.isVeryNegative ids and custom for the rest, and RestorePlaylistTask maps each
	   * prefix back to a destination.
	   */
	  public static String customTitlePrefix = "#CUSTOM_TITLE:"; 
	  public static String normalTitlePrefix = "#NORMAL_TITLE:"; 
	  public static String privateTitlePrefix = "#PRIVATE_TITLE:"; 
	  
	 public static String getCustomTitlePrefix() { return customTitlePrefix; }
	 public static String getNormalTitlePrefix() { return normalTitlePrefix; }
	 public static String getPrivateTitlePrefix() { return privateTitlePrefix; }
	 
	 /**
	  * Creates the playlist record, saves it with a null item list so the file exists on disk, and
	  * returns its id; -99 is returned when PlaylistStore yields no record or anything throws, and
	  * restoreFromList treats -99 as no destination.
	  */
	 public static long createPlaylist(Context context, String name, boolean reverseNotify) {
	    	try {
	    		SongEntry rec = PlaylistStore.createPlaylist(context, name);
				if (rec != null) {
					PlaylistStore.savePlaylist(context, rec, null);
					if (reverseNotify)
						context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
	   				return rec.getId();
	   			}
			} catch (Exception e) {
			}
	    	return -99;
	    }
	 
	    /**
	     * Deleting the playlist file is the whole removal; observers are notified only when
	     * File.delete reported success, and false is also returned when looking up the file
	     * throws.
	     */
	    public static boolean deletePlaylist(Context context, long id, boolean reverseNotify) {
	    	try {
	   			boolean success = PlaylistStore.getPlaylistFile(context, id).delete();
	   			if (success && reverseNotify)
	   				context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
	   			return success;
			} catch (Exception e) {
			}
	    	return false;
	    }
	    
	    /**
	     * The items are read before the title changes so the save rewrites the same tracks under
	     * the new name; if the record is missing the dereference throws and the catch leaves the
	     * file untouched.
	     */
	    public static void renamePlaylist(Context context, long id, String newName, boolean reverseNotify) {
			try {
				SongEntry rec = getPlaylistRecord(context, id);
				ArrayList<MediaFile2> mediaItems = PlaylistStore.readPlaylistItems(context, id);
				rec.title = newName;
				PlaylistStore.savePlaylist(context, rec, mediaItems);
	   			if (reverseNotify)
					context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
			} catch (Exception e) {
			}
	   
		}
	    
	    /**
	     * Appends one titled section for this playlist to the internal backup file (append on,
	     * media scan off), so repeated calls build a multi-playlist backup; nothing here truncates
	     * the file, so a fresh backup needs deleteBackups first. Returns the entries written, 0
	     * for an empty playlist or on error, or writePlaylistFile's negative codes.
	     */
	    public static int backupPlaylist(Context context, long id, String title) {
			try {
				File backupFile = getBackupFile(context, true);  
				int ret = writePlaylistFile(context, backupFile, id, title, true, false);
				Logger.log("PL: BACKUP: result: " + title + ": " + ret + " -> " + backupFile.getAbsolutePath());
				return ret;
			} catch (Exception e) {
			}
			return 0;
		}
	    
	    public static boolean restoreBackup(Context context, int reverseNotify) {
			try {
				// The internal copy wins; the external one is used only when no internal file
				// exists, and false is returned when neither does.
				File backupFile = getBackupFile(context, true);
				if (!backupFile.exists()) {
					backupFile = getBackupFile(context, false);
					if (!backupFile.exists()) {
						return false;
					}
				}
				
				boolean showDialog = false;
				ArrayList<MediaFile2> items = new ArrayList<MediaFile2>();
				// The stream and reader opened here are handed to the task, which reads and closes
				// them; countLines opens its own separate stream to size the file first.
				FileInputStream fis = new FileInputStream(backupFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				// Title and #EXTNAME lines start with # and are not counted. countLines stops once
				// the count passes 100, so a large backup is not scanned in full here; 100 or more
				// usable lines turn the progress dialog on.
				int numLines = countLines(backupFile, 100, null);
				if (numLines >= 100) {
					showDialog = true;
				}
				
				// reverseNotify is passed through as the task's mode: non-zero makes restored
				// normal playlists notify, and 1 also clears favorites before a favorites section
				// is restored.
				RestorePlaylistTask task = new RestorePlaylistTask(fis, reader, context, showDialog, backupFile, reverseNotify, items);
		        task.execute();
		        
		        // run in background if showing dialog
		        if (!showDialog) {
		        	task.get();
		        }
			} catch (Exception e) {
				return false;
			}
			// true means the restore was started, not that it finished or stored anything.
			return true;
		}
	    
	    /**
	     * The task gets append false and media-scan notification on; the caller's reverseNotify is
	     * passed in the showProgress slot, so it decides only whether the result toasts appear.
	     */
	    public static int exportPlaylist(Activity activity, File targetFile, long playlistId, String title, boolean reverseNotify) {
	    	return startExport(activity, targetFile, playlistId, title, false, true, reverseNotify);
		}
		
		/**
		 * Deletes an existing target unless appending, returning -2 if that fails, then starts
		 * ExportPlaylistTask and returns 0 straight away; the real entry count or failure reaches
		 * the user only through the task's toast.
		 */
		public static int startExport(final Activity activity, final File targetFile, final long playlistId, final String title, 
							final boolean append, final boolean reverseNotify, final boolean showProgress) {
	    	try {
	    		 final String[] projection = new String[] {
	                     MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME 
	             };
	    		if (!append && targetFile.exists()) {
	    			boolean success = FileUtil.deleteFile(activity, targetFile);
	    			if (!success) 
	    				return -2;	// File modification failed
	    		}
	    		
	    		ExportPlaylistTask task = new ExportPlaylistTask(append, playlistId, title, activity, projection, targetFile, reverseNotify, showProgress);
	    		task.execute();
	        } catch (Exception e) {
	        } 
	    	return 0;
		}
		
		/**
		 * Synchronous counterpart of ExportPlaylistTask: writes the playlist's file paths one per
		 * line, preceded by a title header when appending, and returns the entries written, 0 when
		 * the playlist has no tracks, -1 when the query lacks a DATA column or writing fails, and
		 * -2 when an existing target cannot be deleted.
		 */
		public static int writePlaylistFile(final Context context, final File targetFile, final long playlistId, final String title, 
											final boolean append, final boolean reverseNotify) {
			Cursor cursor = null;
	    	try {
	    		final String[] projection = new String[] {
	                     MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME 
	             };
	    		
	    		StringBuilder sb = new StringBuilder();
            	// Only appended sections get a title line, because restore needs it to know where
            	// one playlist ends; a standalone export stays a plain path list.
            	if (append) {
            		if (SongEntry.isPositive(playlistId))
            			sb.append(normalTitlePrefix + title + "\n");
            		else if (SongEntry.isVeryNegative(playlistId))
            			sb.append(privateTitlePrefix + title + "\n");
            		else 
            			sb.append(customTitlePrefix + title + "\n");
            	}
            	
            	cursor = MediaUtils.queryPlaylistTracks(context, projection, playlistId, false);
	            
	            // Returning here leaves an appended header unwritten, so an empty playlist adds
	            // nothing to a backup.
	            if (cursor == null || cursor.getCount() <= 0) 
	            	return 0;
	            
	            int count = 0;
	            int columnIndex = -1;
	            int displayNameColumn = -1;
	            String filePath;
	            String displayName;
	            
	            columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
	            displayNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
	            
	            if (columnIndex < 0) {
	            	return -1;
	            } else if (!append && targetFile.exists()) {
	            	boolean success = FileUtil.deleteFile(context, targetFile);
	    			if (!success) 
	    				return -2;	// File modification failed
	    		}
	            
 				try (BufferedWriter bw = new BufferedWriter(new FileWriter(targetFile, append))) {
 					cursor.moveToFirst();
 		            // Buffers entries and flushes every 100: for 250 tracks the writer is hit at
 		            // 100 and 200, and the last 50 go out after the loop.
 		            while (count < cursor.getCount()) {
 		                filePath = cursor.getString(columnIndex);
 		                displayName =  null;
 		                if (displayNameColumn >= 0)
 		                	displayName = cursor.getString(displayNameColumn);
 		                Logger.log("PL: EXPORT: " + count + ": " + filePath + ", " + displayName);
 		                cursor.moveToNext();
 
 		                // write display name if url
 		                if (UrlUtils.isKnownUrl(filePath)) {
 		                	if (!TextUtils.isEmpty(displayName)) {
 		                		sb.append("#EXTNAME:");
			                	sb.append(displayName);
			                	sb.append("\n");
 		                	}
 		                }
 		                
 		                sb.append(filePath);
		                sb.append("\n");
		                
 	            	
 	            		count++;
 	            		if (count % 100 == 0) {
 	            			bw.write(sb.toString());
 	            			sb.setLength(0);
 	            		}
 		            }
 					
 					// The trailing write covers the partial last batch; a media scan is requested
 					// only when at least one entry was written.
 					if (count > 0) {
	            		if (sb.length() > 0) {
	            			bw.write(sb.toString());
	            			bw.close();
	            		}
	            		
	            		if (reverseNotify)
	            			MediaScannerConnection.scanFile(context, new String[] {targetFile.getAbsolutePath()}, null, null);
	            	}  
 				} catch (IOException e) {
 					return -1;
 				}

	            // An IOException from the writer returns -1, so this is reached only when the
	            // entries were written.
	            return count;
	        } catch (Exception e) {
	        	return -1;
	        } finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	        }
		}
		
		/**
		 * internal selects the app's private files directory, otherwise the app-specific external
		 * files directory.
		 */
		public static File getBackupDir(Context context, boolean internal) {
			File backupDir = null;
			if (internal)
				backupDir = context.getFilesDir();
			else
				backupDir = context.getExternalFilesDir(null);
			return backupDir;
		}
		
		/**
		 * Both locations use the same file name, so restoreBackup and deleteBackups can probe
		 * each.
		 */
		public static File getBackupFile(Context context, boolean internal) {
			File backupDir = getBackupDir(context, internal);
			return new File(backupDir, "playlist_backup.bak");
		}
		
		/**
		 * Removes both copies so the next backupPlaylist calls start a new file instead of
		 * appending to an old one.
		 */
		public static void deleteBackups(Context context) {
			File backupFile = getBackupFile(context, true);
			if (backupFile.exists())
				backupFile.delete();
			
			backupFile = getBackupFile(context, false);
			if (backupFile.exists())
				backupFile.delete();
		}
		
		/**
		 * An empty .nomedia file in the internal backup folder asks the Android media scanner to
		 * skip that folder; creation errors are ignored.
		 */
		public static void createNoMediaFile(Context context) {
			try {
				File backupDir = getBackupDir(context, true);
				File nomediaFile = new File(backupDir, ".nomedia");
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			} catch (Exception e) {
			}
		       
		}
		
		/**
		 * Receives the running count of usable lines from countLines, which calls it after each
		 * line read except comment lines and the line that exceeds the limit.
		 */
		public static interface ProgressCallback {
	        void onProgress(int numLines);
	    }
	    
	    /**
	     * Receives the items built by ImportPlaylistTask once it finishes without being cancelled.
	     */
	    public static interface PlaylistCallback {
	        void onLoaded(ArrayList<MediaFile2> mediaItems);
	    }
	    
	    public static int countImportLines(File imported, int limit, ProgressCallback callback) {
			return countLines(imported, limit, callback);
		}
		
		/**
		 * Counts lines that name playable audio: lines starting with # are skipped, URLs count
		 * when AudioFileTypes.getTypeByName is non-zero, and other lines count only when the file
		 * exists and AudioFileTypes.getFileType is non-zero. A positive limit stops the scan once
		 * the count exceeds it, so limit 100 returns at most 101; zero or negative scans the whole
		 * file. On an exception the count so far is returned.
		 */
		public static int countLines(File imported, int limit, ProgressCallback callback) {
			int count = 0;
			try {
				Logger.log("PL: IMPORT: get lines start");
				FileInputStream fis = new FileInputStream(imported);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line;
				File targetFile;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#")) 
						continue;
					
					if (UrlUtils.isKnownUrl(line)) {
						if (AudioFileTypes.getTypeByName(line) != 0) {
	    					count++;
	    				}
					} else {
						targetFile = new File(line);
			            if (targetFile.exists() && AudioFileTypes.getFileType(targetFile) != 0) {
			            	count++;	
			            }
					}
					
		            
					if (limit > 0) {
						if (count > limit) 
							break;
					}
					
					if (callback != null)
						callback.onProgress(count);
					
					
				}
				reader.close();
				Logger.log("PL: IMPORT: num lines: " + count);
			} catch (Exception e) {
				
			}
			
			return count;
		}
		
		/**
		 * Reads the record stored in the playlist's file; null when the file cannot be located or
		 * parsed, which addItems and addIds check while the other edit methods pass it on.
		 */
		public static SongEntry getPlaylistRecord(Context context, long playlistId) {
	   		try {
				File file = PlaylistStore.getPlaylistFile(context, playlistId);
				return PlaylistStore.readPlaylist(context, file);
			} catch (Exception e) {
			}
	   		return null;
	   	}
	   	
	   	/**
	   	 * Collects each readable file in the store directory whose name starts with the
	   	 * user-playlist prefix, skipping folders and records without an id; the result is empty,
	   	 * not null, when the directory is missing or listing fails, and its order is whatever
	   	 * listFiles returns.
	   	 */
	   	public static ArrayList<SongEntry> getAllPlaylists(Context context) {
	   		ArrayList<SongEntry> ret = new ArrayList<SongEntry>();
	   		try {
	   			File playlistDir = PlaylistStore.getPlaylistDir(context);
	   			File[] playlists = playlistDir.listFiles();
	   			if (playlists != null) {
	   				for (File file : playlists) {
	   					if (file.isDirectory())
	   						continue;
	   					
	   					if (file.getName().startsWith("jetAudioUserPlaylist")) {
	   						SongEntry rec = PlaylistStore.readPlaylist(context, file);
	       					if (rec != null && rec.hasId()) {
	       						ret.add(rec);
	       					}
	   					}
	   				}
	   			}
			} catch (Exception e) {
			}
	   		return ret;
	   	}
	   	
	   	/**
	   	 * Only files that FileUtil.getMimeType reports as m3u are read; any other file, or a
	   	 * failure while opening it, returns without calling callback.
	   	 */
	   	public static void importPlaylist(Context context, File targetFile, PlaylistCallback callback) {
			
			try {
				ArrayList<MediaFile2> mediaItems = new ArrayList<MediaFile2>();
				
				String mimeType = FileUtil.getMimeType(targetFile);
				if ("m3u".equalsIgnoreCase(mimeType)) {
					FileInputStream fis = new FileInputStream(targetFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
					int numLines = countLines(targetFile, 100, null);
					boolean showDialog = false;
					if (numLines >= 100) {
						showDialog = true;
					}
					// The task fills mediaItems and passes it to callback; 100 or more usable
					// lines switch the progress dialog on.
					ImportPlaylistTask task = new ImportPlaylistTask(fis, reader, context, showDialog, targetFile, mediaItems, callback);
					task.execute();
			        // run in background if showing dialog
			        if (!showDialog) {
			        	task.get();
			        }
				}
				
			} catch (Exception e) {
			} 
		}
	    
	   	/**
	   	 * Replaces the whole item list of the playlist with items and saves it under the existing
	   	 * record.
	   	 */
	   	public static void writePlaylistItems(Context context, long playlistId, ArrayList<MediaFile2> items, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		Logger.log("PL: writePlaylist: mediaItems: " + items.size());
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
			} catch (Exception e) {
			}
	   	}
	   	
	   	public static ArrayList<MediaFile2> getPlaylistItems(Context context, long playlistId) {
	   		return PlaylistStore.readPlaylistItems(context, playlistId);
	   	}
	   	
	   	/**
	   	 * Appends mediaItems to the stored list and returns how many were added. With isUnique
	   	 * each candidate is compared by isSameAs against the growing list, so repeats inside
	   	 * mediaItems are dropped too: stored [A] plus [A, B, B] adds B once and returns 1. The
	   	 * check compares every pair, so cost grows with stored size times input size.
	   	 */
	   	public static int addItems(Context context, long playlistId, ArrayList<MediaFile2> mediaItems, boolean isUnique, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		if (rec == null) return 0;
	    		int ret = 0; 
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, playlistId);
	    		Logger.log("PL: readPlaylist: mediaItems: " + items.size());
	    		Logger.startTimer();
	    		
	    		if (isUnique) {
	    			boolean isDuplicate = false;
		    		for (MediaFile2 insertItem : mediaItems) {
		    			isDuplicate = false;
		    			for (MediaFile2 existingItem : items) {
		    				if (existingItem.isSameAs(insertItem)) {
		    					isDuplicate = true;
		    					break;
		    				}
		    			}
		    			
		    			if (!isDuplicate) {
		    				items.add(insertItem);
		    				ret++;
		    			}
		    		}
	    		} else {
	    			for (MediaFile2 insertItem : mediaItems) {
	    				items.add(insertItem);
	    				ret++;
	    			}
	    		}
	    		// The full list is rewritten, not just the new entries.
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		Logger.log("PL: writePlaylist: mediaItems: " + items.size());
	    		Logger.stopTimer("PL: addToPlaylist");
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
	    		
	    		return ret;
			} catch (Exception e) {
			}
	   		
	   		return 0;
	   	}
	   	
	   	/**
	   	 * Same as addItems but keyed by library id: an id is skipped when any stored or just-added
	   	 * item has the same getId, and each kept id becomes a MediaFile2 built from the id alone.
	   	 */
	   	public static int addIds(Context context, long playlistId, long[] ids, boolean isUnique, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		if (rec == null) return 0;
	    		int ret = 0; 
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, playlistId);
	    		Logger.log("PL: readPlaylist: mediaItems: " + items.size());
	    		Logger.startTimer();
	    		
	    		if (isUnique) {
	    			boolean isDuplicate = false;
		    		for (long id : ids) {
		    			isDuplicate = false;
		    			for (MediaFile2 existingItem : items) {
		    				if (existingItem.getId() == id) {
		    					isDuplicate = true;
		    					break;
		    				}
		    			}
		    			
		    			if (!isDuplicate) {
		    				items.add(new MediaFile2(id));
		    				ret++;
		    			}
		    		}
	    		} else {
	    			for (long id : ids) {
	    				items.add(new MediaFile2(id));
	    				ret++;
	    			}
	    		}
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		Logger.log("PL: writePlaylist: mediaItems: " + items.size());
	    		Logger.stopTimer("PL: addToPlaylist");
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
	    		
	    		return ret;
			} catch (Exception e) {
			}
	   		
	   		return 0;
	   	}
	   	
	   	/**
	   	 * Writes a restored section to the destination its id selects: -99 and an empty list
	   	 * return at once, and an id that matches none of the three branches is ignored.
	   	 */
	   	public static void restoreFromList(Context context, ArrayList<MediaFile2> mediaItems, long id, boolean reverseNotify) {
	   		if (id == -99) return;
	   		if (mediaItems.size() == 0) return;
	   		
	   		try {
				// Items without a library id are dropped in this branch; the two passes size the
				// array exactly, so 5 items of which 3 have ids give a 3-element array.
				if (SongEntry.isPositive(id)) {
	    			Logger.log("PL: restore: normal db: " + id);
	    			int numIds = 0;
	    			for (MediaFile2 item : mediaItems) {
	    				if (item.hasId()) {
	    					numIds++;
	    				}
	    			}
	    			long[] ids = new long[numIds];
	    			int count = 0;
	    			for (MediaFile2 item : mediaItems) {
	    				if (item.hasId()) {
	    					ids[count++] = item.getId();
	    				}
	    			}
	    			// context is cast to Activity here and in the private branch, so callers must
	    			// pass an Activity for these destinations; otherwise the cast throws and the
	    			// catch drops the section.
	    			MediaUtils.addToPlaylist((Activity)context, id, ids, false, false, false, reverseNotify);
	    		} else if (SongEntry.isVeryNegative(id)) {
	    			Logger.log("PL: restore: private db: " + id);
	    			MediaUtils.addToPlaylist((Activity)context, id, mediaItems, false, false, false, reverseNotify);
	    		} else if (id == -12) {
	    			Logger.log("PL: restore: Favorites");
	    			MediaPlaybackService service = MediaUtils.service;
					// With the playback service running, it adds the favorites itself; otherwise
					// each item not yet a favorite is added through the content provider and two
					// broadcasts announce the change.
					if (service != null) {
						service.addToFavorites(mediaItems, false, false);
					} else {
						for (MediaFile2 item : mediaItems) {
							boolean isFavorite = JMediaContentProvider.isFavorite(context, item);
							if (!isFavorite) {
								JMediaContentProvider.addFavorite(context, item);
							}
			        	}
						Intent intent = new Intent("com.selneria.jetaudio.favoritechanged");
			    		Logger.sendBroadcast(context, intent);
			    		Intent playStateIntent = new Intent("com.selneria.jetaudio.playstatechanged");
			  		    Logger.sendBroadcast(context, playStateIntent);
					}
		        }
	   		} catch (Exception e) {
			}
	   	}
	   	
	   	/**
	   	 * Thin wrapper that RestorePlaylistTask calls for each finished section.
	   	 */
	   	public static void restoreItems(Context context, ArrayList<MediaFile2> mediaItems, long id, boolean reverseNotify) {
	   		restoreFromList(context, mediaItems, id, reverseNotify);
	   	}
	   	
	   	/**
	   	 * Drops every item whose path equals path ignoring case, then saves even if nothing
	   	 * matched.
	   	 */
	   	public static void removeItemsByPath(Context context, long playlistId, String path, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, playlistId);
	    		Iterator<MediaFile2> iterator = items.iterator();
	    		while (iterator.hasNext()) {
	    			if (iterator.next().getPath().compareToIgnoreCase(path) == 0) {
	    				iterator.remove();
	    			}
	    		}
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
			} catch (Exception e) {
			}
	   	}
	   	
	   	public static void removeItems(Context context, long playlistId, int[] indexToRemove, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, playlistId);
	    		
	    		// Sorts the caller's array in place, then removes from the highest index down so
	    		// earlier removals do not shift later ones: indices {3, 1} on [a, b, c, d] remove
	    		// d then b, leaving [a, c]. A repeated index removes two different items, and an
	    		// index out of range throws before the save, so nothing is stored.
	    		Arrays.sort(indexToRemove);
	    		int removedCount = 0;
	    		
	    		for (int i = indexToRemove.length - 1; i >= 0; i--) {
	    			items.remove(indexToRemove[i]);
	    			removedCount++;
	    		}
	    		
	    		// An empty index array saves nothing and sends no notification.
	    		if (removedCount > 0) {
	    			PlaylistStore.savePlaylist(context, rec, items);
	    			if (reverseNotify) {
		    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		    			context.getContentResolver().notifyChange(playlistUri, null);
		    		}
	    		}
			} catch (Exception e) {
			}
	   		
	   	}
	   	
	   	public static void removeItemAt(Context context, long playlistId, int indexToRemove, boolean reverseNotify) {
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, playlistId);
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, playlistId);
	    		// remove(int) removes by position; an invalid index throws and the playlist is
	    		// left unchanged.
	    		items.remove(indexToRemove);
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
			} catch (Exception e) {
			}
	   	}
	   	
	   	/**
	   	 * Saves an empty list under the existing record, then notifies the playlists root URI
	   	 * rather than this playlist's members URI.
	   	 */
	   	public static void clearPlaylist(Context context, long id, boolean reverseNotify) {
	   		try {
	    		ArrayList<MediaFile2> items = new ArrayList<MediaFile2>();
	    		SongEntry rec = getPlaylistRecord(context, id);
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		if (reverseNotify) {
	    			context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
	    		}
			} catch (Exception e) {
			}
	   	}
	   	
	    
	   	/**
	   	 * itemDest is the position in the list after removal: moving 0 to 2 in [a, b, c, d] gives
	   	 * [b, c, a, d].
	   	 */
	   	public static void moveItem(Context context, long id, int itemSource, int itemDest, boolean reverseNotify) {
	   		if (itemSource == itemDest)	
	   			return;
	   		
	   		try {
	    		SongEntry rec = getPlaylistRecord(context, id);
	    		ArrayList<MediaFile2> items = PlaylistStore.readPlaylistItems(context, id);
	    		MediaFile2 m = items.remove(itemSource);
	    		items.add(itemDest, m);
	    		PlaylistStore.savePlaylist(context, rec, items);
	    		if (reverseNotify) {
	    			Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
	    			context.getContentResolver().notifyChange(playlistUri, null);
	    		}
			} catch (Exception e) {
			}
	   	}
	   	
	   	/**
	   	 * Asynchronous export: onPreExecute builds the optional header and opens the track cursor,
	   	 * doInBackground writes the file in batches of 100 while publishing the running count, and
	   	 * onPostExecute closes the dialog, requests a media scan and shows a result toast.
	   	 */
	   	public static class ExportPlaylistTask extends AsyncRunner<Void,Integer,Integer> {
	   		private SaveProgressDialog progressDialog;
	   		private boolean showDialog;
	   		/**
	   		 * Set by the dialog's cancel button and polled after each entry in doInBackground.
	   		 */
	   		private boolean cancelled = false;
	   		private final int batchSize;
	   		private Cursor cursor;
	   		/**
	   		 * Holds the header from onPreExecute so it is written with the first batch;
	   		 * doInBackground appends entries to the same buffer.
	   		 */
	   		private StringBuilder sb;
	   		private int count;
	   		
	   		private final 	boolean append;
	   		private final 	long playlistId;
	   		private final 	String title;
	   		private final 	Activity activity;
	   		private final 	String[] projection;
	   		private final 	File file;
	   		private final 	boolean reverseNotify;
	   		private final 	boolean showProgress;
	   		
	   		public ExportPlaylistTask(boolean append, long playlistId, String title, Activity activity, 
	   									String[] projection, File file, boolean reverseNotify, boolean showProgress) {
	   			this.append = append;
	   			this.playlistId = playlistId;
	   			this.title = title;
	   			this.activity = activity;
	   			this.projection = projection;
	   			this.file = file;
	   			this.reverseNotify = reverseNotify;
	   			this.showProgress = showProgress;
	   			this.batchSize = 100;
	   			this.cursor = null;
	   			this.sb = new StringBuilder();
	   			this.count = 0;
	   		}
	   		
	   		/**
	   		 * Sets the owner's cancel flag and disables the button so it acts once; the export
	   		 * stops after the entry being processed.
	   		 */
	   		private static class ExportCancelListener implements DialogInterface.OnClickListener {
	   			ExportPlaylistTask owner;
	   			ExportCancelListener(ExportPlaylistTask owner) {
	   				this.owner = owner;
	   			}
	   			
	   			public void onClick(DialogInterface dialog, int which) {
	   				owner.cancelled = true;
	   				owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	   			}
	   		}
	   		
	   		@Override
	   		public void onPreExecute() {
	   			super.onPreExecute();
	   			
	   			try {
	   				if (append) {
	   					if (SongEntry.isPositive(playlistId))
	   						sb.append(getNormalTitlePrefix() + title + "\n");
	   					else if (SongEntry.isVeryNegative(playlistId))
	   						sb.append(getPrivateTitlePrefix() + title + "\n");
	   					else 
	   						sb.append(getCustomTitlePrefix() + title + "\n");
	   				}
	   				
	   				// Opened before the background work so the track count is known when the
	   				// dialog is built; doInBackground closes it.
	   				cursor = MediaUtils.queryPlaylistTracks(activity, projection, playlistId, false);
	   				// A dialog is shown only for 100 or more tracks, but one is created whenever
	   				// the query returns, so onPostExecute can dismiss it.
	   				showDialog = cursor != null && cursor.getCount() >= 100;
	   				progressDialog = new SaveProgressDialog(activity);
	   				if (showDialog) {
	   					progressDialog.setMessage("\n[" + file.getName() + "]");
	   					progressDialog.setCancelable(false);
	   					progressDialog.setCanceledOnTouchOutside(false);
	   					progressDialog.setMax(cursor.getCount());
	   					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	   					progressDialog.setTitle(R.string.playlist_export);
	   					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), 
	   							new ExportCancelListener(this));
	   					progressDialog.showDialog();
	   				}
	   			} catch (Exception e) {}
	   		}
	   		
	   		@Override
	   		public Integer doInBackground(Void... params) {
	   			// -1 is the failure result; it stays when the DATA column is missing or writing
	   			// throws, while an empty or missing cursor yields 0.
	   			Integer result = -1;
	   			try {
	   				if (cursor == null || cursor.getCount() == 0) {
	   					result = 0;
	   					return result;
	   				}
	   				
	   				int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
	   				int displayNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
	   				if (columnIndex < 0)
	   					return result;
	   				
	   				try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, append))) {
	   					cursor.moveToFirst();
	   					count = 0;
	   					int position = 0;
	   					while (position < cursor.getCount()) {
	   						String filePath = cursor.getString(columnIndex);
	   						String displayName = null;
	   						if (displayNameColumn >= 0)
	   							displayName = cursor.getString(displayNameColumn);
	   						Logger.log("PL: EXPORT: " + position + ": " + filePath + ", " + displayName);
	   						cursor.moveToNext();
	   						
	   						// write display name if url
	   						if (UrlUtils.isKnownUrl(filePath) && !TextUtils.isEmpty(displayName)) {
	   							sb.append("#EXTNAME:");
	   							sb.append(displayName);
	   							sb.append("\n");
	   						}
	   						
	   						sb.append(filePath);
	   						sb.append("\n");
	   						
	   						// The flush runs before the cancel check, so the entry just read is
	   						// kept: cancelling after 150 entries writes 100 at the flush, 50 in
	   						// the trailing write, and returns 150.
	   						if (++count % 100 == 0) {
	   							bw.write(sb.toString());
	   							sb.setLength(0);
	   						}
	   						
	   						// stop and write what has been collected so far
	   						if (cancelled)
	   							break;
	   						
	   						publishProgress(count);
	   						position++;
	   					}
	   					
	   					if (count > 0 && sb.length() > 0) {
	   						bw.write(sb.toString());
	   						bw.close();
	   					}
	   				} catch (IOException e) {
	   					return result;
	   				}
	   				result = count;
	   			} catch (Exception e) {
	   			} finally {
	   				if (cursor != null) {
	   					cursor.close();
	   				}
	   			}
	   			return result;
	   		}
	   		
	   		@Override
	   		public void onPostExecute(Integer result) {
	   			super.onPostExecute(result);
	   			progressDialog.dismissSafely();
	   			// A media scan follows only when entries were written and notification was
	   			// requested; any result of 0 or more, including an empty playlist, gets the
	   			// success toast with count, title and path.
	   			if (result.intValue() > 0 && reverseNotify) {
	   				MediaScannerConnection.scanFile(activity, new String[] {file.getAbsolutePath()}, null, null);
	   			}
	   			if (showProgress) {
	   				if (result.intValue() >= 0) {
	   					Toast.makeText(activity, 
	   							String.format(activity.getString(R.string.playlist_export_msg_success), result, title, file.getAbsolutePath()), 
	   							Toast.LENGTH_LONG).show();
	   					return;
	   				}
	   				Toast.makeText(activity, 
	   						String.format(activity.getString(R.string.playlist_export_msg_fail), title, file.getAbsolutePath()), 
	   						Toast.LENGTH_LONG).show();
	   			}
	   		}
	   		
	   		@Override
	   		public void onProgressUpdate(Integer... progress) {
	   			super.onProgressUpdate(progress);
	   			progressDialog.setProgress(progress[0]);
	   		}
	   	}
	   	
	   	/**
	   	 * Reads an m3u file in the background into MediaFile2 items: it first counts usable lines
	   	 * for the progress maximum, then parses the file through the reader it was given, and
	   	 * hands the list to the callback in onPostExecute.
	   	 */
	   	public static class ImportPlaylistTask extends AsyncRunner<Void,Integer,Void> {
 			private SaveProgressDialog progressDialog;
	        private boolean cancelled = false;
	        /**
	         * Progress maximum from countImportLines; while it is 0 onProgressUpdate shows the raw
	         * count as text.
	         */
	        private int total = 0;
	        
	        private final 	FileInputStream stream;
 			private final 	BufferedReader reader;
 			private final 	Context context;
 			private final 	boolean showProgress;
 			private final 	ArrayList<MediaFile2> items;
 			private final 	File file;
 			private final 	PlaylistCallback callback;
 			
 			public ImportPlaylistTask(FileInputStream fis, BufferedReader reader, Context context, 
 										boolean showProgress, File file, ArrayList<MediaFile2> items, 
 										PlaylistCallback callback) {
 				this.stream = fis;
 				this.reader = reader;
 				this.context = context;
 				this.showProgress = showProgress;
 				this.file = file;
 				this.items = items;
 				this.callback = callback;
 			}
 			
 			/**
 			 * Forwards counts from the counting pass to publishProgress so the dialog shows
 			 * activity while the total is unknown.
 			 */
 			private static class ImportProgressListener implements ProgressCallback {
 				ImportPlaylistTask owner;
 				ImportProgressListener(ImportPlaylistTask owner) {
 					this.owner = owner;
 				}
 					
 				@Override
 				public void onProgress(int numLines) {
 					owner.publishProgress(numLines);	
 				}
 			}
 			
 			private static class ImportCancelListener implements DialogInterface.OnClickListener {
			   ImportPlaylistTask owner;
			   ImportCancelListener(ImportPlaylistTask owner) {
					this.owner = owner;
			   }
			   
			   public void onClick(DialogInterface dialog, int which) {
				   owner.cancelled = true;
				   owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
			   }
	 		}
 			
 			@Override
 			public void onPreExecute() {
 				super.onPreExecute();
 				
 				// With no stream or reader no dialog is set up, and doInBackground returns at once
 				// when the reader is missing.
 				if (stream == null || reader == null)
 					return;
 				
 				try {
 					progressDialog = new SaveProgressDialog(context);
 					if (showProgress) {
 						
 						progressDialog.setMessage("\n[" + file.getName() + "]");						
 		
 						progressDialog.setCancelable(false);	
 						progressDialog.setCanceledOnTouchOutside(false);
 						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 						// Number and percent text are hidden until the total is known;
 						// doInBackground sets formats once counting ends.
 						progressDialog.setProgressNumberFormat(null);
 						progressDialog.setProgressPercentFormat(null);
 						progressDialog.setTitle(R.string.playlist_import);
 						progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), 
 				        		new ImportCancelListener(this));
 				
 						progressDialog.showDialog();
 					}
 				} catch (Exception e) {}
 			}
 	
 			@Override
 			public Void doInBackground(Void... params) {
 				if (reader == null) return null;
 	    		File targetFile;
 	    		String filePath = null;
 	    		String displayName = null;
 				try {
 					// set indeterminate since we don't know how many lines before we count lines
 					progressDialog.setIndeterminate(true);
 					// count lines
 					total = countImportLines(file, -1, new ImportProgressListener(this));
 					
 					// set progress bar
 					if (total > 0) {
 						// Once counted, the bar switches to determinate with total as maximum and
 						// shows n/total with a whole-number percentage.
 						progressDialog.setMessage("\n[" + file.getName() + "]");						
 						progressDialog.setIndeterminate(false);
 						progressDialog.setMax(total);
 						
 						progressDialog.setProgressNumberFormat("%1d/%2d");
 						NumberFormat percentFormat = NumberFormat.getPercentInstance();
 						percentFormat.setMaximumFractionDigits(0);
 						progressDialog.setProgressPercentFormat(percentFormat);
 					}
 					
 					String line;
 					
 					int count = 0;
 					
 					while ((line = reader.readLine()) != null) {
 						Logger.log("PL: IMPORT: " + count + ": " + line);
 						line = line.trim();
 						
 						if (line.length() == 0) continue;
 						
 						// #EXTNAME supplies the display name for the next entry only; displayName
 						// is reset after each non-comment line, whether or not that line produced
 						// an item.
 						if (line.startsWith("#EXTNAME:")) {
 							displayName = LatencyKeyUtil.substringAfter(line, ":", false, true).trim();
 							continue;
 						}
 						
 						if (line.startsWith("#")) continue; 
 						
 						// Cancel is honoured between entries; returning here leaves onPostExecute
 						// to skip the callback.
 						if (cancelled) return null;
 						
 						// URLs are kept without an existence check and carry the pending display
 						// name.
 						if (UrlUtils.isKnownUrl(line)) {
 							count++;
 							publishProgress(count);
 							items.add(new MediaFile2(line, displayName));
 						} else {
 							filePath = line;
 				            targetFile = new File(filePath);
 				            // A relative entry names a file beside the playlist file.
 				            if (!targetFile.isAbsolute()) {
 				            	targetFile = new File(file.getParentFile(), filePath);
 				            	filePath = targetFile.getPath();
 				            }
 				            // Missing files are skipped. A path known to the media library becomes
 				            // an id-only item; otherwise the path and display name are kept.
 				            if (targetFile.exists()) {
 				            	count++;	
 				            	publishProgress(count);
 				            	long libraryId = MediaUtils.getIdByPath(context, filePath);
 				            	if (libraryId >= 0) {
 				            		items.add(new MediaFile2(libraryId));
 				            	} else {
 				            		items.add(new MediaFile2(filePath, displayName));
 				            	}
 				            }
 						}
 						displayName = null;
 						
 					}
 				} catch (Exception e) {
 					// An error ends parsing early; since cancelled stays false, the callback still
 					// receives the items read so far.
 					return null;
 				} finally {
 					try {
 						reader.close();
 					} catch (IOException e) {
 					}
 				}
 				return null;
 			}
 	
 	        @Override
 	        public void onPostExecute(Void r) {
 	            super.onPostExecute(r);
 	            progressDialog.dismissSafely();
 	            // The callback is skipped after a cancel, so a cancelled import delivers nothing.
 	            if (callback != null && !cancelled)
 	            	callback.onLoaded(items);
 	        }
 	
 	        @Override
 	        public void onProgressUpdate(Integer... progress) {
 	            super.onProgressUpdate(progress);
 	            if (total == 0) {
 	            	String msg = String.format("%d", progress[0]);
 	            	progressDialog.setMessage("\n" + msg);
 	            } else {
 	            	progressDialog.setProgress(progress[0]);
 	            }
 	        }
 		}
	   	
	   	/**
	   	 * Replays a backup file: each title line closes the previous section, writing it with
	   	 * restoreItems, and opens a new destination; entries in between accumulate in items. The
	   	 * last section is written in onPostExecute, followed by a toast with the total item count.
	   	 */
	   	public static class RestorePlaylistTask extends AsyncRunner<Void,Integer,Void> {
 			private SaveProgressDialog progressDialog;
	        private boolean cancelled = false;
	        private int total = 0;
	        /**
	         * Running totals; itemCount adds each section's parsed size whether or not
	         * restoreFromList stored anything, for example for a section whose id stayed -99.
	         */
	        private int restoredCount = 0;
	        private int itemCount = 0;
	        
	        private final 	FileInputStream stream;
 			private final 	BufferedReader reader;
 			private final 	Context context;
 			private final 	boolean showProgress;
 			private final 	ArrayList<MediaFile2> items;
 			private final 	File file;
 			/**
 			 * Restore mode from restoreBackup: non-zero is passed to MediaUtils.createPlaylist for
 			 * normal sections, and 1 clears favorites before a favorites section.
 			 */
 			private final 	int mode;
 			
 			/**
 			 * Destination of the current section; -99 means none, and restoreFromList then drops
 			 * its items.
 			 */
 			private 		long id = -99;
 			private			String title = null;
 			
 			public RestorePlaylistTask(FileInputStream fis, BufferedReader reader, Context context, 
 										boolean showProgress, File file, int mode, ArrayList<MediaFile2> items) {
 				this.stream = fis;
 				this.reader = reader;
 				this.context = context;
 				this.showProgress = showProgress;
 				this.file = file;
 				this.mode = mode;
 				this.items = items;
 			}
 			
 			private static class RestoreProgressListener implements ProgressCallback {
 				RestorePlaylistTask owner;
 				RestoreProgressListener(RestorePlaylistTask owner) {
 					this.owner = owner;
 				}
 					
 				@Override
 				public void onProgress(int numLines) {
 					owner.publishProgress(numLines);	
 				}
 			}
 			
 			private static class RestoreCancelListener implements DialogInterface.OnClickListener {
			   RestorePlaylistTask owner;
			   RestoreCancelListener(RestorePlaylistTask owner) {
					this.owner = owner;
			   }
			   
			   public void onClick(DialogInterface dialog, int which) {
				   owner.cancelled = true;
				   owner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
			   }
	 		}
 			
 			@Override
 			public void onPreExecute() {
 				super.onPreExecute();
 				
 				if (stream == null || reader == null)
 					return;
 				
 				try {
 					progressDialog = new SaveProgressDialog(context);
 					if (showProgress) {
 						progressDialog.setCancelable(false);	
 						progressDialog.setCanceledOnTouchOutside(false);
 						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 						progressDialog.setTitle(R.string.restore_playlist_title);
 						progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), 
 				        		new RestoreCancelListener(this));
 						progressDialog.showDialog();
 					}
 				} catch (Exception e) {}
 			}
 	
 			/**
 			 * Finishes the current section and begins the one named after prefix. Entries read
 			 * before the first title line are discarded here, because title is still null when
 			 * items is cleared.
 			 */
 			private void startSection(String line, String prefix) {
 				// write the previous playlist if a title was found
 				if (!TextUtils.isEmpty(title)) {
 					Logger.log("PL: BACKUP: restore: writing to: " + title);
 					restoreItems(context, items, id, false);
 					restoredCount++;
 					itemCount += items.size();
 				}

 				Logger.log("PL: BACKUP: restore: title found: " + line);
 				// id is reset so a section whose playlist cannot be created is dropped instead of
 				// going into the previous destination.
 				title = line.substring(prefix.length());
 				title = title.trim();
 				id = -99;
 				// reset item list
 				items.clear();
 			}
 			
 			@Override
 			public Void doInBackground(Void... params) {
 				if (reader == null) return null;
 	    		String filePath = null;
 	    		String displayName = null;
 				try {
 					// set indeterminate since we don't know how many lines before we count lines
 					progressDialog.setIndeterminate(true);
 					
 					// count lines
 					total = countImportLines(file, -1, new RestoreProgressListener(this));
 					
 					// set progress bar
 					if (total > 0) {
 						progressDialog.setIndeterminate(false);
 						progressDialog.setMax(total);
 						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 					}
 					
 					String line;
 					int count = 0;
 					
 					while ((line = reader.readLine()) != null) {
 						Logger.log("PL: BACKUP: restore: " + count + ": " + line);
 						line = line.trim();
 						
 						if (line.length() == 0) continue;
 						
 						// Normal sections get a fresh playlist from MediaUtils.createPlaylist,
 						// whose id is the last segment of the returned URI; a null URI keeps id at
 						// -99.
 						if (line.startsWith(getNormalTitlePrefix())) {
 							startSection(line, getNormalTitlePrefix());
 							if (!TextUtils.isEmpty(title)) {
 								Uri uri = MediaUtils.createPlaylist(context, title, mode != 0);
 								if (uri != null) {
 									id = Long.parseLong(uri.getLastPathSegment());
 								}
 							}
 							continue;
 						} else if (line.startsWith(getCustomTitlePrefix())) {
 							// Of custom sections only one titled favorites, in any case, gets a
 							// destination (-12); other custom titles keep -99 and are skipped.
 							startSection(line, getCustomTitlePrefix());
 							if (!TextUtils.isEmpty(title) && title.equalsIgnoreCase("favorites")) {
 								id = -12;
 								if (mode == 1) {
		  	 						MediaUtils.clearPlaylist((Activity)context, -12);
		  	 						JMediaContentProvider.refreshFavorites(context);
		  	 					}
 							}
 							continue;
 						} else if (line.startsWith(getPrivateTitlePrefix())) {
 							// Private sections are recreated through this class's createPlaylist,
 							// which yields -99 on failure.
 							startSection(line, getPrivateTitlePrefix());
 							if (!TextUtils.isEmpty(title)) {
 								id = PlaylistUtils.createPlaylist(context, title, true);
 							}
 							continue;
 						}
 						
 						if (line.startsWith("#EXTNAME:")) {
 							displayName = LatencyKeyUtil.substringAfter(line, ":", false, true).trim();
 							continue;
 						}
 						
 						if (cancelled) return null;
 						
 						// URLs are kept without a check, with any pending display name.
 						if (UrlUtils.isKnownUrl(line)) {
 							count++;
 							publishProgress(count);
 							items.add(new MediaFile2(line, displayName));
 						} else {
 							// Local lines are used as given, without resolving relative paths as
 							// the import task does, and a file is kept only when the media library
 							// has an id for its path; its display name is not stored.
 							filePath = line;
 				            File targetFile = new File(filePath);
 				            if (targetFile.exists()) {
 				            	count++;	
 				            	publishProgress(count);
 				            	long libraryId = MediaUtils.getIdByPath(context, filePath);
 				            	if (libraryId >= 0) {
 				            		items.add(new MediaFile2(libraryId, filePath, null));
 				            	} 
 				            }
 						}
 						displayName = null;
 						
 					}
 				} catch (Exception e) {
 					
 				} finally {
 					try {
 						reader.close();
 					} catch (IOException e) {
 					}
 				}
 				return null;
 			}
 	
 	        @Override
 	        public void onPostExecute(Void r) {
 	            super.onPostExecute(r);
 	            progressDialog.dismissSafely();
 	            // The final section has no following title line, so it is written here, with
 	            // notification on; cancelled is not consulted, so after a cancel the section being
 	            // read is written with the items gathered so far.
 	            if (!TextUtils.isEmpty(title)) {
 					Logger.log("PL: BACKUP: restore: writing to: " + title);
 					restoreItems(context, items, id, true);
 					restoredCount++;
 					itemCount += items.size();
 				}
 	            
 	            // The toast reports itemCount, the sum over all sections.
 	            String msg = LatencyKeyUtil.formatPlaylistTrackCount(context, itemCount);
 	            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
 	        }
 	
 	        @Override
 	        public void onProgressUpdate(Integer... progress) {
 	            super.onProgressUpdate(progress);
 	            // Until total is set the count is shown as text in the message; afterwards it
 	            // drives the bar.
 	            if (total == 0) {
 	            	String msg = String.format("%d", progress[0]);
 	            	progressDialog.setMessage("\n" + msg);
 	            } else {
 	            	progressDialog.setProgress(progress[0]);
 	            }
 	        }
 		}

	}
