package com.selneria.jetaudio.folderBrowser;

import java.io.File;

/**
 * Used when opening a folder failed; tries the music root instead.
 *
 */
public class FolderBackCallback implements JFolderBrowserWnd.FileListCallback
  {
  public final JFolderBrowserWnd browser;
  public final File target;

  public FolderBackCallback(JFolderBrowserWnd b, File t)
    {
    browser = b;
    target = t;
    }

  @Override
  public void onResult(boolean result)
    {
    // On failure, try the music root. This callback is passed along so that a second failure can
    // return to target.
    if (!result)
      {
      // Fall back to the music root
      File music = new File("/$$_music_root_$$");
      browser.loadFolder(music, false, false, new RootFolderCallback(this));
      }
    else
      {
      browser.saveLastPath();
      }
    }
  }
