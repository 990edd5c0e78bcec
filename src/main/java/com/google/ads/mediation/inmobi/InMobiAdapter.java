package com.google.ads.mediation.inmobi;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.commons.IMCommonUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter class for retrieving, managing, and displaying InMobi banner and interstitial ads.
 */
public final class InMobiAdapter implements MediationBannerAdapter, MediationInterstitialAdapter {

    // DFP ad sizes adapted to InMobi.  If the AdSize specifies an ad size unsupported by InMobi, it
    // fails gracefully.
    private static final AdSize banner320x48Size = new AdSize(320, 48);
    /**
     * These instances are compared by reference further down, so the size matching must be given
     * these same objects and not equal copies.
     */
    private static final AdSize banner320x50Size = new AdSize(320, 50);
    private static final AdSize banner468x60Size = new AdSize(468, 60);
    private static final AdSize banner728x90Size = new AdSize(728, 90);
    private static final AdSize rectangle300x250Size = new AdSize(300, 250);
    private static final AdSize skyscraper120x600Size = new AdSize(120, 600);

    /**
     * InMobi's banner ad view.
     */
    private IMAdView bannerView;

    /**
     * Container for InMobi's banner ad view.
     */
    private FrameLayout bannerContainer;

    /**
     * InMobi's interstitial ad.
     */
    private IMAdInterstitial interstitialAd;

    /**
     * The listener for banner ads.  It receives the banner events forwarded by the BannerListener.
     */
    MediationBannerListener bannerListener;

    /**
     * The listener for interstitial ads.  It receives the interstitial events forwarded by the
     * InterstitialListener.
     */
    MediationInterstitialListener interstitialListener;

    /**
     * Whether the next ad screen shown for the banner counts as a click.
     */
    boolean adLoaded;

    /**
     * Whether or not an ad screen is showing.
     */
    boolean adScreenShowing;

    /**
     * Builds an IMAdRequest based on a AdRequest and optional InMobi adapter extras.
     *
     * @param request An AdRequest object.
     * @param networkExtras An InMobi extras object.  Can be null.
     * @return An IMAdRequest for an ad request.
     */
    private static IMAdRequest buildRequest(MediationAdRequest request, InMobiAdapterExtras networkExtras) {
        // Missing extras become an empty extras object, so the reads below need no null checks of
        // their own. Each optional value is copied only when non-null, and the InMobi request
        // keeps its default otherwise.
        if (networkExtras == null) {
            networkExtras = new InMobiAdapterExtras();
        }

        IMAdRequest imRequest = new IMAdRequest();
        if (request.c() != null) {
            imRequest.setAge(request.c());
        }
        if (networkExtras.a() != null) {
            imRequest.setAreaCode(networkExtras.a());
        }
        if (request.e() != null) {
            imRequest.setLocationInquiryAllowed(true);
            imRequest.setCurrentLocation(request.e());
        }
        if (request.b() != null) {
            // The date is wrapped in a Calendar using the default time zone and locale, because
            // the date of birth setter takes a Calendar.
            Calendar c = Calendar.getInstance();
            c.setTime(request.b());
            imRequest.setDateOfBirth(c);
        }
        if (networkExtras.b() != null) {
            imRequest.setEducation(networkExtras.b());
        }
        if (networkExtras.c() != null) {
            imRequest.setEthnicity(networkExtras.c());
        }
        if (request.a() != null) {
            // Only MALE and FEMALE set a gender. Any other value leaves the gender unset.
            switch (request.a()) {
                case MALE:
                    imRequest.setGender(IMAdRequest.GenderType.MALE);
                    break;
                case FEMALE:
                    imRequest.setGender(IMAdRequest.GenderType.FEMALE);
                    break;
            }
        }
        if (networkExtras.d() != null) {
            imRequest.setIncome(networkExtras.d());
        }
        if (networkExtras.e() != null) {
            // Elements are joined with a comma and a space. For example, sports and music become
            // "sports, music".
            imRequest.setInterests(TextUtils.join(", ", networkExtras.e()));
        }
        if (request.d() != null) {
            imRequest.setKeywords(TextUtils.join(", ", request.d()));
        }
        if (networkExtras.f() != null) {
            imRequest.setPostalCode(networkExtras.f());
        }
        if (networkExtras.g() != null) {
            imRequest.setSearchString(networkExtras.g());
        }
        // This is a static setter, not a per-request field. The mask from the most recent
        // request's extras applies to every later request.
        IMCommonUtil.setDeviceIDMask(networkExtras.h());
        // Test mode is always written, unlike the optional fields above.
        imRequest.setTestMode(request.f());
        // A fixed parameter map is attached to every request, whatever the extras hold.
        Map<String, String> map = new HashMap<String, String>();
        map.put("tp", "c_gwhirl");
        imRequest.setRequestParams(map);

        return imRequest;
    }

