/*
 * Backs up the listed playlists when an alarm broadcast arrives, doing the work off the main
 * thread through AsyncRunner. onReceive calls startBackup, which checks the shared static running
 * flag and refuses to start a second backup while one is in progress. The flag is set just after
 * the task is launched and cleared in onPostExecute. Inside the task, onPreExecute deletes earlier
 * backups, creates the no-media file and opens the playlist cursor. doInBackground walks that
 * cursor and totals the backed-up tracks, and onPostExecute reports the counts.
 */
package com.selneria.jetaudio.utils.TimerAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selneria.jetaudio.PlaylistBrowserActivity;

import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.PlaylistUtils;
import unnamed.SongEntry;

public class JBackupAlarmReceiver extends BroadcastReceiver {
    /**
     * The flag is static, so every receiver instance in the process shares it; only startBackup
     * and onPostExecute change it.
     */
    public static boolean running;

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public final void startBackup(Context context) {
        if (running) {
            Logger.log("PL: BACKUP: RUNNING -> return\n");
            return;
        }
        try {
            new AsyncRunner<Void, Integer, Integer>() {
                // trackCount and playlistCount are written in doInBackground and read in
                // onPostExecute for the debug toast.
                int trackCount = 0;
                int playlistCount = 0;
                // Opened in onPreExecute and closed by the finally block in doInBackground; it
                // stays null if the query throws, because that exception is swallowed.
                Cursor cursor = null;

                @Override
                public Integer doInBackground(Void... params) {
                    try {
                        // A null or empty cursor ends the task with 0 tracks and 0 playlists
                        // reported.
                        if ((cursor == null) || (cursor.getCount() == 0)) {
                            return 0;
                        }
                        final int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
                        final int nameidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            long plid = cursor.getLong(idx);
                            String name = cursor.getString(nameidx);
                            // Ids -1, -10, -11 and -3 are skipped. Id -12 is saved under the fixed
                            // name "favorites". Any other id is saved under its own name only when
                            // SongEntry.isPositive or isVeryNegative accepts it. playlistCount
                            // counts every row, skipped ones included.
                            if (plid != -1 && plid != -10 && plid != -11) {
                                if (plid == -12)
                                    trackCount += PlaylistUtils.backupPlaylist(context, plid, "favorites");
                                else if (plid != -3) {
                                    if (SongEntry.isPositive(plid))
                                        trackCount += PlaylistUtils.backupPlaylist(context, plid, name);
                                    else if (SongEntry.isVeryNegative(plid))
                                        trackCount += PlaylistUtils.backupPlaylist(context, plid, name);
                                }
                            }
                            cursor.moveToNext();
                            playlistCount++;
                        }
                    } catch (Exception e) {
                        // Any failure returns -1, but onPostExecute ignores the result and reports
                        // the counts reached before the failure.
                        return -1;
                    } finally {
                        // This runs on every exit from the try, including the early return for an
                        // empty cursor, so the cursor is closed once the walk ends.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return trackCount;
                }

                @Override
                public void onPostExecute(Integer result) {
                    super.onPostExecute(result);

                    if (FeatureFlags.isDebugMode()) {
                        Toast.makeText(context, "Playlist Backup Finished: " + playlistCount + " playlists, " + trackCount + " tracks",
                                Toast.LENGTH_LONG).show();
                    }

                    // Clearing the flag here lets the next alarm start a new backup.
                    setRunning(false);
                    Logger.log("PL: BACKUP: FINISHED");
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    try {
                        Logger.log("PL: BACKUP: erase previous backup");

                        // erase previous backup
                        PlaylistUtils.deleteBackups(context);
                        PlaylistUtils.createNoMediaFile(context);

                        cursor = PlaylistBrowserActivity.queryPlaylistsSimple(context, false, true, false, true, false);
                    } catch (Exception e) {
                    }
                }
            }.execute();

            // The flag is set only after execute() returns; if execute throws, the catch below
            // leaves running false, so a later alarm can try again.
            setRunning(true);
            Logger.log("PL: BACKUP: STARTED");
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        Logger.log("PL: BACKUP: Alarm received\n");

        if (FeatureFlags.isDebugMode()) {
            Toast.makeText(c, "Playlist Backup Started", Toast.LENGTH_LONG).show();
        }
        startBackup(c);
    }
}
