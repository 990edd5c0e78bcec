/*
 * Declares a binder interface whose factory methods each take one to three WrappedObject
 * arguments, most also an IContextHandle and an int, and return a result of its own
 * Parcelable-named type.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzr;

public interface AdLoaderBuilderCreator extends IInterface {
    ServiceCallback createAdRequestHandler(WrappedObject objectWrapper, IContextHandle iContextHandle, int i, IFrameListener iFrameListener);

    ParcelableNativeAd createNativeAdManager(WrappedObject objectWrapper, String str, IContextHandle iContextHandle, int i);

    ParcelableRequest createSearchAdManager(WrappedObject objectWrapper, IContextHandle iContextHandle, int i);

    /**
     * Takes three wrapped objects and no handle or int, unlike most factories here.
     */
    ParcelableVideoResult createNativeAdMapper(WrappedObject objectWrapper, WrappedObject objectWrapper2, WrappedObject objectWrapper3);

    /**
     * Four factories return ParcelableAdResponse; this one, createAdManagerWithConfig and
     * createInAppAdManager share one signature with a zzr and a String.
     */
    ParcelableAdResponse createBannerAdManagerWithConfig(WrappedObject objectWrapper, zzr zzr, String str, IContextHandle iContextHandle, int i);

    /**
     * The only factory that takes nothing but one wrapped object.
     */
    ParcelableCallback createAdInspector(WrappedObject objectWrapper);

    ParcelableResult createBannerAdManager(WrappedObject objectWrapper, String str, IContextHandle iContextHandle, int i);

    ParcelableAdOptions createAdLoaderBuilder(WrappedObject objectWrapper, IContextHandle iContextHandle, int i);

    ParcelableView createAppOpenAd(WrappedObject objectWrapper, IContextHandle iContextHandle, int i);

    ParcelableAdResponse createAdManagerWithConfig(WrappedObject objectWrapper, zzr zzr, String str, IContextHandle iContextHandle, int i);

    ParcelableBanner createAdOverlay(WrappedObject objectWrapper, int i);

    ParcelableEvent createNativeAdViewDelegate(WrappedObject objectWrapper, WrappedObject objectWrapper2);

    ParcelableSession createRewardedAd(WrappedObject objectWrapper, IContextHandle iContextHandle, int i);

    ParcelableFormat createInterstitialAd(WrappedObject objectWrapper, IContextHandle iContextHandle, int i);

    ParcelableAdResponse createInAppAdManager(WrappedObject objectWrapper, zzr zzr, String str, IContextHandle iContextHandle, int i);

    /**
     * The fourth ParcelableAdResponse factory, and the only one of the four without an
     * IContextHandle.
     */
    ParcelableAdResponse createAdManagerLite(WrappedObject objectWrapper, zzr zzr, String str, int i);
}
