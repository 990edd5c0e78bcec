package com.google.ads.mediation.inmobi;

import com.google.ads.AdRequest;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

/**
 * Interstitial ad listener for InMobiAdapter.
 */
class InterstitialListener implements IMAdInterstitialListener {
  /**
   * Adapter that owns this listener.
   */
  final InMobiAdapter adapter;

  InterstitialListener(InMobiAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Called when an ad request failed for the InMobi interstitial ad.
   * 
   * @param imInterstitial The InMobi interstitial ad for which an ad request failed.
   * @param errorCode The error code received for the ad request failure.
   */
  @Override
  public void onAdRequestFailed(IMAdInterstitial imInterstitial, IMAdRequest.ErrorCode errorCode) {
    // Same mapping as the banner listener: both timeouts become NO_FILL, and INVALID_APP_ID and
    // any unlisted code become INVALID_REQUEST.
    switch (errorCode) {
      case NO_FILL:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case AD_FETCH_TIMEOUT:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case INVALID_APP_ID:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
        break;
      case AD_RENDERING_TIMEOUT:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.NO_FILL);
        break;
      case INVALID_REQUEST:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
        break;
      case NETWORK_ERROR:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.NETWORK_ERROR);
        break;
      case INTERNAL_ERROR:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.INTERNAL_ERROR);
        break;
      default:
        adapter.interstitialListener.a(adapter, AdRequest.ErrorCode.INVALID_REQUEST);
    }
  }

  /**
   * Called when an ad request was successfully completed for the InMobi interstitial ad.
   * 
   * @param imInterstitial The InMobi interstitial ad that completed an ad request.
   */
  @Override
  public void onAdRequestLoaded(IMAdInterstitial imInterstitial) {
    // Unlike the banner, no click flags are kept here, and each InMobi event is forwarded as it
    // arrives.
    adapter.interstitialListener.a(adapter);
  }

  /**
   * Called when an ad screen is dismissed for the InMobi interstitial ad.
   * 
   * @param imInterstitial The InMobi interstitial ad for which an ad screen was dismissed.
   */
  @Override
  public void onDismissAdScreen(IMAdInterstitial imInterstitial) {
    // Forwarded on every dismiss, with no check that a show or ad screen came first.
    adapter.interstitialListener.b();
  }

  /**
   * Called when focus has left the InMobi interstitial ad.
   * 
   * @param imInterstitial The InMobi interstitial ad which has had focus leave.
   */
  @Override
  public void onLeaveApplication(IMAdInterstitial imInterstitial) {
    // Forwarded unconditionally, so repeated InMobi leave events produce repeated mediation
    // callbacks.
    adapter.interstitialListener.c();
  }

  /**
   * Called when an ad screen appears in response to touching an interstitial ad.
   * 
   * @param imInterstitial The InMobi interstitial ad on which the ad was touched.
   */
  @Override
  public void onShowAdScreen(IMAdInterstitial imInterstitial) {
    // Every ad screen is forwarded, including repeats for the same loaded interstitial.
    adapter.interstitialListener.a();
  }
}
