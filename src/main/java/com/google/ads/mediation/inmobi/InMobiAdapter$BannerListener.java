package com.google.ads.mediation.inmobi;

import com.google.ads.AdRequest;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
 * Banner ad listener for InMobiAdapter.
 */
class BannerListener implements IMAdListener {
  /**
   * Adapter that owns this listener.
   */
  final InMobiAdapter adapter;

  BannerListener(InMobiAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Called when an ad request is successfully completed for the InMobi banner view.
   * 
   * @param adView The InMobi banner view that completed an ad request.
   */
  @Override
  public void onAdRequestCompleted(IMAdView adView) {
    // Arms the flag so that the next ad screen or leave event is reported as a click once.
    adapter.adLoaded = true;
    adapter.bannerListener.a(adapter);
  }

  /**
   * Called when an ad request fails for the InMobi banner view.
   * 
   * @param adView The InMobi banner view that failed an ad request.
   * @param errorCode The error code received for the ad request failure.
   */
  @Override
  public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
    // Both timeouts are reported as NO_FILL. INVALID_APP_ID and any unlisted code are reported as
    // INVALID_REQUEST.
    switch (errorCode) {
      case NO_FILL:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case AD_FETCH_TIMEOUT:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case INVALID_APP_ID:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
        break;
      case AD_RENDERING_TIMEOUT:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case INVALID_REQUEST:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
        break;
      case NETWORK_ERROR:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.NETWORK_ERROR);
        break;
      case INTERNAL_ERROR:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.INTERNAL_ERROR);
        break;
      default:
        adapter.bannerListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
    }
  }

  /**
   * Called when an ad screen is dismissed for the InMobi banner view.
   * 
   * @param adView The InMobi banner view for which an ad screen was dismissed.
   */
  @Override
  public void onDismissAdScreen(IMAdView adView) {
    // Re-arms the flag, so the next ad screen after a dismiss counts as a new click. Clearing
    // adScreenShowing stops a later leave event from consuming that flag.
    adapter.adLoaded = true;
    adapter.adScreenShowing = false;
    adapter.bannerListener.b();
  }

  /**
   * Called when focus has left the InMobi banner view.
   * 
   * @param adView The InMobi banner view which has had focus leave.
   */
  @Override
  public void onLeaveApplication(IMAdView adView) {
    // The click callbacks fire only while the flag is armed. If a screen is showing, the flag is
    // consumed here so the same interaction is not counted again. The leave event itself is always
    // forwarded.
    if (adapter.adLoaded) {
      if (adapter.adScreenShowing) {
        adapter.adLoaded = false;
      }
      adapter.bannerListener.d();
      adapter.bannerListener.a();
    }
    adapter.bannerListener.c();
  }

  /**
   * Called when an ad screen appears in response to touching a banner ad.
   * 
   * @param adView The InMobi banner view on which the ad was touched.
   */
  @Override
  public void onShowAdScreen(IMAdView adView) {
    // Fires the click callbacks at most once per load or dismiss. A second screen before either of
    // those is not counted.
    if (adapter.adLoaded) {
      adapter.adLoaded = false;
      adapter.adScreenShowing = true;
      adapter.bannerListener.d();
      adapter.bannerListener.a();
    }
  }
}
