/*
 * Shows the rows of a MediaStore playlist cursor as an in-memory, sorted list with pseudo rows in
 * front, while still acting as a cursor for adapters. loadPlaylists copies each row's id and name
 * into SongEntry objects. The getters then answer from that list at the position AbstractCursor
 * reports through onMove. Column names and indices come from the wrapped cursor, and lifecycle and
 * observer calls are passed on to it.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;

import com.selneria.jetaudio.R;

import java.util.ArrayList;

public class PlaylistCursorWrapper extends AbstractCursor
{
    public Context context;
    public ArrayList<SongEntry> playlists;
    
    public String query = null;
    public int sortOrder = 0;
    public boolean includeSystem;
    public Cursor cursor;
    public boolean enabled = true;
    public String title = null;
    
    /**
     * Indices in the wrapped cursor. Since getColumnNames is delegated, a caller's getColumnIndex
     * on this wrapper returns the same numbers the getters compare against.
     */
    public int idColumn;
    public int nameColumn;
    
    public int position;
    
    public PlaylistCursorWrapper(Context context, Cursor cursor, boolean includeSystem)
    {
        this.context = context;
        this.cursor = cursor;
        this.includeSystem = includeSystem;
        
        this.loadPlaylists(includeSystem);
    }
    
    /**
     * Example: rows Rock and Jazz give, after sorting, the system row at 0, then a blank row at 1
     * when includeSystem is set, then both playlists, for a count of 4 (3 without the blank row).
     * An empty cursor gives count 0 and no system row.
     */
    public final void loadPlaylists(boolean includeSystem)
    {
        try
        {
            // Assigned first so getCount always has a list. If a later step throws, for instance
            // on a null cursor, the rows added so far remain.
            playlists = new ArrayList<SongEntry>();
            
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
            nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            
            // Add playlist only if cursor has playlists
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                while(!cursor.isAfterLast())
                {
                    SongEntry playlist = new SongEntry(cursor.getLong(idColumn), cursor.getString(nameColumn));
                    playlists.add(playlist);
                    cursor.moveToNext();
                }
            }
            
            // sort final list
            SongEntry.sortList(playlists, 0, 0);
            
            // Add the system entry only when there are playlists
            if(playlists.size() > 0)
            {
            	// Both pseudo rows carry id -99, so only their titles tell them apart.
            	playlists.add(0, new SongEntry(-99, context.getString(R.string.playlist_name_system)));
                if(includeSystem)
                {
                    playlists.add(1, new SongEntry(-99, ""));
                }
            }
        }
        catch(Exception er) { }
    }
    
    @Override
    public String[] getColumnNames()
    {
        if(cursor != null) return cursor.getColumnNames();
        else return null;
    }
    
    @Override
    public int getCount()
    {
        return playlists.size();
    }
    
    @Override
    public double getDouble(int column)
    {
        return 0;
    }
    
    @Override
    public float getFloat(int column)
    {
        return 0;
    }
    
    @Override
    public int getInt(int column)
    {
        return 0;
    }
    
    @Override
    public long getLong(int column)
    {
        try
        {
            SongEntry playlist = playlists.get(position);
            // Only the id column answers; other columns and positions outside the list give 0.
            if(column == idColumn) return playlist.getId();
        }
        catch(Exception er) { }
        
        return 0;
    }
    
    @Override
    public short getShort(int column)
    {
        return 0;
    }
    
    @Override
    public String getString(int column)
    {
        try
        {
            SongEntry playlist = playlists.get(position);
            if(column == idColumn) return Long.toString(playlist.getId());
            else if(column == nameColumn) return playlist.getTitle();
        }
        catch(Exception er) { }
        
        return "";
    }
    
    @Override
    public boolean isNull(int column)
    {
        return false;
    }
    
    @Override
    public boolean onMove(int oldPosition, int newPosition)
    {
        // AbstractCursor calls this only after checking the position against getCount, so storing
        // it is enough.
        position = newPosition;
        return true;
    }
    
    @Override
    public boolean requery()
    {
        try
        {
            // The wrapped cursor is requeried first so the reload reads fresh rows, and
            // super.requery then notifies data set observers. Any exception answers false.
            if(cursor != null) cursor.requery();
            
            this.loadPlaylists(includeSystem);
            
            return super.requery();
        }
        catch(Exception er) { }
        
        return false;
    }
    
    @Override
    public void close()
    {
        // Closing or deactivating the wrapper also releases the wrapped cursor.
        if(cursor != null) cursor.close();
        
        super.close();
    }
    
    @Override
    public void deactivate()
    {
        if(cursor != null) cursor.deactivate();
        
        super.deactivate();
    }
    
    @Override
    public void registerContentObserver(ContentObserver observer)
    {
        // Observers go to both cursors, so they hear changes of the underlying data and this
        // wrapper's own requery notifications.
        if(cursor != null) cursor.registerContentObserver(observer);
        
        super.registerContentObserver(observer);
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        if(cursor != null) cursor.registerDataSetObserver(observer);
        
        super.registerDataSetObserver(observer);
    }
    
    @Override
    public void unregisterContentObserver(ContentObserver observer)
    {
        if(cursor != null) cursor.unregisterContentObserver(observer);
        
        super.unregisterContentObserver(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if(cursor != null) cursor.unregisterDataSetObserver(observer);
        
        super.unregisterDataSetObserver(observer);
    }
}
