/*
 * Edits the artwork part of an audio tag: it shows the tag's current cover, lets the user pick a
 * replacement from the gallery or from the album-art downloader, and writes the chosen image back
 * on save, downscaled when a resize size is set. The pending choice is held in picturePath, a
 * file, or pictureUri, used when the gallery item could not be decoded as a file, and
 * pictureChanged marks that the tag's artwork must be replaced or removed. onViewsBound must run
 * before the other tag callbacks because they use the views it looks up. The path and URI survive
 * recreation through the saved state, and resizeSize is read from preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.common.JAlbumartDownloader;

import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class TagEditPictureFragment extends TagEditorFragment implements View.OnClickListener {
	
	public ImageView pictureView;
	public String picturePath = null;
	public Uri pictureUri = null;
	public String artist, album, title;
	/**
	 * True only when the loaded tag had artwork that decoded; clearing fields counts as a change
	 * only in that case.
	 */
	public boolean hasArtwork = false;
	public Button browseButton, downloadButton;
	public ImageView resizeButton;
	public JAlbumartDownloader albumArtDownloader;
	/**
	 * Set once the user picks, downloads or clears a picture; with no pending path or URI it means
	 * the artwork is to be removed.
	 */
	public boolean pictureChanged = false;
	/**
	 * Largest edge in pixels for written artwork; values of 0 or less take the unresized branch in
	 * writeTag, and onCreate replaces negative stored values with 500.
	 */
	public int resizeSize = 500;
	public boolean keepTitle = false;
	public boolean darkTheme = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tagedit_picture_fragment, container, false);
	}
	
	@Override
	public void clearFields(Tag tag) {
		// Closes an open downloader and re-enables browsing, since downloadArtwork disables the
		// browse button while the downloader shows.
		if (albumArtDownloader != null) {
			albumArtDownloader.hide();
			browseButton.setEnabled(true);
			updateButtonLabels();
		}
		
		showDefaultImage();
		picturePath = null;
		pictureUri = null;
		
		// Clearing a tag that had no artwork is not recorded as a change, so writeTag leaves such
		// a tag alone.
		if (hasArtwork) {
			pictureChanged = true;
		}
	}
	
	@Override
	public void onViewsBound(boolean keepTitle) {
		this.keepTitle = keepTitle;
		// darkTheme picks the white or dark placeholder image and is passed into the button label
		// rendering.
		this.darkTheme = !ThemeUtils.isLightTheme(requireActivity());

		Activity activity = requireActivity();
		pictureView = (ImageView)activity.findViewById(R.id.picture_info);

		this.browseButton = (Button)activity.findViewById(R.id.picture_tag_edit_browse);
		browseButton.setOnClickListener(this);

		this.downloadButton = (Button)activity.findViewById(R.id.picture_tag_edit_download);
		downloadButton.setOnClickListener(this);

		// The download button's text color is reused as the resize icon's tint so the two match.
		int flat_color = downloadButton.getCurrentTextColor();

		updateButtonLabels();

		this.resizeButton = (ImageView)activity.findViewById(R.id.picture_tag_edit_resize);
		resizeButton.setOnClickListener(this);
		
		// setImageTintList needs API 21, so older devices keep the layout's own icon.
		if (BuildUtils.isLollipopOrLater()) {
			resizeButton.setImageResource(R.drawable.ic_action_resize_flat);
			resizeButton.setImageTintList(ColorStateList.valueOf(flat_color));
		}
	}
	
	@Override
	public void loadTagArtwork(Tag tag) {
		// With keepTitle set, a title supplied elsewhere is not overwritten by the tag's title;
		// the title is still used to build the download query.
		if (!keepTitle) {
			title = tag.getFirst(FieldKey.TITLE);
		}
		artist = tag.getFirst(FieldKey.ARTIST);
		album = tag.getFirst(FieldKey.ALBUM);

		// Reset first so that a missing or undecodable cover leaves it false.
		hasArtwork = false;
		try {
			Artwork artwork = tag.getFirstArtwork();
			if (artwork != null) {
				Bitmap bitmap = null;
				
				// The preview is decoded within 500 by 500 pixels.
				bitmap = BitmapUtils.decodeByteArray(
						artwork.getBinaryData(), 
						500, 
						500,
						1);
				
				pictureView.setImageBitmap(bitmap);
				hasArtwork = true;
			} else {
				showDefaultImage();
			}			
		} catch (Exception e) {
			// Any decode failure falls back to the placeholder, and hasArtwork stays false.
			showDefaultImage();
		}
	}
	
	@Override
	public void readTag(Tag tag) {
		try {
			// The path is rechecked as an existing file; if it is gone, the URI, removal or tag
			// branches below take over.
			if (picturePath != null && (new File(picturePath)).isFile()) {
				Bitmap bitmap = BitmapUtils.decodeFile(
						picturePath, 
						500, 
						500,
						1);
				pictureView.setImageBitmap(bitmap);
			} else if (pictureUri != null) {
				Bitmap bitmap = BitmapUtils.decodeUri(
						getContext(),
						pictureUri, 
						500, 
						500, 
						1);
				pictureView.setImageBitmap(bitmap);
			} else if (pictureChanged) {	// 픽처가 변경되었지만 바뀐 것이 없다면 제거된 것으로 간주.
				showDefaultImage();
			} else {
				// No pending edit, so the tag's own artwork is shown again.
				loadTagArtwork(tag);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public int writeTag(Tag tag, boolean saveAlbumArtPath) {
		try {
			// A stale path with no URI skips this branch, so when pictureChanged is set the
			// artwork is removed instead.
			if ((picturePath != null && (new File(picturePath)).isFile()) || pictureUri != null) {
				if (resizeSize > 0) {
					Bitmap bitmap = null;
					if (picturePath != null) {
						bitmap = BitmapUtils.decodeFile(
								picturePath, 
								resizeSize, 
								resizeSize,
								0);
					} else if (pictureUri != null) {
						bitmap = BitmapUtils.decodeUri(
								getContext(), 
								pictureUri, 
								resizeSize, 
								resizeSize,
								0);
					}
					
					// An image that will not decode aborts before the tag is touched.
					if (bitmap == null) {
						return 0;
					}
					
					// A second pass makes both edges fit within resizeSize whatever size the
					// decode returned.
					bitmap = BitmapUtils.downscaleToFit(bitmap, resizeSize, resizeSize);
					
					// A fixed temporary name in the app's external pictures folder, so each save
					// overwrites the previous temp file.
					File outfile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "__$$tmp$$__.jpg"); 
					FileOutputStream fos = new FileOutputStream(outfile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
					bitmap.recycle();
					
					// Either the image is embedded and the temp file is deleted, or only its path
					// goes into CUSTOM1 and the file is kept because that path refers to it.
					if (!saveAlbumArtPath) {
						tag.deleteArtworkField();
						tag.setField(ArtworkFactory.createArtworkFromFile(outfile));
						outfile.delete();
					} else {
						tag.setField(FieldKey.CUSTOM1, outfile.getAbsolutePath());
					}
				} else {					
					// With no resizing, the chosen file is embedded as it is, or its path is
					// stored.
					if (picturePath != null) {
						if (!saveAlbumArtPath) {
							tag.deleteArtworkField();
							tag.setField(ArtworkFactory.createArtworkFromFile(new File(picturePath)));
						} else {
							tag.setField(FieldKey.CUSTOM1, picturePath);							
						}
					} else if (pictureUri != null) {
						// A content URI has no file path to store, so it is always re-encoded to
						// the temp JPEG and embedded, whatever saveAlbumArtPath says.
						Bitmap bitmap = BitmapUtils.decodeUri(
								getContext(), 
								pictureUri, 
								0, 
								0,
								0);
						
						File outfile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "__$$tmp$$__.jpg"); 
						FileOutputStream fos = new FileOutputStream(outfile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						bitmap.recycle();
						
						tag.deleteArtworkField();
						tag.setField(ArtworkFactory.createArtworkFromFile(outfile));
						outfile.delete();
					}
				}
			} else if (pictureChanged) {
				// Removal either deletes the embedded artwork or blanks the stored path, matching
				// how the artwork was saved.
				if (!saveAlbumArtPath) {
					tag.deleteArtworkField();
				} else {
					tag.setField(FieldKey.CUSTOM1, "");
				}
			}
		} catch (Exception e) {
			return 0;
		}
		// The 8192 flag tells the caller that the picture part of the tag was modified.
		return pictureChanged ? 8192 : 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstates) {
		super.onSaveInstanceState(outstates);
		
		try {
			outstates.putString("picturePath", picturePath);
			if (pictureUri != null)
				outstates.putString("pictureUri", pictureUri.toString());
		} catch (Exception ignore) {
		}
	}
	
	public final void showResizeDialog() {
		AlertDialog.Builder builder;
		
		final int[] sizes = {50, 80, 100, 150, 200, 300, 500, 800, 1000, 2000};
		String[] items = new String[sizes.length];
		// current stays at index 0 (50 x 50) when resizeSize is not one of the listed sizes.
		int current = 0;
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i] > 0)
				items[i] = String.format("%d x %d", sizes[i], sizes[i]);
			else
				items[i] = requireActivity().getString(R.string.tag_edit_picture_resize_no);

			if (resizeSize == sizes[i])
				current = i;
		}
		
		builder = new AlertDialog.Builder(requireActivity());
		builder
			.setTitle(R.string.tag_edit_picture_resize_title)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice applies at once and is saved synchronously with commit.
					resizeSize = sizes[which];
					
					preferences.edit()
						.putInt("TagEdit_Picture_Resize", resizeSize)
						.commit();
					
					dialog.dismiss();
				}
			});
		AlertDialog dlg = builder.create();
		
		dlg.show();
	}
	
    public final void downloadArtwork() {
    	try {
	        // The downloader is created once and reused on later presses.
	        if (albumArtDownloader == null) {
	        	albumArtDownloader = new JAlbumartDownloader(requireActivity(), 0);
	        }
	        
	        // The character set from preferences, defaulting to 8859_1, is passed to the query
	        // builder with the artist, album and title read from the tag.
	        String encoding = preferences.getString("CharacterSet_Flag", "8859_1");
	        String query = MediaUtils.makeAlbumArtQuery(artist, album, title, encoding);
	        
	        // The download button toggles: it shows the downloader when hidden and hides it
	        // otherwise.
	        if (!albumArtDownloader.isShowing()) {
	            albumArtDownloader.showWithQuery(query,
	            		null, null, null,
	            		new JAlbumartDownloader.ArtSaveListener() {
	            			@Override
	            			public void onDownloaded(File fromfile)
	            			{
	            				try {
	            					String newFilename = fromfile.getAbsolutePath();
	            					// A downloaded file becomes the pending picture only if it
	            					// decodes, replacing any URI.
	            					Bitmap bitmap = BitmapUtils.decodeFile(newFilename, 500, 500, 1);
	            					if (bitmap != null) {
	            						pictureView.setImageBitmap(bitmap);
	            						picturePath = newFilename;
	            						pictureUri = null;
	            						pictureChanged = true;
	            					}
	            				} catch (Exception e) {
	            				}
	            			}
	            			
							@Override
							public File getFile() {
								// The download goes to its own fixed temp file, separate from the
								// one writeTag produces.
								return new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "__$$tmp_download$$__.jpg");  
							}

							@Override
							public void onDismiss() {
								
							}}
	            		,
	            		new JAlbumartDownloader.DismissListener() {
							@Override
							public void onDismiss() {
							}});
	            // Browsing stays disabled while the downloader is open, and the labels are redrawn
	            // to show it.
	            browseButton.setEnabled(false);
	            updateButtonLabels();
	        } else {
	            albumArtDownloader.hide();
	            browseButton.setEnabled(true);
	            updateButtonLabels();
	        }
    	} catch (Exception e) {
    	}
    }
    
    public final void updateButtonLabels() {
		// Labels are rebuilt with the buttons' current enabled state, so this must run after
		// setEnabled changes.
		int flat_color = downloadButton.getCurrentTextColor();
        
		downloadButton.setText(MediaUtils.makeIconTextWithDrawable(getContext(),
				darkTheme,
				getContext().getString(R.string.download),
				getContext().getResources().getDrawable(R.drawable.ic_menu_download),
				flat_color, downloadButton.isEnabled()));

		browseButton.setText(MediaUtils.makeIconTextWithDrawable(getContext(),
				darkTheme,
				getContext().getString(R.string.browse),
				getContext().getResources().getDrawable(R.drawable.ic_menu_search),
				flat_color, browseButton.isEnabled()));
    }

	public final void pickImage() {
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	intent.setType("image/*");
    	// Request code 1000 is matched in onActivityResult.
    	startActivityForResult(intent, 1000);
	}
	
	public final void showDefaultImage() {
		if (!darkTheme)
			pictureView.setImageResource(R.drawable.defimage_track_500);
		else
			pictureView.setImageResource(R.drawable.defimage_track_500_white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_tag_edit_browse:
			pickImage();
			break;
		case R.id.picture_tag_edit_download:
			downloadArtwork();
			break;
		case R.id.picture_tag_edit_resize:
			showResizeDialog();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1000) {
			// requireActivity throws IllegalStateException if the fragment is no longer attached,
			// which stops the result from being handled.
			requireActivity();
			if (resultCode == Activity.RESULT_OK && intent != null) {
				try { 
					Uri selectedImage = intent.getData();
					// The MediaStore DATA column is queried to turn the picked item into a file
					// path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = requireActivity().getContentResolver().query(
							selectedImage, 
							filePathColumn,
							null, 
							null, 
							null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// A missing column gives a null path; the URI decode below runs whenever the
					// path yields no bitmap.
					String filePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();

					Bitmap bitmap = null;
					bitmap = BitmapUtils.decodeFile(filePath, 500, 500, 1);
					if (bitmap != null) {
						pictureView.setImageBitmap(bitmap);
						picturePath = filePath;
						pictureUri = null;					
						pictureChanged = true;
					} else {
						// The URI is decoded directly, and only the URI is kept, so writeTag
						// re-encodes it.
						bitmap = BitmapUtils.decodeUri(getContext(), selectedImage, 500, 500, 1);
						if (bitmap != null) {
							pictureView.setImageBitmap(bitmap);
							picturePath = null;
							pictureUri = selectedImage;
							pictureChanged = true;
						}
					}
				} catch (Exception e) {
					// On failure both pending sources are cleared, while pictureChanged keeps its
					// earlier value.
					picturePath = null;
					pictureUri = null;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			try {
				// Restores the pending picture source chosen before the fragment was recreated.
				picturePath = savedInstanceState.getString("picturePath");
				String uri = savedInstanceState.getString("pictureUri");
				if (uri != null)
					pictureUri = Uri.parse(uri);
			} catch (Exception ignore) {
			}
		}
		
		resizeSize = preferences.getInt("TagEdit_Picture_Resize", 500);
		// A negative stored size is replaced by the default of 500.
		if (resizeSize < 0) resizeSize = 500;
		
        try {
            // Back first closes an open downloader; only when there is none, or hide() returns
            // false, does the callback remove itself and pass the back press on, and removing
            // first keeps it from catching that press again.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback (true) {
                @Override
                public void handleOnBackPressed() {
                	try {
	                	browseButton.setEnabled(true);
	                    updateButtonLabels();

	                    if (albumArtDownloader == null || !albumArtDownloader.hide()) {
	                        remove();
	                        requireActivity().onBackPressed();
	                    }
                	} catch (Exception e) {
                	}
                }
            });
        } catch (Exception e) {
        }
	}
}
