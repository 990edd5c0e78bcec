/*
 * Declares the surface of an ad session as an Android binder interface. It covers accessors for
 * the ad's text, images, media, rating, price and advertiser, playback controls for seeking,
 * starting and pausing, and registration of several listeners. Bundle-based calls pass extras in
 * and out and save or restore state.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface IAdSession extends IInterface {
    String getCreativeId();

    List getImages();

    String getBody();

    String getCallToAction();

    String getAdUnitId();

    String getStore();

    MediaContent getMediaContent();

    String getHeadline();

    boolean isLoaded();

    boolean canHandle(Bundle extras);

    void seekTo(long milliseconds);

    void start();

    ObjectWrapper getContainer();

    boolean isReady();

    AppConfigInfo getAdapterInfo();

    void saveState(Bundle b);

    long getDuration();

    ObjectWrapper getView();

    double getRating();

    RemoteMediaItem getInfo();

    void pause();

    VideoController getVideoController();

    void setFullScreenListener(FullScreenListener listener);

    void setAdMetadataListener(AdMetadataListener listener);

    void setPaidListener(PaidListener listener);

    void setListener(AdListener listener);

    void sendEvent(Bundle extras);

    List getItems();

    void restoreState(Bundle b);

    Bundle getExtras();

    void destroy();

    String getPrice();

    AdvertiserInfo getAdvertiser();

    void show();
}
