/*
 * Builds a new SignalRequest on each get call from three providers: version info, a JSON extras
 * object and an ad type string. Each request gets a fresh random request id. The providers are
 * read again on every call, since no value is kept between calls.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.UUID;

import org.json.JSONObject;

public final class RequestFactory implements Factory {
  public final Provider2 versionProvider;

  public final Provider2 extrasProvider;

  public final Provider2 adTypeProvider;

  public RequestFactory(Provider2 versionProvider,
      Provider2 extrasProvider, Provider2 adTypeProvider) {
    this.versionProvider = versionProvider;
    this.extrasProvider = extrasProvider;
    this.adTypeProvider = adTypeProvider;
  }

  public static RequestFactory create(Provider2 versionProvider,
      Provider2 extrasProvider, Provider2 adTypeProvider) {
    return new RequestFactory(versionProvider, extrasProvider, adTypeProvider);
  }

  @Override
  public final Object get() {
    VersionInfoParcel version = ((VersionInfoProvider) versionProvider).getVersionInfo();
    JSONObject extras = (JSONObject) extrasProvider.get();
    String adType = (String) adTypeProvider.get();
    // Comparing from the literal side makes a null ad type give false instead of throwing. Only
    // the exact string native counts, so Native gives false.
    boolean isNative = "native".equals(adType);
    ErrorReporter.init();
    String requestId = UUID.randomUUID().toString();
    return new SignalRequest(requestId, version, adType, extras, false, isNative);
  }
}
