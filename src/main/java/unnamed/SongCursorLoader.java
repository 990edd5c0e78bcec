/*
 * Builds song lists for dynamic playlists from the media library content provider. The constructor
 * settles the sort direction, runs the query and registers for change notifications. newItemList
 * picks the filter and order for the playlist type and turns cursor rows into MediaFile2 items.
 * reset drops items whose ids are not in the sorted id array from both the list and the provider.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.media_library.JMediaContentProvider;

import java.util.ArrayList;
import java.util.Arrays;

//
// Cursor for the dynamic playlists, most played, recently played, etc.
//
public class SongCursorLoader extends SongCursor {
	public String sortOrder2 = ""; // sort direction appended to the sort column
	public int sortMode2;          // dynamic playlist type: 0 recently played, 1 most played, 2 rated 5


	public SongCursorLoader(Context ctx, String[] playList, int dynamicSortMode, String sortDirection, String sortField)
	{
		super(ctx, playList, sortField);
		this.sortMode2 = dynamicSortMode;
		// "A" and "D" append ASC or DESC to the playlist's own sort column. Any other value is
		// used as a complete sort order, and sortMode becomes 1 only when "DESC" appears after its
		// first character.
		if (TextUtils.equals(sortDirection, "A"))
		{
			sortOrder2 = " ASC";
			this.sortMode = 0;
		}
		else if (TextUtils.equals(sortDirection, "D"))
		{
			sortOrder2 = " DESC";
			this.sortMode = 1;
		}
		else
		{	// direction is sort order in this case
			sortOrder = sortDirection;
			if (!TextUtils.isEmpty(sortOrder) && sortOrder.indexOf("DESC") > 0) {
				this.sortMode = 1;
			} else {
				this.sortMode = 0;
			}
		}
		query(ctx);
		setNotificationUri(context.getContentResolver(), JMediaContentProvider.CONTENT_URI);
	}
	public static String recentlyPlayedClause(Context context, String key, int defaultVal) {
		// The preference is in weeks, so the default of 2 gives 2 * 604800 = 1209600 seconds. A
		// value of 0 or less gives an empty clause, which means no time filter.
		int seconds = MediaUtils.getIntPref(context, key, defaultVal) * 7 * 24 * 60 * 60; // convert weeks to seconds
		String retClause = "";
		if (seconds > 0)
		{
			long curTimeSeconds = System.currentTimeMillis() / 1000;
			long minTime = curTimeSeconds - seconds;
			// Keeps only rows whose play_time, in epoch seconds, falls within the window ending
			// now.
			retClause = " AND play_time > " + minTime;
		}
		return retClause;
	}

	@Override
	public void reset() {
		// remove items with IDs not in current list
		if (useSortedIds) {
			try {
				if (items.size() > 0) {
					StringBuilder delClause = new StringBuilder();
					delClause.append("media_id IN (");

					int removeCnt = 0;
					// Walking the list backwards lets items.remove(i) run without shifting items
					// that have not been visited yet.
					for (int i = items.size() - 1; i >= 0; --i) {
						MediaFile2 item = items.get(i);
						if (!item.hasId())
							continue;
						long id = item.getId();
						// binarySearch needs ids sorted ascending. A negative result means the
						// item's id is no longer present.
						if (Arrays.binarySearch(ids, id) < 0) {
							items.remove(i);
							++removeCnt;
							delClause.append(id).append(",");
						}
					} // for items
					// The trailing NULL closes the list after the last comma, giving for example
					// "media_id IN (5,9,NULL)". NULL itself matches no row.
					delClause.append("NULL)");
					// The provider delete runs only if at least one item was removed.
					if (removeCnt > 0) {
						context.getContentResolver().delete(JMediaContentProvider.CONTENT_URI,
								delClause.toString(), null);
					}
					if (items.size() == 0)
						clearState();
				}
			}catch (Exception ignored){
				// Any failure while pruning also clears the state instead of propagating.
				clearState();
			}
		}
	}

	@Override
	public ArrayList<MediaFile2> newItemList() {
		ArrayList<MediaFile2> items = new ArrayList<>();
        Cursor c = null;
		try {
			String sortOrder = null;

			switch (sortMode2) {
				// Most played always sorts by count descending and ignores sortOrder2. An unknown
				// sortMode2 leaves both the order and the filter null.
				case 0: sortOrder = "play_time" + sortOrder2;  break;
				case 1: sortOrder = "play_count DESC";    break;
				case 2: sortOrder = "rate_time" + sortOrder2; break;
			}

            String where = null;
			switch (sortMode2) {
				// Recently played defaults to a 2-week window. Most played defaults to 0, meaning
				// no time limit. Rated 5 has no time filter.
				case 0:
					where = "play_time > 0" +
							recentlyPlayedClause(context, "numweeks_recently_played", 2);  break;
				case 1:
					where = "play_count > 0" +
							recentlyPlayedClause(context, "numweeks_most_played", 0); break;
				case 2:
					where = "rating == 5";
					break;
			}
			c = MediaUtils.query
					(context, JMediaContentProvider.CONTENT_URI, JMediaContentProvider.PROJECTION,
							where, null, sortOrder);
			int hasDateCol = 1;
			if (c != null) {
				int idCol   = c.getColumnIndexOrThrow("media_id");
				int pathCol = c.getColumnIndexOrThrow("path");
				int nameCol = c.getColumnIndexOrThrow("name");
				// date_modified is optional, and getColumnIndex returns -1 when it is absent. Rows
				// then build items without a date, and otherwise the stored value is scaled by
				// 1000.
				int dateCol = c.getColumnIndex("date_modified");
				if (dateCol < 0) 
					hasDateCol = 0;
				if (hasDateCol != 0) {
					while (c.moveToNext()) {
						items.add(new MediaFile2(c.getLong(idCol), c.getString(pathCol), c.getString(nameCol), c.getLong(dateCol) * 1000));
					}
				} else {
					while (c.moveToNext()) {
						items.add(new MediaFile2(c.getLong(idCol), c.getString(pathCol), c.getString(nameCol)));
					}
				}
				c.close();
			}
		} catch (Exception ex) {
			// On any exception the items read so far are returned rather than rethrowing.
			return items;
		} finally {
            if (c != null) {
                c.close();
            }
        }
		return items;
	}
}
