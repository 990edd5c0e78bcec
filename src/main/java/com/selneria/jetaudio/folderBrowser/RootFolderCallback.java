package com.selneria.jetaudio.folderBrowser;

/**
 * Used when the music root could not be opened either; goes back to the original folder.
 *
 */
public class RootFolderCallback implements JFolderBrowserWnd.FileListCallback
  {
  public final FolderBackCallback owner;

  public RootFolderCallback(FolderBackCallback o)
    {
    owner = o;
    }

  @Override
  public void onResult(boolean result)
    {
    // Second stage: the music root failed too. Returning to the original target passes no
    // callback, so the chain ends there.
    if (!result)
      {
      // Switch back to the original path
      owner.browser.loadFolder(owner.target, false, false, null);
      }
    else
      {
      // Only a folder that opened is saved as the last path.
      owner.browser.saveLastPath();
      }
    }
  }
