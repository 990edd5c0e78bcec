/*
 * Serves incoming binder transactions for a remote interface whose descriptor string is handed to
 * BaseBinder. dispatchTransaction switches on the transaction code and unmarshals that code's
 * arguments from the data parcel in a fixed order. It then calls the matching create method, which
 * this class does not implement, and writes the returned object into the reply as a strong binder.
 * Every handled code writes the no-exception header before its result. The argument order for each
 * code must stay in step with whatever side writes the parcel.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzr;

/**
 * Abstract because the create methods called from dispatchTransaction are not implemented here. It
 * declares no fields, so any state lives in BaseBinder or the subclass.
 */
public abstract class ClientApiStub extends BaseBinder implements AdLoaderBuilderCreator {

    /**
     * Passes the interface descriptor string up to BaseBinder, which is the only setup the stub
     * performs.
     */
    public ClientApiStub() {
        super("com.google.android.gms.ads.internal.client.IClientApi");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                // Each interface argument arrives as a raw binder and is wrapped through its
                // type's asInterface helper before use.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                // The zzr argument is read through its CREATOR with readTypedObject, and in this
                // layout it sits between the first binder and the string.
                zzr adSize = (zzr) ParcelUtils.readTypedObject(data, zzr.CREATOR);
                String readString = data.readString();
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                // Runs after every argument for this code has been consumed and before the create
                // method is called, so the check covers the whole argument list.
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableAdResponse createAdManagerWithConfig = createAdManagerWithConfig(objectWrapper, adSize, readString, contextHandle, intValue);
                // The no-exception header has to come before the result, because the reading side
                // takes the exception status first and only then the interface binder.
                reply.writeNoException();
                // The result goes back as a strong binder reference to whatever object the create
                // method returned.
                ParcelUtils.writeStrongInterface(reply, createAdManagerWithConfig);
                return true;
            }
            // Uses the same five-argument layout as code 1 (binder, zzr, string, context binder,
            // int) but is routed to createInAppAdManager.
            case 2: {
                ObjectWrapper objectWrapper2 = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzr adSize2 = (zzr) ParcelUtils.readTypedObject(data, zzr.CREATOR);
                String readString2 = data.readString();
                IContextHandle contextHandle2 = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue2 = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableAdResponse createInAppAdManager = createInAppAdManager(objectWrapper2, adSize2, readString2, contextHandle2, intValue2);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createInAppAdManager);
                return true;
            }
            // Code 3 drops the zzr argument, so the layout is binder, string, context binder, int,
            // and the result type differs from codes 1 and 2.
            case 3: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                String readString = data.readString();
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableResult createBannerAdManager = createBannerAdManager(objectWrapper, readString, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createBannerAdManager);
                return true;
            }
            case 4: {
                ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, null);
                return true;
            }
            case 5: {
                // Both arguments are plain wrapped binders read back to back, and the first one
                // read becomes the first parameter of createNativeAdViewDelegate.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ObjectWrapper objectWrapper2 = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableEvent createNativeAdViewDelegate = createNativeAdViewDelegate(objectWrapper, objectWrapper2);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createNativeAdViewDelegate);
                return true;
            }
            case 6: {
                // Reads binder, context binder, then int. Codes 14, 15, 17 and 18 read this same
                // three-argument layout and differ only in the method called and its result type.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableAdOptions createAdLoaderBuilder = createAdLoaderBuilder(objectWrapper, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAdLoaderBuilder);
                return true;
            }
            case 7: {
                ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, null);
                return true;
            }
            case 8: {
                // A single wrapped binder is the whole argument list here.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableCallback createAdInspector = createAdInspector(objectWrapper);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAdInspector);
                return true;
            }
            case 9: {
                // The int follows the binder directly, with no context handle between them, unlike
                // the codes that take an IContextHandle.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableBanner createAdOverlay = createAdOverlay(objectWrapper, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAdOverlay);
                return true;
            }
            case 10: {
                // Like code 1 without the IContextHandle: binder, zzr, string, int, in that order,
                // passed to createAdManagerLite.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzr adSize = (zzr) ParcelUtils.readTypedObject(data, zzr.CREATOR);
                String readString = data.readString();
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableAdResponse createAdManagerLite = createAdManagerLite(objectWrapper, adSize, readString, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAdManagerLite);
                return true;
            }
            case 11: {
                // Three wrapped binders arrive in a row, and their read order fixes which one
                // becomes each parameter of createNativeAdMapper.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ObjectWrapper objectWrapper2 = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ObjectWrapper objectWrapper3 = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableVideoResult createNativeAdMapper = createNativeAdMapper(objectWrapper, objectWrapper2, objectWrapper3);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createNativeAdMapper);
                return true;
            }
            case 12: {
                // Same layout as code 3 (binder, string, context binder, int), dispatched to
                // createNativeAdManager instead.
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                String readString = data.readString();
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableNativeAd createNativeAdManager = createNativeAdManager(objectWrapper, readString, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createNativeAdManager);
                return true;
            }
            case 13: {
                // Repeats the layout of code 1, with the result coming from
                // createBannerAdManagerWithConfig.
                ObjectWrapper objectWrapper3 = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzr adSize3 = (zzr) ParcelUtils.readTypedObject(data, zzr.CREATOR);
                String readString3 = data.readString();
                IContextHandle contextHandle3 = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue3 = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableAdResponse createBannerAdManagerWithConfig = createBannerAdManagerWithConfig(objectWrapper3, adSize3, readString3, contextHandle3, intValue3);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createBannerAdManagerWithConfig);
                return true;
            }
            case 14: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableFormat createInterstitialAd = createInterstitialAd(objectWrapper, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createInterstitialAd);
                return true;
            }
            case 15: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableView createAppOpenAd = createAppOpenAd(objectWrapper, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAppOpenAd);
                return true;
            }
            case 16: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                // The frame listener binder is read last, after the int, which makes this the only
                // code where a binder follows the int. Moving this read earlier would misalign
                // both the int and the listener.
                IFrameListener frameListener = IFrameListenerStub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                // The ServiceCallback result is written back as a strong interface, the same way
                // as every other result.
                ServiceCallback createAdRequestHandler = createAdRequestHandler(objectWrapper, contextHandle, intValue, frameListener);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createAdRequestHandler);
                return true;
            }
            case 17: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableSession createRewardedAd = createRewardedAd(objectWrapper, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createRewardedAd);
                return true;
            }
            case 18: {
                ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                IContextHandle contextHandle = ContextHandleStub.asInterface(data.readStrongBinder());
                int intValue = data.readInt();
                ParcelUtils.enforceNoDataAvail(data);
                ParcelableRequest createSearchAdManager = createSearchAdManager(objectWrapper, contextHandle, intValue);
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, createSearchAdManager);
                return true;
            }
            // Unknown codes fall through to false with nothing written to the reply.
            default:
                return false;
        }
    }
}
