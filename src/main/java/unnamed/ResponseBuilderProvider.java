/*
 * Assembles a ResponseLoader on each get: it takes the component root and five inputs from its
 * providers, feeds them into a fresh request builder together with new response, network and event
 * modules, and returns the built component's loader.
 */
package unnamed;

public final class ResponseBuilderProvider
    implements InstanceFactory {
  public final InstanceProvider builderProvider;
  public final InstanceProvider settingsProvider;
  public final InstanceProvider requestProvider;
  public final InstanceProvider cookieProvider;
  public final InstanceProvider networkProvider;
  public final InstanceProvider signalProvider;

  public ResponseBuilderProvider(
      final InstanceProvider provider,
      final InstanceProvider provider2,
      final InstanceProvider provider3,
      final InstanceProvider provider4,
      final InstanceProvider provider5,
      final InstanceProvider provider6) {
    this.builderProvider = provider;
    this.settingsProvider = provider2;
    this.requestProvider = provider3;
    this.cookieProvider = provider4;
    this.networkProvider = provider5;
    this.signalProvider = provider6;
  }

  public static ResponseBuilderProvider create(
      final InstanceProvider provider,
      final InstanceProvider provider2,
      final InstanceProvider provider3,
      final InstanceProvider provider4,
      final InstanceProvider provider5,
      final InstanceProvider provider6) {
    return new ResponseBuilderProvider(provider, provider2, provider3, provider4, provider5,
        provider6);
  }

  @Override
  public final Object get() {
    ComponentRoot root = (ComponentRoot) this.builderProvider.get();
    // This provider, the next two and the network one are cast to concrete module classes, so
    // passing another kind of provider throws ClassCastException.
    SettingsHolder settings = ((SettingsModule) this.settingsProvider).provide();
    RequestInfo request = ((RequestModule) this.requestProvider).provide();
    CookieInfo cookies = ((CookieModule) this.cookieProvider).provide();
    NetworkConfig network = ((NetworkModule) this.networkProvider).get();
    SignalSource signals = (SignalSource) this.signalProvider.get();
    RequestBuilder builder = root.newRequestBuilder();
    // Only the settings holder's value() is passed, not the holder itself.
    builder.setSettings(settings.value());
    builder.setRequest(request);
    builder.setCookies(cookies);
    // The response and event modules are created fresh, each with a null argument, on every call.
    builder.setResponseModule(new ResponseModule(null));
    builder.setNetworkAdapter(new NetworkAdapter(network, null));
    builder.setEventModule(new EventModule(null));
    // The signal module is attached only when the SIGNAL_MODULE_ENABLED flag is true; otherwise
    // the builder goes without one.
    if ((Boolean) FlagRegistry.instance().value(Flags.SIGNAL_MODULE_ENABLED)) {
      builder.setSignalModule(SignalModule.of(signals));
    }
    ResponseLoader loader = builder.build().loader();
    Checks.notNull(loader);
    return loader;
  }
}
