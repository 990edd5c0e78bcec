/*
 * Presents an in-memory list of artist groups as a read-only cursor, so list code can read it like
 * a media store query. onMove stores the target row in currentPosition. getInt, getLong and
 * getString then read the group at that row and match the requested column against indexes
 * resolved once from the column names. A failure inside a getter yields 0, an empty string or null
 * instead of an exception. getTracks and getTrackIds turn the group at a given row into tracks or
 * track ids.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.provider.MediaStore;

import com.selneria.jetaudio.ArtistBrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ListCursor extends AbstractCursor
{
	/**
	 * Never null after construction: a null list passed in is replaced by an empty one, so
	 * getCount starts at 0.
	 */
	public ArrayList<ArtistListLoader.ArtistGroup> artists;
	public String[] columnNames;
	public Context context;
	public int currentPosition;

	/**
	 * Column positions looked up by name in columnNames; a name missing from the projection gives
	 * -1 from getColumnIndex.
	 */
	public int idColumn, artistColumn, artistKeyColumn, albumCountColumn, trackCountColumn;
	public int groupMode;

	public ListCursor(Context context, ArrayList<ArtistListLoader.ArtistGroup> artists,
						int groupMode) {
		super();

		this.context = context;
		this.artists = artists;
		if (this.artists == null)
			this.artists = new ArrayList<ArtistListLoader.ArtistGroup>();
		this.groupMode = groupMode;

		// Arrays.asList is fixed-size, so the projection is copied into a growable list before the
		// extra column is added, leaving the shared array unchanged.
		ArrayList<String> cs = new ArrayList(Arrays.asList(ArtistBrowserActivity.ARTIST_PROJECTION));
		// group mode 2 adds an 'album_artist' column, group mode 3 a 'composer' column.
		if(groupMode == 2)
			cs.add("album_artist");
		else if (groupMode == 3)
			cs.add(MediaStore.Audio.AudioColumns.COMPOSER);

		// Must be assigned before initColumnIndexes, which resolves indexes through
		// getColumnNames.
		this.columnNames = cs.toArray(new String[cs.size()]);

		initColumnIndexes();
	}

	public String[] getColumnNames() {
    	return columnNames;
    }
    public int getCount() {
    	try {
    		// The field is public and could be set to null later; that case reports an empty
    		// cursor.
    		return artists.size();
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * Double, float and short reads return 0 for every column.
     */
    public double getDouble(int position) {
    	return 0;
    }

    public float getFloat(int position) {
    	return 0;
    }

    /**
     * Only the two count columns carry integer values; any other column, or a row with no group,
     * gives 0.
     */
    public int getInt(int column) {
    	try {
    		ArtistListLoader.ArtistGroup a = artists.get(currentPosition);

    		if (column == albumCountColumn) {
        		return a.albums.size(); 
        	} else if (column == trackCountColumn) {
        		return a.trackCount; 
        	}
    	} catch (Exception e) {
    	}
    	
    	return 0;
    }

    public long getLong(int column) {
    	try {
    		ArtistListLoader.ArtistGroup a = artists.get(currentPosition);

    		if (column == idColumn) {
        		return -1; 			// there is no ID field
        	} else if (column == albumCountColumn) {
        		return a.albums.size(); 
        	} else if (column == trackCountColumn) {
        		return a.trackCount; 
        	}
    	} catch (Exception e) {
    	}
    	
    	return 0;
    }

    public short getShort(int column) {
    	return 0;
    }

    /**
     * Counts come back as decimal text and the key column as the list built by buildIdList with
     * 100. An unknown column or a failed row lookup gives an empty string.
     */
    public String getString(int column) {
    	try {
    		ArtistListLoader.ArtistGroup a = artists.get(currentPosition);

    		if (column == idColumn) {
        		return String.valueOf(-1); 		// there is no ID field
        	} else if (column == artistColumn) {
        		return a.name;
        	} else if (column == artistKeyColumn) {
        		// Build a shortened list here.
        		return a.buildIdList(100);
        	} else if (column == albumCountColumn) {
        		return String.valueOf(a.albums.size()); 
        	} else if (column == trackCountColumn) {
        		return String.valueOf(a.trackCount); 
        	}
    	} catch (Exception e) {
    	}
    	
    	return "";
    }

	/**
	 * No column is ever reported null; absent values come back as 0 or empty strings.
	 */
	public boolean isNull(int column) {
		return false;
	}

	/**
	 * AbstractCursor calls this with the target row on every move; the getters read
	 * currentPosition rather than the base class position.
	 */
	public boolean onMove(int oldPosition, int newPosition) {
		currentPosition = newPosition;
		return true;
	}

	@Override
	public boolean requery() {
		try {
			// Indexes are resolved again before the base requery runs; any failure returns false.
			initColumnIndexes();
			return super.requery();
		} catch (Exception e) {
			return false;
		}
	}

    
	public ArtistListLoader.ArtistGroup getArtist(final int position) {
		try {
			// An out-of-range position throws inside the list and becomes null.
			return artists.get(position);
		} catch (Exception e) {
			return null;
		}
	}
    
    public final void initColumnIndexes() {
		try {
    	 	this.idColumn = this.getColumnIndex(MediaStore.Audio.Artists._ID);
    	 	this.artistColumn = this.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
    	 	this.artistKeyColumn = this.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
    	 	this.albumCountColumn = this.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
    	 	this.trackCountColumn = this.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        } catch (Exception e) {
        }		
    }

    /**
     * Get the tracks for the given position in this cursor, or null on failure.
     */
    public ArrayList<MediaFile2> getTracks(final int position)
	{
		try {
			// A null group from getArtist makes fetchTracks fail; that failure is logged there and
			// null is returned.
			return fetchTracks(getArtist(position));
		} catch (Exception e) {
			return null;
		}
	}
    
    public final ArrayList<MediaFile2> fetchTracks(ArtistListLoader.ArtistGroup ai)
    {
    	try {
    		return ai.toSongItems();
    	} catch (Exception e) {
    		Logger.error(e.toString());
    	}
    	
    	return null;
    }
    
    public long[] getTrackIds(final int position)
    {
		try {
			// Follows the same path as getTracks: a bad position ends in a logged failure and
			// null.
			return fetchTrackIds(getArtist(position));
		} catch (Exception e) {
			return null;
		}
    }
    
    public final long[] fetchTrackIds(ArtistListLoader.ArtistGroup ai)
    {
    	try {
    		return ai.getTrackIds();
    	} catch (Exception e) {
    		Logger.error(e.toString());
    	}
    	
    	return null;
    }
}
