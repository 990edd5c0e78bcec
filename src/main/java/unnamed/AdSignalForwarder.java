/*
 * Adapts an AdResultListener to an AdRequestTarget. Success and finish calls pass straight
 * through. onError builds an AdError and reports it with the ad unit and request ids that were
 * copied from the request data at construction.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcas;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * 广告回调转发器，将回调转发给目标对象，并携带错误信息。
 */
public final class AdSignalForwarder
  implements AdResultListener
{
  public final zzcas errorInfo;
  public final String adUnitId;
  public final String requestId;
  public final AdRequestTarget target;

  public AdSignalForwarder(AdRequestTarget target, AdRequestData data)
  {
    this.target = target;
    errorInfo = data.errorInfo;
    adUnitId = data.adUnitId;
    requestId = data.requestId;
  }

  @Override
  @ParametersAreNonnullByDefault
  public final void onError(zzcas error)
  {

    // These defaults are used when both the stored error object and the passed one are null,
    // giving code 1 with an empty message.
    int errorCode = 1;
    String errorMsg = "";

    // 优先使用从广告数据传入的错误信息，其次使用回调携带的错误
    zzcas info = errorInfo;
    if (info != null) {
        error = info;
    }

    if (error != null) {
        errorCode = error.b;
        errorMsg = error.a;
    }
    AdError adError = new AdError(errorMsg, errorCode);
    this.target.reportError(adError, adUnitId, requestId);
  }

  @Override
  public final void onSuccess()
  {
      target.reportSuccess();
  }

  @Override
  public final void onFinished()
  {
      target.reportFinished();
  }
}
