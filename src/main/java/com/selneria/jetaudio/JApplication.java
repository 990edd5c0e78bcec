/*
 * Application entry point that sets the global context, starts background initialisation and runs
 * the app-open ad logic. It follows both the process lifecycle (onStart when the app comes to the
 * foreground) and individual activity starts. The two handlers share currentActivity and
 * movedToForeground, so the ad is shown on an Activity_Base whichever of the two events arrives
 * first. AppOpenAdManager keeps one cached ad with loading and showing flags. It preloads on two
 * broadcasts and reloads after each dismissal or show failure.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

import unnamed.AdListenerAdapter;
import unnamed.AdLoadFailure;
import unnamed.AdRequestSpec;
import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.OpenAd;
import unnamed.StartupHelper;
import unnamed.c2;

/**
 * Drives app-open ads. onActivityStarted records the last started Activity_Base, and
 * onStart(LifecycleOwner) shows the ad on that activity.
 */
public class JApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * The single manager holding the cached ad, created at the end of onCreate.
     */
    public AppOpenAdManager appOpenAdManager;
    /**
     * An Activity_Base that started while no foreground event was pending; onStart shows the ad on
     * it. Null when nothing is waiting or when the last start should get no ad.
     */
    public Activity currentActivity;
    /**
     * Set by onStart when no activity was waiting, so that the next Activity_Base start shows the
     * ad instead. That start clears the flag.
     */
    public boolean  movedToForeground = false;

    /**
     * Preloads an ad when the change-version broadcast has Flag false and ShowFullScreenAD true,
     * unless the unlocker is purchased. Missing extras default to false, so a bare broadcast never
     * loads.
     */
    public final BroadcastReceiver versionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FeatureFlags.isAdSupported()) {
                boolean applicationChanged = intent.getBooleanExtra("Flag", false);
                boolean showFullScreenAd = intent.getBooleanExtra("ShowFullScreenAD", false);

                if (!applicationChanged && !AdsUtils.isAdUnlockerPurchased(context) && showFullScreenAd) {
                    Logger.log("GAD: AppOpen: try to load ad by MUSIC notification");
                    appOpenAdManager.loadAd(context, false);
                }
            }
        }
    };

    /**
     * Preloads on each one-minute tick unless the unlocker is purchased. loadAd itself drops the
     * call while an ad is loading or showing.
     */
    public final BroadcastReceiver ticReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AdsUtils.isAdUnlockerPurchased(context)) {
                Logger.log("GAD: AppOpen: try to load ad by TIC notification");
                appOpenAdManager.loadAd(context, false);
            }
        }
    };

    public JApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.appContext = this;
        Logger.log("APP: onCreate");

        // StartupHelper.initialize runs off the main thread and onCreate does not wait for it.
        new Thread() {
            public void run() {
                StartupHelper.initialize(JApplication.this);
            }
        }.start();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);

        // Both receivers are registered only when ads are supported.
        if (FeatureFlags.isAdSupported()) {
            Logger.registerReceiver(this, versionChangeReceiver, new IntentFilter("com.selneria.jetaudio.changeVersion"));
            Logger.registerReceiver(this, ticReceiver, new IntentFilter("com.selneria.jetaudio.ticOneMinute"));
        }

        appOpenAdManager = new AppOpenAdManager();
    }

    @Override  // DefaultLifecycleObserver
    public void onPause(LifecycleOwner owner) {
    }

    @Override  // DefaultLifecycleObserver
    public void onStart(LifecycleOwner owner) {
        Logger.log("GAD: AppOpen: onStart");
        // With ads disabled nothing else happens, so neither currentActivity nor movedToForeground
        // changes.
        if (FeatureFlags.isAdDisabled()) {
            return;
        }

        if (FeatureFlags.isAdSupported()) {
            if (currentActivity != null) {
                Logger.log("GAD: AppOpen: onStart: " + currentActivity.toString());
                // An Activity_Base that reports hasPlaybackItem() gets no ad this time.
                if ((currentActivity instanceof Activity_Base) && ((Activity_Base) currentActivity).hasPlaybackItem()) {
                    Logger.log("GAD: AppOpen: onStart: CloudAuthorization working. " + currentActivity.toString());
                } else {
                    if (!AdsUtils.isAdUnlockerPurchased(this)) {
                        appOpenAdManager.showAd(currentActivity, false);
                    }
                }
                // Cleared so the same waiting activity is not given an ad again on a later
                // foreground event.
                currentActivity = null;
            } else {
                // No activity has started yet, so the show is deferred to onActivityStarted.
                Logger.log("GAD: AppOpen: onStart: save to movedToForeground");
                movedToForeground = true;
            }
        }
    }

    @Override  // DefaultLifecycleObserver
    public void onResume(LifecycleOwner owner) {
        Logger.log("GAD: AppOpen: onResume");

    }

    @Override  // DefaultLifecycleObserver
    public void onDestroy(LifecycleOwner owner) {

    }

    @Override  // DefaultLifecycleObserver
    public void onCreate(LifecycleOwner owner) {

    }

    @Override  // DefaultLifecycleObserver
    public void onStop(LifecycleOwner owner) {
        Logger.log("GAD: AppOpen: onStop");

    }

    /**
     * Holds at most one loaded ad. adLoading and adShowing stop loads and shows from overlapping.
     * loadTime, in milliseconds, drives the expiry check in isAdAvailable.
     */
    public class AppOpenAdManager {
        public OpenAd appOpenAd = null;
        public boolean adLoading = false;
        public boolean adShowing = false;
        public long loadTime = 0;

        public final void loadAd(Context context, boolean showAfterLoad) {
            // Only one request at a time, and none while an ad is on screen; the call is simply
            // dropped.
            if (adLoading || adShowing) {
                Logger.log("GAD: AppOpen: load ad: isLoading or showing");
                return;
            }

            // This check only logs, and clears an expired ad. The cached ad is discarded below and
            // a new one is requested in every case.
            if (isAdAvailable()) {
                Logger.log("GAD: AppOpen: load ad: already loaded");
            }
            appOpenAd = null;
            adLoading = true;

            AdRequestSpec request = new AdRequestSpec.Builder().build();
            String adUnitId = StartupHelper.getAdUnitId(false);
            OpenAd.load(
                    context,
                    adUnitId,
                    request,
                    new OpenAd.LoadCallback() {
                        @Override
                        public void onLoadFailed(AdLoadFailure loadAdError) {
                            Logger.log("GAD: AppOpen: failed to load: " + loadAdError.getMessage());
                            // Clearing adLoading lets the next broadcast or foreground event try
                            // again.
                            appOpenAd = null;
                            adLoading = false;
                        }

                        @Override
                        public void onLoaded(OpenAd ad) {
                            Logger.log("GAD: AppOpen: ad loaded.");
                            adLoading = false;
                            appOpenAd = ad;
                            loadTime = (new Date()).getTime();
                            // Only an Activity context can show the ad. true skips the
                            // availability check, which the ad that just loaded already passes.
                            if (showAfterLoad && (context instanceof Activity)) {
                                showAd((Activity)context, true);
                            }
                        }
                    });
        }

        public final boolean isAdAvailable() {
            if (appOpenAd == null) return false;

            // Age in whole seconds. Example: an ad loaded 3 hours ago gives 10800, which is under
            // the 14400 limit, so it is kept. In test mode the limit is 300, so the same ad would
            // expire.
            long dateDifference = ((new Date()).getTime() - loadTime) / 1000;
            long expirationTime;
            if (FeatureFlags.isTestMode()) {
                expirationTime = 5 * 60; // 5 minutes
            } else {
                expirationTime = 4 * 3600; // 4 hours
            }

            Logger.log("GAD: AppOpen: check loading time: " + dateDifference + " <- " + expirationTime);
            // An age at or past the limit counts as expired. The stale ad is dropped so the caller
            // treats it as missing.
            boolean expired = dateDifference >= expirationTime;
            if (expired) {
                Logger.log("GAD: AppOpen: expired -> reload");
                appOpenAd = null;
                return false;
            } else {
                return true;
            }
        }

        /**
         * Shows the cached ad on the given activity. If no ad is usable and skipLoadingTime is
         * false, it starts a load for next time and shows nothing now.
         */
        public void showAd(Activity activity, boolean skipLoadingTime) {
            if (adShowing) {
                Logger.log("GAD: AppOpen: ad is already showing.");
                return;
            }

            if (!isAdAvailable() && !skipLoadingTime) {
                Logger.log("GAD: AppOpen: ad is not ready yet.");
                loadAd(activity, false);
                return;
            }

            // Dismissal and show failure both clear the ad and adShowing, then preload the next ad
            // using the activity as context.
            appOpenAd.setFullScreenCallback(
                    new AdListenerAdapter() {
                        @Override
                        public void onAdDismissed() {
                            Logger.log("GAD: AppOpen: Ad dismissed fullscreen content.");
                            appOpenAd = null;
                            adShowing = false;

                            loadAd(activity, false);
                        }

                        @Override
                        public void onAdShowFailed(c2 adError) {
                            Logger.log("GAD: AppOpen: Ad failed to show fullscreen content: " + adError.c() + ", " + adError.toString());

                            appOpenAd = null;
                            adShowing = false;

                            loadAd(activity, false);
                        }

                        @Override
                        public void onAdShown() {
                            Logger.log("GAD: AppOpen: Ad showed fullscreen content.");
                        }
                    });
            // Set before show() so that loadAd and onActivityStarted ignore calls made while the
            // ad is up.
            adShowing = true;
            appOpenAd.show(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Decides where the app-open ad goes when an activity starts. MusicBrowserActivity and
     * activities that are not Activity_Base clear any waiting target. An Activity_Base gets the ad
     * now if onStart already ran; otherwise it becomes the target that onStart will use.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Logger.log("GAD: AppOpen: onActivityStarted: " + activity.toString());
        if (!FeatureFlags.isAdSupported()) {
            return;
        }

        // A start while an ad is up leaves currentActivity and movedToForeground untouched.
        if (appOpenAdManager.adShowing) {
            Logger.log("GAD: AppOpen: onActivityStarted: AdIsShowing");
            return;
        }

        if (activity instanceof MusicBrowserActivity) {
            currentActivity = null;
            Logger.log("GAD: AppOpen: onActivityStarted: MusicBrowserActivity. currentActivity=null");
            return;
        } else if (activity instanceof Activity_Base) {
            if (movedToForeground) {
                Logger.log("GAD: AppOpen: onActivityStarted: showAd by MovedToForeground");
                if (!AdsUtils.isAdUnlockerPurchased(this)) {
                    appOpenAdManager.showAd(activity, false);
                }
                // The flag is used up whether or not the ad was shown.
                movedToForeground = false;
                return;
            } else {
                Logger.log("GAD: AppOpen: onActivityStarted: save to currentActivity");
                currentActivity = activity;
            }
        } else {
            Logger.log("GAD: AppOpen: onActivityStarted: NOT Activity_Base. currentActivity=null");
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
