/*
 * Hosts the tag editor for one audio file or a batch of songs. onCreate picks the mode from intent
 * extras and loads the file's tag into the shared tag field, either through the audio tagger
 * library or, for native tag types, through JFilePlayer. It then builds tabs whose page fragments
 * edit that tag, and TabsAdapter keeps the TabHost and ViewPager on the same page. Saving is
 * handed to SaveTagTask, which calls back into writeTagFieldsToFile or writeTagToNative with a
 * field bit mask collected from the pages; TagColumn flags use the same bits.
 */
package com.selneria.jetaudio.tageditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;

import unnamed.LyricTagFragment;
import unnamed.TagEditPictureFragment;
import unnamed.TagEditorFragment;
import unnamed.TagEditFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.ThemeUtils;
import unnamed.AudioFileTypes;
import unnamed.FileUtil;
import com.selneria.jetaudio.MediaUtils;
import unnamed.BuildUtils;

/**
 * Encapsulates the top level Activity for the TagEdit
 * 
 */
public class JTagEditor extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Pairs a media-store song id with a file path that passed the editable checks in onCreate;
	 * multi mode saves iterate these.
	 */
	public static class SongItem {
		public long songId;
		public String path;
		public SongItem(long id, String songPath) {
			songId = id;
			path = songPath;
		}
	}

	/**
	 * Maps a library field key to the label JFilePlayer uses for native tags and to its bit in the
	 * field mask, e.g. ARTIST is 0x02 both here and in writeTagFieldsToFile.
	 */
	public static class TagColumn {
		public FieldKey key;
		public String label;
		public int flag;
		
		public TagColumn(FieldKey key, String label, int flag) {
			this.key = key;
			this.label = label;
			this.flag = flag;
		}
	}

	/**
	 * Keeps a TabHost and a ViewPager in step: each tab shows an empty placeholder view, while its
	 * real content is the fragment the pager shows at the same index.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	    public final Context context;
	    public final TabHost tabHost;
	    public final ViewPager viewPager;
	    /**
	     * Entry i describes both tab i and page i, so the order of addTab calls sets the tab order
	     * and the page order alike.
	     */
	    public final ArrayList<TabInfo> tabInfos = new ArrayList<>();

	    public static final class TabInfo {
	        public final String tag;
	        public final Class<?> clazz;
	        public final Bundle args;

	        public TabInfo(String tag, Class<?> clazz, Bundle args) {
	            this.tag = tag;
	            this.clazz = clazz;
	            this.args = args;
	        }
	    }

	    /**
	     * Supplies zero-size views as TabHost content, since the visible content comes from the
	     * pager.
	     */
	    public static class PlaceholderTabFactory implements TabHost.TabContentFactory {
	        public final Context context;

	        public PlaceholderTabFactory(Context context) {
	            this.context = context;
	        }

	        @Override
	        public View createTabContent(String tag) {
	            View v = new View(context);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }

	    /**
	     * Registers itself as tab listener, pager adapter and page listener, so a change on either
	     * side is mirrored to the other.
	     */
	    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
	        super(activity.getSupportFragmentManager());
	        context = activity;
	        this.tabHost = tabHost;
	        viewPager = pager;
	        this.tabHost.setOnTabChangedListener(this);
	        viewPager.setAdapter(this);
	        viewPager.setOnPageChangeListener(this);
	    }

	    /**
	     * Adds the spec to the TabHost and records its fragment class, then notifies the pager so
	     * its page count grows to match.
	     */
	    public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
	        tabSpec.setContent(new PlaceholderTabFactory(context));
	        final String tag = tabSpec.getTag();

	        final TabInfo info = new TabInfo(tag, clazz, args);
	        tabInfos.add(info);

	        tabHost.addTab(tabSpec);
	        notifyDataSetChanged();
	    }

	    /**
	     * Builds the page fragment from the class and args stored for that index;
	     * FragmentPagerAdapter reuses a fragment it has already added under its switcher tag
	     * instead of calling this again.
	     */
	    @Override
	    public Fragment getItem(int position) {
	        TabInfo info = tabInfos.get(position);
	        return Fragment.instantiate(context, info.clazz.getName(), info.args);
	    }

	    @Override
	    public int getCount() {
	        return tabInfos.size();
	    }

	    /**
	     * Hides the soft keyboard an edit field on the old page may have opened, then moves the
	     * pager to the tab's index; relies on the static inputMethodManager set in onCreate.
	     */
	    @Override
	    public void onTabChanged(String tabId) {
	        inputMethodManager.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);

	        int idx = tabHost.getCurrentTab();
	        viewPager.setCurrentItem(idx);
	    }

	    @Override
	    public void onPageScrolled(int position, float offset, int pixels) {
	    }

	    /**
	     * Descendant focus is blocked while the tab is switched, so the tab widget does not take
	     * focus from the page, and the previous setting is then restored.
	     */
	    @Override
	    public void onPageSelected(int position) {
	        TabWidget widget = tabHost.getTabWidget();
	        int oldFocusability = widget.getDescendantFocusability();
	        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	        tabHost.setCurrentTab(position);
	        widget.setDescendantFocusability(oldFocusability);
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }
	}

    /**
     * Built lazily by loadTagFromFile and read by writeTagToNative, the only two places that use
     * it.
     */
    public TagColumn[] tagColumns;

	/**
	 * The tag every page edits and SaveTagTask writes: the opened file's own tag, or a detached
	 * ID3v23Tag for native types and multi mode.
	 */
	public Tag tag;
	/**
	 * Non-null only in single mode for library-supported files; SaveTagTask commits it directly
	 * and treats null as the native write path.
	 */
	public AudioFile audioFile = null;
	public boolean multiMode = false;
	public boolean darkTheme;
	public Button eraseButton;
	public Button cancelButton;
	public Button saveButton;
	public ViewPager viewPager;
	public TabsAdapter tabsAdapter;
	
	/**
	 * Static so the nested TabsAdapter can reach it; set in onCreate before any tab is added.
	 */
	public static InputMethodManager inputMethodManager;

	public long songId;	
	public String songPath;
	
	public TabHost tabHost;
	public SharedPreferences prefs;
	/**
	 * Character set name passed to JFilePlayer when reading native tag strings; defaults to
	 * 8859_1.
	 */
	public String charset;
	/**
	 * True from the start of SaveTagTask until the save fails or the media scan finishes;
	 * onBackPressed ignores back while it is set.
	 */
	public boolean saving = false;
	/**
	 * Set to null when exactly one song survives the checks in onCreate; the save code reads it
	 * only in multi mode.
	 */
	public ArrayList<SongItem> songList;

	public static boolean writeTagToFileFor(JTagEditor editor, String path, Tag tag, int flag, boolean exceptTitle) {
		return editor.writeTagFieldsToFile(path, tag, flag, exceptTitle);
	}

	public static void writeTagToNativeFor(JTagEditor editor, Tag tag, String path, int flag) {
		editor.writeTagToNative(tag, path, flag);
	}

	/**
	 * Looks up the visible page by the tag FragmentPagerAdapter gives it, android:switcher:<pager
	 * id>:<position>, e.g. tab 1 on pager 42 gives android:switcher:42:1, and calls clearFields on
	 * it with the current tag. Any exception, such as a cast failure, is printed and ignored.
	 */
	public final void refreshCurrentFragment() {
		try {
			TagEditorFragment f;
			
			String fragname = String.format("android:switcher:%d:%d", viewPager.getId(), tabHost.getCurrentTab());
			f = (TagEditorFragment) getSupportFragmentManager().findFragmentByTag(fragname);
			if(f!=null) f.clearFields(getTag());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Tag getTag() {
		return tag;
	}

	/**
	 * Both preferences are stored as strings and parsed to int, defaulting to 0.
	 */
	public void applyScreenSettings() {
		MediaUtils.setLockScreenMode(getWindow(), Integer.valueOf(prefs.getString("lockscreen_mode", "0")));
		MediaUtils.setScreenOnMode(getWindow(), Integer.valueOf(prefs.getString("display_autooff_mode", "0")));
	}

	public final void initViews() {
		eraseButton = findViewById(R.id.tag_edit_erase);
		eraseButton.setOnClickListener(this);

		cancelButton = findViewById(R.id.tag_edit_cancel);
		cancelButton.setOnClickListener(this);

		saveButton = findViewById(R.id.tag_edit_save);
		saveButton.setOnClickListener(this);

		int color;
		// Before Lollipop the tab indicators are styled by hand, with a title color picked by the
		// dialog theme.
		if (!BuildUtils.isLollipopOrLater()) {
			if (ThemeUtils.getDialogTheme(this) == R.style.jetAudioThemeNew_Dialog_Gray)
				color = getResources().getColor(android.R.color.primary_text_dark);
			else
				color = getResources().getColor(android.R.color.primary_text_light);

			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				View tabView = tabHost.getTabWidget().getChildAt(i);

				tabView.setBackgroundResource(R.drawable.tab_background_holo);
				tabView.getLayoutParams().height = MediaUtils.dpToPx(this, 50);
				tabView.setPadding(0, 0, 0, MediaUtils.dpToPx(this, 15));

				TextView tv = (TextView) tabView.findViewById(android.R.id.title);
				tv.setTextColor(color);
			}
		}

		// The title depends on multiMode, so onCreate decides the mode before calling this.
		if (!multiMode)
			setTitle(R.string.tag_edit_win_title);
		else
			setTitle(R.string.tag_edit_win_title_multi);
	}

	public boolean isDarkTheme() {
		return darkTheme;
	}

	public boolean isMultiMode() {
		return multiMode;
	}

	/**
	 * Fills tag from a native-tag file through JFilePlayer: each TagColumn label is read with the
	 * configured charset, then album art is staged in a temporary file and attached. Failures are
	 * swallowed, so unread fields are simply not set.
	 */
	public final void loadTagFromFile(Tag tag, String path) {
		int handle = -1;
		try {
			// Created on first use and shared with writeTagToNative, which needs the same labels
			// and bits.
			if (tagColumns == null) {
				tagColumns = new TagColumn[] {
					new TagColumn(FieldKey.TITLE, "Title", 1),
					new TagColumn(FieldKey.ARTIST, "Artist", 2),
					new TagColumn(FieldKey.ALBUM_ARTIST, "AlbumArtist", 0x200),
					new TagColumn(FieldKey.ALBUM, "Album", 4),
					new TagColumn(FieldKey.COMMENT, "Comment", 0x20),
					new TagColumn(FieldKey.GENRE, "Genre", 0x10),
					new TagColumn(FieldKey.YEAR, "Year", 8),
					new TagColumn(FieldKey.TRACK, "Track", 0x40),
					new TagColumn(FieldKey.LYRICS, "Lyric", 0x1000),
				};
			}

			handle = JFilePlayer.getTag_Init(path);
			for (int i=0; i<tagColumns.length; i++) {
				String tagValue = JFilePlayer.getTag_String(handle, tagColumns[i].label, charset);

				// Line endings are normalized to \n, e.g. "a\r\nb" and "a\rb" both become "a\nb";
				// writeTagToNative converts them back to \r.
				tagValue = tagValue.replace("\r\n", "\n").replace("\r", "\n");

				// A value the tag rejects is skipped without stopping the loop.
				try {
					tag.setField(tagColumns[i].key, tagValue);
				} catch (Exception e) {}
			}

			File fTmp = null;
			FileOutputStream fosTmp = null;
			FileInputStream fisTmp = null;

			try {
				fTmp = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "__$$tmp$$__.jpg");
				fosTmp = new FileOutputStream(fTmp);

				// A positive offset copies the audio file from that offset to its end into the
				// temp file; zero takes the AlbumArt binary instead; a negative value leaves the
				// temp file empty.
				int start = JFilePlayer.getTag_Int(handle, "AlbumArtOffset");
				if (start > 0) {
					File f = new File(path);
					fisTmp = new FileInputStream(f);
					fisTmp.skip(start);

					byte[] data = new byte[8192];
					int r;
					while ((r = fisTmp.read(data)) > 0)
						fosTmp.write(data, 0, r);
				}
				else if (start == 0) {
					fosTmp.write(JFilePlayer.getTag_Binary(handle, "AlbumArt"));
				}
			} catch (Exception e) {
			} finally {
				if (fosTmp != null)
					fosTmp.close();
				if (fisTmp != null)
					fisTmp.close();

				// Artwork is attached only when something was written, so an empty temp file adds
				// no picture.
				if (fTmp != null && fTmp.isFile() && fTmp.length() > 0) {
					tag.setField(ArtworkFactory.createArtworkFromFile(fTmp));
					fTmp.delete();
				}
			}			 
		}
		catch (Exception e){
		}
		finally {
			// handle starts at -1, so getTag_Done runs only when getTag_Init returned a
			// non-negative handle.
			if (handle >= 0) {
				JFilePlayer.getTag_Done(handle);
			}
		}
	}

    @SuppressLint("NewApi")
	public final void saveTag() {
    	// Marks saving before the task starts; SaveTagTask or MediaScanListener clears the mark
    	// when the save ends.
    	MediaUtils.setTagSaving(this, true);
       	new SaveTagTask(this, this).execute(new Void[0]);
	}
    
    /**
     * Opens the file with the audio tagger library, copies from tag each field whose bit is set in
     * flag, and commits. Returns false for types the library does not handle or on any exception;
     * e.g. flag 0x06 copies only artist and album.
     */
    public final boolean writeTagFieldsToFile(String path, Tag tag, int flag, boolean exceptTitle) {
    	if (AudioFileTypes.isAudioTaggerType(JFilePlayer.getTagType(path)) == false)
    		return false;
    	
    	try {
    		Tag tagTarget;

    		AudioFile af = AudioFileIO.read(new File(path));
    		tagTarget = af.getTagOrCreateAndSetDefault();

	    	// The title is copied only when exceptTitle is true and bit 0x01 is set; multi mode
	    	// passes false and leaves titles unchanged, while the copy path passes true.
	    	if ((exceptTitle) && ((flag & 0x01) != 0))
	    		tagTarget.setField(FieldKey.TITLE, tag.getFirst(FieldKey.TITLE));
	    	if ((flag & 0x02) != 0)
	    		tagTarget.setField(FieldKey.ARTIST, tag.getFirst(FieldKey.ARTIST));
	    	if ((flag & 0x200) != 0)
	    		tagTarget.setField(FieldKey.ALBUM_ARTIST, tag.getFirst(FieldKey.ALBUM_ARTIST));
	    	if ((flag & 0x04) != 0)
	    		tagTarget.setField(FieldKey.ALBUM, tag.getFirst(FieldKey.ALBUM));
	    	if ((flag & 0x08) != 0)
	    		tagTarget.setField(FieldKey.YEAR, tag.getFirst(FieldKey.YEAR));
	    	if ((flag & 0x10) != 0)
	    		tagTarget.setField(FieldKey.GENRE, tag.getFirst(FieldKey.GENRE));
	    	if ((flag & 0x20) != 0)
	    		tagTarget.setField(FieldKey.COMMENT, tag.getFirst(FieldKey.COMMENT));
	    	// These fields go through copyTagField, so an empty value deletes the field instead of
	    	// writing an empty one.
	    	if ((flag & 0x400) != 0)
	    		copyTagField(tagTarget, tag, FieldKey.COMPOSER);
	    	if ((flag & 0x40) != 0)
	    		copyTagField(tagTarget, tag, FieldKey.TRACK);
	    	if ((flag & 0x80) != 0)
	    		copyTagField(tagTarget, tag, FieldKey.DISC_NO);
	    	if ((flag & 0x100) != 0)
	    		copyTagField(tagTarget, tag, FieldKey.IS_COMPILATION);
	    	if ((flag & 0x1000) != 0)
	    		copyTagField(tagTarget, tag, FieldKey.LYRICS);
	    	// Bit 0x2000 copies the first artwork of the edited tag.
	    	if ((flag & 0x2000) != 0)
	    		tagTarget.setField(tag.getFirstArtwork());

	    	af.commit();
	    	return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }

	/**
	 * Copies one field; a field the edits removed (empty) is removed from the target as well.
	 */
	public static void copyTagField(Tag target, Tag tag, FieldKey key) throws Exception {
		String value = tag.getFirst(key);
		if (value.isEmpty())
			target.deleteField(key);
		else
			target.setField(key, value);
	}

	/**
	 * Writes the masked fields back through JFilePlayer with the same labels loadTagFromFile read,
	 * relying on the tagColumns that loadTagFromFile built for the native files that reach this
	 * method. Any exception ends the write silently.
	 */
	public final void writeTagToNative(Tag tag, String path, int flag) {
    	int handle;

    	try {
	    	handle = JFilePlayer.getTag_Init(path);
	    	for (int i=0; i<tagColumns.length; i++) {
	    		if ((tagColumns[i].flag & flag) != 0) {
	    			// Line breaks become \r, e.g. "a\nb" becomes "a\rb", reversing the
	    			// normalization done on load.
	    			String s = tag.getFirst(tagColumns[i].key).replace("\r\n", "\r").replace("\n", "\r");
	    			JFilePlayer.writeTag_String(handle, tagColumns[i].label, s);
	    		}
	    	}

	    	File f = null;
	    	// For artwork, CUSTOM1 carries a picture file path; it is passed only if that path is
	    	// an existing file.
	    	if ((flag & 0x2000) != 0) {
	    		String artFile = tag.getFirst(FieldKey.CUSTOM1);
	    		if (!artFile.isEmpty()) {
	    			f = new File(artFile);
	    			if (f.isFile()) {
	    				JFilePlayer.writeTag_String(handle, "AlbumArt", artFile);
	    			}
	    		}
	    	}

	    	// Sent after all fields and the artwork path; the artwork file is removed only after
	    	// this call.
	    	JFilePlayer.writeTag_String(handle, "FlushTag", "");
	    	if (f != null)
	    		f.delete();

			JFilePlayer.getTag_Done(handle);
    	} catch (Exception e) {
    	}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			// An OK result for this request code is passed to FileUtil.handleTreeUriResult
			// together with prefs.
			case 1050:
				if (resultCode == Activity.RESULT_OK) {
					FileUtil.handleTreeUriResult(this, data, prefs);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!saving)
			super.onBackPressed();		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tag_edit_erase:
				refreshCurrentFragment();
				break;
	
			case R.id.tag_edit_cancel:
				finish();
				break;
	
			case R.id.tag_edit_save:
				saveTag();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A positive theme extra is applied as is; otherwise the app theme is applied and the
		// dialog theme id is looked up, so theme holds the id that darkTheme is derived from
		// below.
		int theme = this.getIntent().getIntExtra("theme", -1);

		if (theme > 0) {
			setTheme(theme);
		} else {
			ThemeUtils.applyTheme(this);
			theme = ThemeUtils.getDialogTheme(this);
		}

		super.onCreate(savedInstanceState);

		prefs = MediaUtils.getPreferences(this);
		charset = prefs.getString("CharacterSet_Flag", "8859_1");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Only the white light dialog theme counts as light; every other theme id sets darkTheme.
		if (theme == R.style.jetAudioThemeNew_Light_Dialog_White)
			darkTheme = false;
		else
			darkTheme = true;

		setContentView(R.layout.tagedit_tabs_pager);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		songId = getIntent().getLongExtra("songId", -1);
		songPath = getIntent().getStringExtra("songPath");

		songList = new ArrayList<>();
		// Batch ids are dropped when their path is not a regular file, not a library-supported
		// type or not editable; an exception stops the filtering and keeps the songs collected so
		// far.
		long[] songIds = getIntent().getLongArrayExtra("songIds");
		if (songIds != null && songIds.length > 0) {
			try {
				for (int i=0; i<songIds.length; i++) {
					String path = MediaUtils.getAudioPath(this, songIds[i]);
					if (!(new File(path).isFile()))
						continue;
					if (!AudioFileTypes.isAudioTaggerType(JFilePlayer.getTagType(path)) ||
						 !AudioFileTypes.isTagEditable(path))
						continue;

					songList.add(new SongItem(songIds[i], path));
				}
			} catch (Exception e) {
			}
		}

		// A batch that filters down to one song is edited in single mode; e.g. ids {5, 9} where
		// only 9 is editable become songId 9 with its path.
		if (songList.size() == 1) {
			songId = songList.get(0).songId;
			songPath = songList.get(0).path;
			songList = null;
		}

		// Single mode takes a positive songId, from the extra or from the collapsed batch; a
		// missing songPath falls back to the media store path.
		if (songId > 0) {
			multiMode = false;
			try {
				if (TextUtils.isEmpty(songPath)) {
					songPath = MediaUtils.getAudioPath(this, songId);
				}
				if (!(new File(songPath).isFile()) || !AudioFileTypes.isTagEditable(songPath)) {
					Toast.makeText(this, getString(R.string.tag_msg_not_supported), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.tag_msg_read_error), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// The tag type picks the reader: library types open the file and edit its own tag,
			// native types load into a detached ID3v23Tag, and any other type closes the editor.
			int type = JFilePlayer.getTagType(songPath);
			if (AudioFileTypes.isAudioTaggerType(type) == true) {
				try {
					audioFile = AudioFileIO.read(new File(songPath));
					tag = audioFile.getTagOrCreateAndSetDefault();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.tag_msg_read_error), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} else if (AudioFileTypes.isNativeTagType(type) == true) {
				audioFile = null;
				tag = new ID3v23Tag();
				loadTagFromFile(tag, songPath);
			} else {
				Toast.makeText(this, getString(R.string.tag_msg_not_supported_format), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} else {
			// Multi mode needs at least one editable song; the empty tag is filled by the pages,
			// and on save only masked fields are copied into each file.
			if (songList.size() == 0) {
				Toast.makeText(this, getString(R.string.tag_msg_not_supported), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			multiMode = true;
			tag = new ID3v23Tag();
		}

		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();

		viewPager = findViewById(R.id.pager);

		final TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, viewPager);
		this.tabsAdapter = tabsAdapter;
		// Tabs are basic, lyric, picture in single mode and basic, picture in multi mode, so tab
		// indices differ between modes.
		tabsAdapter.addTab(tabHost.newTabSpec("basic").setIndicator(getString(R.string.tab_tab_basic)), TagEditFragment.class, null);
		if (!multiMode)
			tabsAdapter.addTab(tabHost.newTabSpec("lyric").setIndicator(getString(R.string.tab_tab_lyric)), LyricTagFragment.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("picture").setIndicator(getString(R.string.tab_tab_albumart)), TagEditPictureFragment.class, null);

		// Restores the tab saved by onSaveInstanceState once all tabs exist.
		if (savedInstanceState != null){
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
		}

		initViews();
		applyScreenSettings();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag()); // save the tab selected
	}
}