    /**
     * Requests a banner ad from InMobi.  Calls back to MediationBannerListener on success or
     * failure.
     *
     * @param bannerListener The listener to receive banner ad callbacks.
     * @param activity The Activity that will contain the banner ad.
     * @param serverParameters Request parameters for communicating to InMobi.
     * @param adSize The requested banner ad size.
     * @param request Ad request object for InMobi that specifies user information and tracking
     * parameters to configure this ad.
     * @param networkExtras InMobi extras for configuring this ad.
     */
    @Override
    public final void a(MediationBannerListener bannerListener,
                                  Activity activity,
                                  MediationServerParameters serverParameters,
                                  AdSize adSize,
                                  MediationAdRequest request,
                                  NetworkExtras networkExtras) {
        // The casts assume the mediation layer passes the classes returned by b() and c(). Any
        // other type throws ClassCastException here.
        InMobiAdapterServerParameters castedServerParameters = (InMobiAdapterServerParameters) serverParameters;
        InMobiAdapterExtras castedNetworkExtras = (InMobiAdapterExtras) networkExtras;

        // The InMobi ad view requires a minimum API level of 7.
        if (Build.VERSION.SDK_INT < 7) {
            // No view is created, so d() keeps returning whatever container it held before.
            bannerListener.a(this, AdRequest.ErrorCode.INVALID_REQUEST);
            return;
        }

        // Stored before the load starts, because BannerListener reads this field when InMobi
        // reports back.
        this.bannerListener = bannerListener;

        // Picks one of the six supported sizes. The result is compared by reference below.
        // Anything other than one of these constants, including null, ends the request with
        // INVALID_REQUEST.
        AdSize size = adSize.a(banner320x48Size,
                               banner320x50Size,
                               banner468x60Size,
                               banner728x90Size,
                               rectangle300x250Size,
                               skyscraper120x600Size);
        // InMobi ad unit id for the chosen size.
        int intSize;
        if (size == banner320x48Size) {
            intSize = 9;
        } else if (size == banner320x50Size) {
            intSize = 15;
        } else if (size == banner468x60Size) {
            intSize = 12;
        } else if (size == banner728x90Size) {
            intSize = 11;
        } else if (size == rectangle300x250Size) {
            intSize = 10;
        } else if (size == skyscraper120x600Size) {
            intSize = 13;
        } else {
            bannerListener.a(this, AdRequest.ErrorCode.INVALID_REQUEST);
            return;
        }

        // The container is sized from the matched AdSize, not from the requested one.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(size.a(activity), size.b(activity));

        // Set the adapters internal values.
        bannerView = new IMAdView(activity, intSize, castedServerParameters.a);
        // Set before loadNewAd so that the first load already uses these settings.
        bannerView.setRefreshInterval(-1);
        bannerView.setAnimationType(IMAdView.AnimationType.ANIMATION_OFF);
        // A new listener is created per request. It reads and writes this adapter's fields, so one
        // adapter serves one banner at a time.
        bannerView.setIMAdListener(new BannerListener(this));
        bannerContainer = new FrameLayout(activity);
        bannerContainer.setLayoutParams(containerLayoutParams);
        bannerContainer.addView(bannerView);

        // The view is already inside its container, so d() returns a usable container as soon as
        // this call returns.
        bannerView.loadNewAd(buildRequest(request, castedNetworkExtras));
    }

    /**
     * Does nothing.
     */
    @Override
    public final void a() {
    }

    /**
     * Returns the container of the banner ad view.
     *
     * @return The banner container.
     */
    @Override
    public final View d() {
        // Null until a banner request passes both the API level check and the size check.
        return bannerContainer;
    }

    /**
     * Returns the NetworkExtras class for this adapter.
     *
     * @return The InMobiAdapterExtras.class NetworkExtras object.
     */
    @Override
    public final Class b() {
        return InMobiAdapterExtras.class;
    }

    /**
     * Requests an interstitial ad from InMobi.
     *
     * @param interstitialListener Listener for interstitial ad callbacks.
     * @param activity The Activity that will show the interstitial ad.
     * @param serverParameters InMobi interstitial server parameters.
     * @param adRequest General information for requesting an ad.
     * @param networkExtras InMobi configuration for the ad request.
     */
    @Override
    public final void a(MediationInterstitialListener interstitialListener,
                                     Activity activity,
                                     MediationServerParameters serverParameters,
                                     MediationAdRequest adRequest,
                                     NetworkExtras networkExtras) {
        InMobiAdapterServerParameters castedServerParameters = (InMobiAdapterServerParameters) serverParameters;
        InMobiAdapterExtras castedNetworkExtras = (InMobiAdapterExtras) networkExtras;

        // The InMobi interstitial ad view requires a minimum API level of 7.
        if (Build.VERSION.SDK_INT < 7) {
            interstitialListener.a(this, AdRequest.ErrorCode.INVALID_REQUEST);
            return;
        }

        // Stored before loadNewAd, because InterstitialListener reads this field for every
        // callback.
        this.interstitialListener = interstitialListener;

        // Uses the same server parameter field as the banner, so one parameter class serves both
        // ad types.
        interstitialAd = new IMAdInterstitial(activity, castedServerParameters.a);
        interstitialAd.setIMAdInterstitialListener(new InterstitialListener(this));

        interstitialAd.loadNewAd(buildRequest(adRequest, castedNetworkExtras));
    }

    /**
     * Shows the interstitial ad.
     */
    @Override
    public final void e() {
        // Requires an earlier interstitial request that passed the API level check. Until then
        // interstitialAd is null.
        interstitialAd.show();
    }

    /**
     * Returns the NetworkServerParameters class for this adapter.
     *
     * @return The InMobiAdapterServerParameters.class NetworkServerParameters object.
     */
    @Override
    public final Class c() {
        return InMobiAdapterServerParameters.class;
    }
}
