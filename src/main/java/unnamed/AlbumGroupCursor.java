/*
 * Presents a list of album groups as a read-only Cursor whose columns are the album browser's
 * projection. Moving the cursor only records the row in onMove. Each typed getter then reads the
 * group at that row and returns the field whose column index matches, with 0 or "" for other
 * columns. Column indices are looked up by name at construction and again on requery. Failures are
 * caught and turned into 0, "" or null instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;

import com.selneria.jetaudio.AlbumBrowserActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumGroupCursor extends AbstractCursor
{
    public Context context;
    public ArrayList<ArtistListLoader.AlbumGroup> items = null;
    /**
     * Set only by onMove; all getters read the row at this index.
     */
    public int position;
    /**
     * Indices into getColumnNames(); getColumnIndex gives -1 for a name not in the projection, and
     * such a column never matches a real index.
     */
    public int idColumn;
    public int artistColumn;
    public int albumColumn;
    public int numSongsColumn;
    public int minYearColumn;

    /**
     * Builds a comma-separated list of album ids with a trailing comma. The check comes after the
     * append, so max+1 ids are written: with max 2 and five groups, the result holds the first
     * three ids.
     */
    public String getInfo(int max) {
        try {
            int i = 0;
            StringBuilder sb = new StringBuilder();
            Iterator<ArtistListLoader.AlbumGroup> it = items.iterator();
            while (it.hasNext()) {
                sb.append(it.next().albumId);
                sb.append(",");
                i++;
                if (i > max) {
                    break;
                }
            }
            return sb.toString();
        } catch (Exception unused) {
            return "";
        }
    }

    public AlbumGroupCursor(Context context, ArrayList<ArtistListLoader.AlbumGroup> items) {
        this.context = context;
        this.items = items;
        // A null list becomes empty, so getCount is 0 rather than failing.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        initColumnIndices();
    }

    /**
     * An index out of range returns null. getSongsAt and getSongIdsAt pass that null on, and
     * getSongs and getSongIds then catch the failure, log it and return null.
     */
    public ArtistListLoader.AlbumGroup getItem(int i) {
        try {
            return this.items.get(i);
        } catch (Exception unused) {
            return null;
        }
    }

    public ArrayList<MediaFile2> getSongsAt(int i) {
        try {
            return getSongs(getItem(i));
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public String[] getColumnNames() {
        return AlbumBrowserActivity.projection;
    }

    @Override
    public int getCount() {
        try {
            return this.items.size();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * No column is a floating-point value, so this, getFloat and getShort always return zero.
     */
    @Override
    public double getDouble(int i) {
        return 0.0d;
    }

    @Override
    public float getFloat(int i) {
        return 0.0f;
    }

    /**
     * getInt returns 0 for the id column; only getLong and getString return the album id.
     */
    @Override
    public int getInt(int i) {
        try {
            ArtistListLoader.AlbumGroup item = this.items.get(this.position);
            if (i == this.minYearColumn) {
                return item.year;
            }
            if (i == this.numSongsColumn) {
                return item.tracks.size();
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override
    public long getLong(int i) {
        try {
            ArtistListLoader.AlbumGroup item = this.items.get(this.position);
            if (i == this.idColumn) {
                return item.albumId;
            }
            if (i == this.minYearColumn) {
                return item.year;
            }
            if (i == this.numSongsColumn) {
                return item.tracks.size();
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override
    public short getShort(int i) {
        return 0;
    }

    /**
     * Numeric fields come back as decimal strings, for example a year of 1999 as "1999"; the name
     * fields are returned as stored.
     */
    @Override
    public String getString(int i) {
        try {
            ArtistListLoader.AlbumGroup item = this.items.get(this.position);
            if (i == this.idColumn) {
                return String.valueOf(item.albumId);
            }
            if (i == this.artistColumn) {
                return item.artistName;
            }
            if (i == this.albumColumn) {
                return item.albumName;
            }
            if (i == this.minYearColumn) {
                return String.valueOf(item.year);
            }
            if (i == this.numSongsColumn) {
                return String.valueOf(item.tracks.size());
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    @Override
    public boolean isNull(int i) {
        return false;
    }

    /**
     * AbstractCursor's moveToPosition checks the range against getCount before calling this, so
     * storing the new position is all a move needs.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        this.position = newPosition;
        return true;
    }

    public final ArrayList<MediaFile2> getSongs(ArtistListLoader.AlbumGroup albumGroup) {
        try {
            return albumGroup.toSongItems();
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    public long[] getSongIdsAt(int i) {
        try {
            return getSongIds(getItem(i));
        } catch (Exception unused) {
            return null;
        }
    }

    public final long[] getSongIds(ArtistListLoader.AlbumGroup albumGroup) {
        try {
            return albumGroup.getTrackIds();
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Column indices are refreshed before the base requery; any exception makes it return false.
     */
    @Override
    public boolean requery() {
        try {
            initColumnIndices();
            return super.requery();
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * If a lookup throws, the earlier lookups keep their new values and the rest keep their old
     * ones, which are 0 before the first run.
     */
    public final void initColumnIndices() {
        try {
            this.idColumn = getColumnIndex("");
            this.artistColumn = getColumnIndex("artist");
            this.albumColumn = getColumnIndex("album");
            this.minYearColumn = getColumnIndex("minyear");
            this.numSongsColumn = getColumnIndex("numsongs");
        } catch (Exception unused) {
        }
    }
}
