/*
 * Downloads queued files from a network share into local folders as an Android background service,
 * and reports progress through a foreground notification, broadcasts and registered
 * ResultReceivers. Callers first put items in the static queue with enqueue, then start the
 * service with a start intent that carries the item count and total byte size. onStart runs on the
 * main thread and adds those numbers to the running totals. onHandleIntent runs on the worker
 * thread, takes the whole queue and copies the files one by one. The worker posts message codes to
 * a main-thread Handler, which draws the notifications and toasts, so all UI work stays on the
 * main thread.
 */
package com.selneria.jetaudio.networkBrowser;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.DownloadItem;
import unnamed.FileUtil;
import unnamed.ArtworkCache;
import unnamed.LatencyKeyUtil;
import unnamed.BuildUtils;
import androidx.documentfile.provider.DocumentFile;
import unnamed.UrlUtils;
import unnamed.ValueFormatter;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class JDownloadService extends IntentService {
	/**
	 * Guards the static queue, the running flag and the receiver map, which the main thread, the
	 * worker thread and outside callers all reach; onStart also holds it while updating the
	 * totals.
	 */
	public static Object lock = new Object();
	public static ArrayList<DownloadItem> pendingDownloads = new ArrayList<DownloadItem>();
	public static boolean running = false;
	/**
	 * Keyed by toString of the receiver, so adding the same instance twice keeps one entry and
	 * removeReceiver finds it again.
	 */
	public static HashMap<String, ResultReceiver> resultReceivers = new HashMap<String, ResultReceiver>();
	
	/**
	 * Per-run counters are written by the worker and read on the main thread when a notification
	 * is built; resetState clears them on create and destroy.
	 */
	public int totalCount = 0;
	public int curPos = 0;
	/**
	 * Sum of the total_size extras of all start intents; it drops to 0 as soon as any start intent
	 * gives no positive size, and from then on progress is shown by file count instead of bytes.
	 */
	public long totalSize = 0;
	public String curFilename = "";
	public String curName = "";
	public String curDir = "";
	public long curProgress = 0;
	public int curPosProgress = 0;
	public long lastNotifyTime = 0;
	/**
	 * Set on the main thread by an exit intent in onStart and polled by the download loop, so a
	 * copy that is running stops at its next buffer or item.
	 */
	public boolean cancelled = false;
	public int resultCode = 0;
	public int notifyCount = 0;
	
	/**
	 * Message codes: 1 refreshes progress, 2 ends a run with a result toast, and 3 handles an exit
	 * request without a toast.
	 */
	public class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				stopForegroundService(true);
				showResultNotification(resultCode, false);
				break;
				
			case 2:
				// Invalidates the cache before the final progress notification and the result,
				// since new files may now be on disk.
				ArtworkCache.invalidate(5);
				updateProgress(false);
				showResultNotification(resultCode, true);
				break;

			case 1:
				updateProgress(true);
				break;
			}
		}
	}
	
	/**
	 * Built in onCreate, which runs on the main thread, so the no-argument Handler binds to the
	 * main looper and every message is handled there.
	 */
	public ServiceHandler handler;

	/**
	 * Only fills the queue; the items are picked up by the next start intent handled in
	 * onHandleIntent.
	 */
	public static void enqueue(ArrayList<DownloadItem> pendingDownloads_) {
		synchronized(lock) {
			pendingDownloads.addAll(pendingDownloads_);
		}
	}
	
	public static void addReceiver(ResultReceiver r) {
		synchronized(lock) {
			if (r != null) {
				resultReceivers.put(r.toString(), r);
			}
		}
	}
	
	public static void removeReceiver(ResultReceiver r) {
		synchronized(lock) {
			if (r != null) {
				resultReceivers.remove(r.toString());
			}
		}
	}
	
	public JDownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.log("DOWNLOAD: onCreate");

		// resetState sets running to false, so it must run before running is set to true below.
		resetState();

		handler = new ServiceHandler();
		
		synchronized(lock) {
			running = true;
		}

		// Posts a foreground notification right away, before any work has begun.
		updateProgress(false);
	}

	public void resetState() {
		totalCount = 0;
		curPos = 0;
		totalSize = 0;
		curFilename = "";
		curName = "";
		curDir = "";
		curProgress = 0;
		curPosProgress = 0;
		lastNotifyTime = 0;
		cancelled = false;
		resultCode = 0;
		notifyCount = 0;

		synchronized(lock) {
			running = false;
		}
	}
	
	public final void sendHandlerMessage(int what) {
		// Drops any pending message with the same code first, so a burst of progress posts leaves
		// at most one waiting and the main thread cannot fall behind.
		handler.removeMessages(what);
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		Logger.log("DOWNLOAD: onDestroy");

		stopForegroundService(true);
		
		// Also clears running, so isRunning reports false once the service is gone.
		resetState();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			Logger.log("DOWNLOAD: onStart: start_id: " + startId + ", intent: " + action);

			if ("com.selneria.jetaudio.downloadservicecommand.exit".equals(action)) {
				cancelled = true;
				stopForegroundService(true);
			}
			else {
				synchronized (lock) {
					// Counts and sizes add up, because a new start intent can arrive while an
					// earlier batch is still being copied; for example, two intents with 3 and 2
					// files give totalCount 5.
					totalCount += intent.getIntExtra("num_downloads", 0);
					long total = intent.getLongExtra("total_size", 0);
					if (total > 0) {
						totalSize += total;
					}
					else {
						totalSize = 0;
					}

					Logger.log("DOWNLOAD: starting: num_downloads: " + totalCount + ", total: " + totalSize);
				}
			}
		}

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try {
			if (intent != null) {
				Logger.log("DOWNLOAD: onHandleIntent: ============================================================");
				Logger.log("DOWNLOAD: onHandleIntent: " + intent.toString());
				
				String action = intent.getAction();
				if ("com.selneria.jetaudio.downloadservicecommand.exit".equals(action)) {
					// cancelled is set by onStart; the download loop leaves it in place, so this
					// turns it into the -1 result code and clears it for the next run.
					if (cancelled) {
						resultCode = -1;
						cancelled = false;
					}
					sendHandlerMessage(3);
				}
				else if ("com.selneria.jetaudio.downloadservicecommand.start".equals(action)) {
					ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

					// Drains the whole queue at once, so items enqueued before this point belong
					// to this batch even if their start intent comes later.
					synchronized(lock) {
						if (pendingDownloads.size() > 0) {
							items.addAll(pendingDownloads);
							pendingDownloads.clear();
						}
					}

					Logger.log(String.format("DOWNLOAD: onHandleIntent: %d files.", items.size()));

					if (items.size() > 0) {
						resultCode = downloadAll(items);

						synchronized(lock) {
							// Shows the final result when the batch failed or was cancelled, when
							// every counted file is done, or when nothing new was queued;
							// otherwise the notification stays up for a later start intent that
							// covers the remaining items.
							if (resultCode < 0 || curPos >= totalCount || pendingDownloads.size() == 0) {
								Logger.log("DOWNLOAD: onHandleIntent: stopForeground: " + resultCode + ", " + curPos + " / " + totalCount);
								sendHandlerMessage(2);
							}
							else {
								Logger.log("DOWNLOAD: onHandleIntent: not finished: " + curPos + " / " + totalCount);
							}
						}						
					}
				}
			}
		}
		catch (Exception e) {
			Logger.log("DOWNLOAD: onHandleIntent error: " + e.toString());
		}
	}

	public final int downloadAll(ArrayList<DownloadItem> downloadItems) {
		try {
			// Byte progress carries on from earlier batches in the same service life, so this
			// batch starts from the bytes already counted.
			long oldProgress = curProgress;

			long progress = 0;
			int code = 0;
			ArrayList<String> mediaFiles = new ArrayList<String>();

			for (DownloadItem item: downloadItems) {
				curDir = item.getTargetDir();
				curFilename = item.getFileName();
				// Resets the byte counter to the declared sizes of the items done so far, which
				// drops any drift from bytes counted while the previous file was copied.
				curProgress = oldProgress + progress;
				curPosProgress = 0;

				reportProgress();

				try {
					long availSize1 = 0;
					availSize1 = FileUtil.getFreeSpace(item.getTargetDir());

					// A free-space value of 0 is taken as unknown and the item goes ahead; for
					// example, 100 MB free against a 150 MB item stops the batch with -11.
					if (availSize1 > 0 && availSize1 < item.getSize()) {
						code = -11; // insufficient storage
						break;
					}
				}
				catch (Exception e) {
					Logger.log(e.toString());
				}

				code = downloadFile(item, item.getTargetDir(), item.getPathMap(), mediaFiles);

				// A result of 1 (skipped because the file already exists) counts as success, so
				// curPos still advances.
				if (code < 0) {
					break;
				}
				else {
					// Uses getSize after the copy, which downloadFile may have corrected to the
					// real source length.
					progress += item.getSize();

					if (cancelled) {
						code = -1;
						break;
					}

					curPos++;
				}
			}

			// rescan media files
			if (mediaFiles.size() > 0) {
				// Only files that downloadFile adds with a result of 0 are scanned; skipped files
				// are not.
				String files[] = new String[mediaFiles.size()];
				files = mediaFiles.toArray(files);

				MediaScannerConnection.scanFile(getBaseContext(), files, null, null);
			}

			Logger.log("DOWNLOAD: startDownload result: " + code);
			return code;
		}
		catch (Exception e) {
			Logger.log("DOWNLOAD: startDownload error: " + e.toString());
		}

		return -10; // unknown
	}

	public final int downloadFile(DownloadItem downloadItem, String cacheBase, String pathmap, ArrayList<String> mediaFiles) {
		Context context = this.getBaseContext();

		int code = 0;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		DocumentFile sd = null;
		File targetSize = null;
		JSmbFile smbHolder = null;

		try {
			String targetPath = downloadItem.getSourcePath();

			if (TextUtils.isEmpty(downloadItem.getAlternatePath()) == false) {
				targetPath = downloadItem.getAlternatePath();
			}

			// The part of the path after pathmap is placed under cacheBase; for example, path
			// /share/music/a.mp3 with pathmap /share/ gives cacheBase/music/a.mp3. A path that
			// does not contain pathmap is refused with -10.
			int mapPathPos = targetPath.indexOf(pathmap);

			if (mapPathPos < 0) {
				return -10; // unknown
			}

			String cachePath = UrlUtils.joinPath(cacheBase, targetPath.substring(mapPathPos + pathmap.length()));

			File target = new File(cachePath);
			targetSize = target;

			File dir = target.getParentFile();
			// curDir and curName feed the messages for the -20, -21 and -22 error codes.
			curDir = dir.getAbsolutePath();
			curName = target.getName();

			Logger.log("DOWNLOAD: " + downloadItem.getFileName() + " -> " + cachePath);

			if (dir.exists() == false) {
				if (dir.mkdirs() == false) {
					Logger.log("DOWNLOAD: cannot create directory");

					// When mkdirs fails, the code falls back to a Storage Access Framework
					// document, which can create the folder where plain file access is not
					// allowed. -30 means the user has not granted access to that folder.
					if (BuildUtils.isLollipopOrLater()) {
						DocumentFile dirDoc = FileUtil.getDocumentFileOrCreate(context, dir, true, true);
						if (dirDoc == null || dirDoc.canWrite() == false) {
							code = -30;
							Logger.log("DOWNLOAD: need saf grant for directory");
						}
					}
					else {
						code = -20;
					}
				}
			}

			if (code == 0) {
				// check file size
				if (target.exists() && target.length() == downloadItem.getSize()) {
					Logger.log("DOWNLOAD: same file already exist: Skip");
					code = 1;
					return code;
				}

				smbHolder = new JSmbFile();
				if (smbHolder.open(downloadItem.getSourcePath()) == false) {
					Logger.log("DOWNLOAD: open src error: " + downloadItem.getFileName());

					code = -23;
					return code;
				}

				if (cancelled) {
					code = -1;
					return code;
				}

				// check file size (again after holder opened)
				long srcSize = smbHolder.length();
				// A source length of 0 or less is treated as unknown and keeps the declared size.
				if (srcSize > 0) {
					if (srcSize != downloadItem.getSize()) {
						// update the download size to the actual source size
						downloadItem.size = srcSize; 

						if (target.exists() && target.length() == srcSize) {
							Logger.log("DOWNLOAD: same file already exist: Skip");

							code = 1;
							return code; // already exist
						}
					}
				}

				try {
					fos = new FileOutputStream(target);
					bos = new BufferedOutputStream(fos);
				}
				catch (Exception e) {
					// fall back to a SAF document when the file cannot be created directly
					if (BuildUtils.isLollipopOrLater()) {
						// Reached when the plain file cannot be opened for writing, for example on
						// removable storage; a document that already has the expected length
						// counts as done and returns 1.
						sd = FileUtil.getDocumentFileOrCreate(context, target, false, true);
						if (sd != null) {
							if (sd.length() == downloadItem.getSize()) {
								// already exist.
								code = 1;
								Logger.log("DOWNLOAD: same file already exist: Skip");
							}
							else {	
								os = context.getContentResolver().openOutputStream(sd.getUri());
								if (os != null) {
									if (os instanceof FileOutputStream) {
										FileOutputStream fos2 = (FileOutputStream) os;
										// Empties the existing document, so a new copy shorter
										// than the old file leaves no stale bytes at the end.
										fos2.getChannel().truncate(0);
									}

									bos = new BufferedOutputStream(os);
								}
								else {
									code = -22;
								}
							}
						}
						else {
							code = -30;
							Logger.log("DOWNLOAD: need saf grant for file");
						}
					}
					else {
						code = -21;
					}
				}

				if (code != 0) {
					Logger.log("DOWNLOAD: create file error");
					return code;
				}

				// Read file data
				if (cancelled) {
					code = -1;
					return code;
				}

				// download
				byte[] buffer = new byte[20480 * 3];
				int read = 0;
				long total = 0;

				// The read returns 0 when the file ends and a negative value on an error.
				while ((read = smbHolder.read(buffer, buffer.length)) != 0) {
					if (read < 0) {
						code = -23;
						Logger.log("DOWNLOAD: read error: " + downloadItem.getFileName());
						break;
					}

					if (bos != null) {
						try {
							bos.write(buffer, 0, read);
						}
						catch (Exception e) {
							code = -22;
							break;
						}
					}

					total += read;
					curProgress += read;

					if (downloadItem.getSize() > 0) {
						// Percent of the current file; for example, 30,720 of 61,440 bytes gives
						// 50.
						curPosProgress = (int) ((total * 100.0f) / downloadItem.getSize());
					}

					reportProgress(); 

					if (cancelled) {
						code = -1;
						break;
					}
				}

				if (code == 0) {
					Logger.log("DOWNLOAD: read finished: " + downloadItem.getFileName());
				}
			}

			return code;
		}
		catch (Exception e) {
			Logger.log("DOWNLOAD: download file error: " + e.toString());
			code = -10; // unknown error
		}
		finally {
			// Cleanup runs on every return above, including the early skip and error returns.
			if (smbHolder != null) {
				try {
					smbHolder.close();
				}
				catch (Exception e) {;}
			}

			if (bos != null) {
				try {
					bos.close();
				}
				catch (Exception e) {;}
			}

			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {;}
			}

			if (os != null) {
				try {
					os.close();
				}
				catch (Exception e) {;}
			}

			if (targetSize != null) {
				if (code == 0) {
					try {
						if (targetSize.exists()) {
							long f = targetSize.length();

							// A size is only called a mismatch when both lengths are known and
							// differ; the -23 set here decides below that the file is deleted and
							// is not scanned.
							if (f <= 0 || downloadItem.getSize() <= 0 || f == downloadItem.getSize()) {
								// file size ok or not available
							}
							else {
								Logger.log("DOWNLOAD: target file size mismatch");
								code = -23;
							}
						}
					}
					catch (Exception e) {;}
				}

				if (code == 0) {
					try {
						if (targetSize.exists()) {

							Logger.log("WEB: Download: " + new Date(downloadItem.getLastModified()) );
							if (downloadItem.getLastModified() > 0) {
								// The item's time is multiplied by 1000 because setLastModified
								// expects milliseconds.
								targetSize.setLastModified(downloadItem.getLastModified() * 1000);
							}
						}
					}
					catch (Exception e) {;}
				}

				// Removes the partial file after an error or a cancel; when the SAF path was used,
				// the document is deleted instead of the plain File.
				if (code < 0) {
					try {
						if (sd != null)
							sd.delete();
						else
							targetSize.delete();
						Logger.log("DOWNLOAD: error or cancelled: delete last file: " + targetSize.getAbsolutePath());
					}
					catch (Exception e) {;}
				}

				if (code == 0) {
					try {
						mediaFiles.add(targetSize.getAbsolutePath());
					}
					catch (Exception e) {;}
				}
			}
		}

		return code;
	}

	public final void reportProgress() {
		// Posts at most one progress message every 300 ms of uptime, whatever the chunk rate.
		if (SystemClock.uptimeMillis() - lastNotifyTime > 300) {
			lastNotifyTime = SystemClock.uptimeMillis();

			sendHandlerMessage(1);
		}
	}

	public final void ensureNotificationChannel() {
	    // Notification channels exist only from Android O on; creating a channel that already
	    // exists again is allowed by the platform. The channel has no sound, so the frequent
	    // progress updates stay silent.
	    if (BuildUtils.isAtLeastO()) {
	        NotificationChannel notificationChannel = new NotificationChannel(
	                "jetaudio_download_notification_channel",
	                "Download Notification",
	                NotificationManager.IMPORTANCE_DEFAULT);

	        notificationChannel.setDescription("jetAudio Download Notification");
	        notificationChannel.setShowBadge(false);
	        notificationChannel.setSound(null, null);
	        NotificationManager notificationManager = getSystemService(NotificationManager.class);
	        notificationManager.createNotificationChannel(notificationChannel);
	    }
	}

	public final void updateProgress(boolean update) {
		try {
			ensureNotificationChannel();
			
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			// Clears the result notification (id 3) of an earlier run once a new run reports
			// progress.
			notificationManager.cancel(3);

			// progress updates refresh the notification only every third time
			if (!update || notifyCount % 3 == 0) {
				Notification n = buildNotification();
				if (n != null) {
					// Id 2 is the ongoing foreground notification; stopForegroundService removes
					// it.
					startForeground(2, n);
				}

				if (totalCount > 0) {
					Intent intent = new Intent("com.selneria.jetaudio.downloadstatechanged");
					intent.putExtra("command", 1);
					intent.putExtra("cur_filename", curFilename);
					intent.putExtra("cur_pos", curPos);
					intent.putExtra("max_pos", totalCount);
					intent.putExtra("cur_pos_progress", curPosProgress);
					intent.putExtra("cur_progress", curProgress);
					intent.putExtra("max_progress", totalSize);

					Logger.sendBroadcast(this, intent);
				}
			}

			if (update)
				notifyCount++;

			synchronized(lock) {
				// Registered receivers get every progress call, not just every third one like the
				// notification and broadcast.
				if (resultReceivers != null && resultReceivers.size() > 0 && totalCount > 0) {
					Bundle result = new Bundle();
					result.putString("cur_filename", curFilename);
					result.putInt("cur_pos", curPos);
					result.putInt("max_pos", totalCount);
					result.putInt("cur_pos_progress", curPosProgress);
					result.putLong("cur_progress", curProgress);
					result.putLong("max_progress", totalSize);

					for (ResultReceiver resultReceiver: resultReceivers.values()) {
						resultReceiver.send(1, result);
					}
				}
			}
		}
		catch (Exception e) {;}
	}

	public final Notification buildNotification() {
		try {
			float percent;
			Notification notification;
			Context context;

			context = this.getBaseContext();

			NotificationCompat.Builder builder;
			builder = new NotificationCompat.Builder(context, "jetaudio_download_notification_channel");

			int smallIcon = R.drawable.stat_notify_download;

			Intent intent = new Intent(context, MusicBrowserActivity.class);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");

			builder.setSmallIcon(smallIcon)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(true);
			builder.setContentIntent(PendingIntent.getActivity(context, 0,
					intent,
					FeatureFlags.getPendingIntentFlags()));

			// set progress text
			addProgressText(context, builder);
			setNotificationText(context, builder);

			// set progress
			if (totalSize > 0) {
				if (BuildUtils.isNougatOrLater()) {
					percent = curProgress * 100.0f / totalSize;
					builder.setContentText(String.format("%.1f%%", percent));
				}

				builder.setProgress((int) (totalSize / 1024), (int) (curProgress / 1024), false);
			}
			else if (totalCount > 0) {
				if (BuildUtils.isNougatOrLater()) {
					// Blends finished files with the current file's percent; for example, curPos
					// 2, curPosProgress 50 and totalCount 4 gives 250 × 100 / 400 = 62.5%.
					percent = (curPos * 100 + curPosProgress) * 100.0f / (totalCount * 100);
					builder.setContentText(String.format("%.1f%%", percent));
				}

				builder.setProgress(totalCount, curPos, false);
			}

			// set exit intent
			ComponentName unitTestService = new ComponentName(context, JDownloadService.class);
			Intent downloadServiceCommand = new Intent("com.selneria.jetaudio.downloadservicecommand.exit");
			downloadServiceCommand.setComponent(unitTestService);
			builder.setDeleteIntent(createServicePendingIntent(context, downloadServiceCommand));

			// set cancel button
			unitTestService = new ComponentName(context, JDownloadService.class);
			downloadServiceCommand = new Intent("com.selneria.jetaudio.downloadservicecommand.exit");
			downloadServiceCommand.setComponent(unitTestService);
			PendingIntent cancelIntent = createServicePendingIntent(context, downloadServiceCommand);
			builder.addAction(R.drawable.ic_menu_cancel, context.getString(R.string.cancel), cancelIntent);

			notification = builder.build();

			return notification;
		}
		catch (Exception e) {
			;
		}

		return null;
	}

	public final void addProgressText(Context context, NotificationCompat.Builder builder) {
		if (totalCount > 0) {
			String text;

			if (totalSize > 0) {
				text = String.format("%,d/%,d (%s/%s)",
						Math.min(curPos + 1, totalCount), // current position
						totalCount, // max position
						ValueFormatter.formatLargeSize(curProgress), // current progress size
						ValueFormatter.formatLargeSize(totalSize)); // max progress size
			}
			else {
				text = String.format("%,d/%,d (%s)",
						Math.min(curPos + 1, totalCount), // current position
						totalCount, // max position
						ValueFormatter.formatLargeSize(curProgress)); // current progress size
			}

			// On Nougat and later, the counts go to the sub-text, because buildNotification puts
			// the percent in the content text there.
			if (BuildUtils.isNougatOrLater()) {
				builder.setSubText(text);
			}
			else {
				builder.setContentText(text);
			}
		}
	}

	public final void setNotificationText(Context context, NotificationCompat.Builder builder) {
		String info = curFilename;
		if (TextUtils.isEmpty(info)) {
			info = context.getString(R.string.downloading);
		}

		builder.setContentTitle(info);
	}

	// success or error
	public final void showResultNotification(int result, boolean notify) {
		String title = "";
		String msgText = "";
		Context context = getBaseContext();
		int smallIcon = R.drawable.stat_notify_download_error;
		Intent intent;

		Logger.log("DOWNLOAD: showNotification result: " + result);

		// The error title is the default, so codes without their own case, such as -30, keep it
		// and have an empty message.
		title = context.getString(R.string.download_err_msg);

		switch (result) {
		case -1: 
			title = context.getString(R.string.download_cancelled);
			break;

		case 0:
		case 1:
			title = context.getString(R.string.download_finished_title);
			String suffix = LatencyKeyUtil.formatFileCount(this, curPos);
			msgText = msgText + String.format(context.getString(R.string.download_finished_msg), suffix);
			smallIcon = R.drawable.stat_notify_download_ok;
			break;

		case -10:
			msgText = msgText + curFilename;
			break;

		case -11:
			msgText = msgText + context.getString(R.string.download_err_msg_insufficient_storage);
			break;

		case -20:
			msgText = msgText + context.getString(R.string.download_err_msg_create_dir) + ": " + curDir;
			break;

		case -21:
			msgText = msgText + context.getString(R.string.download_err_msg_create_file) + ": " + curName;
			break;

		case -22:
			msgText = msgText + context.getString(R.string.download_err_msg_write) + ": " + curName;
			break;

		case -23:
			msgText = msgText + curFilename;
			break;
		}

		// A cancel posts no result notification and no toast, but receivers and the broadcast
		// below still get the -1 code.
		if (result != -1) {
			intent = new Intent(context, MusicBrowserActivity.class);

			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "jetaudio_download_notification_channel")
					.setSmallIcon(smallIcon)
					.setContentTitle(title)
					.setContentText(msgText)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setContentIntent(PendingIntent.getActivity(context, 0,
							intent,
							FeatureFlags.getPendingIntentFlags()))
					.setAutoCancel(true);

			// Error codes at or below -10 show which item failed, as position/total followed by
			// the error title.
			if (result <= -10) {
				setNotificationText(context, builder);
				addProgressText(context, builder);
				builder.setContentText(String.format("%,d/%,d - %s",
						Math.min(curPos + 1, totalCount), // current position
						totalCount, // max position
						title));
			}
			else if (result >= 0) {
				addProgressText(context, builder);
				builder.setContentText(msgText);
			}			    

			NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
			// Id 3 keeps the result apart from the foreground notification (id 2), so stopping the
			// foreground does not remove it.
			mNotificationManager.notify(3, builder.build());
		}

		// Toast alert
		if (notify && result != -1) {
			if (TextUtils.isEmpty(msgText)) {
				makeToast(title, Toast.LENGTH_LONG).show();
			}
			else {
				makeToast(title + "\n" + msgText, Toast.LENGTH_LONG).show();
			}
		}

		synchronized(lock) {
			if (resultReceivers != null && resultReceivers.size() > 0) {
				Bundle resultExtras = new Bundle();
				resultExtras.putInt("result_code", result);
				resultExtras.putString("result_title", title);
				resultExtras.putString("result_msg", msgText);

				for (ResultReceiver resultReceiver: resultReceivers.values()) {
					resultReceiver.send(2, resultExtras);
				}	
			}
		}

		// broadcast message
		Intent outIntent = new Intent("com.selneria.jetaudio.downloadstatechanged");
		outIntent.putExtra("command", 2);
		outIntent.putExtra("result_code", result);
		outIntent.putExtra("result_title", title);
		outIntent.putExtra("result_msg", msgText);

		Logger.sendBroadcast(this, outIntent);
	}

	public final void stopForegroundService(boolean removeNotification) {
		Logger.log("DOWNLOAD: stopForeground: " + removeNotification);
		
		// stopForeground with true also removes the ongoing notification.
		stopForeground(removeNotification);
	}

	public final Toast makeToast(String text, int duration) {
		return Toast.makeText(getBaseContext(), text, duration);
	}

	public static boolean isRunning() {
		boolean ret = false;

		synchronized(lock) {
			ret = running;
		}

		return ret;
	}

	public static PendingIntent createServicePendingIntent(Context context, Intent intent) {
		// Both exit intents use request code 0 and the same action and component, so they resolve
		// to the same PendingIntent.
		return PendingIntent.getService(context, 0, intent, FeatureFlags.getPendingIntentFlags());
	}
}
