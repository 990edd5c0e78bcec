/*
 * Creates a new SignalBundle on each get call. Three of the providers are wrapped through
 * ValueHolders.of and passed on. The fourth is read at once as an AdsConfig, whose policy supplies
 * the signals and topics policies.
 */
package unnamed;

public final class SignalBundleFactory implements Factory {
  public final Provider2 contextProvider;

  public final Provider2 signalProvider;

  public final Provider2 scoreProvider;

  public final Provider2 topicsProvider;

  public SignalBundleFactory(Provider2 contextProvider,
      Provider2 signalProvider, Provider2 scoreProvider,
      Provider2 topicsProvider) {
    this.contextProvider = contextProvider;
    this.signalProvider = signalProvider;
    this.scoreProvider = scoreProvider;
    this.topicsProvider = topicsProvider;
  }

  public static SignalBundleFactory create(Provider2 contextProvider,
      Provider2 signalProvider, Provider2 scoreProvider,
      Provider2 topicsProvider) {
    return new SignalBundleFactory(contextProvider, signalProvider, scoreProvider, topicsProvider);
  }

  @Override
  public final Object get() {
    ValueHolder context = ValueHolders.of(contextProvider);
    ValueHolder signalsCache = ValueHolders.of(signalProvider);
    ValueHolder score = ValueHolders.of(scoreProvider);
    // The cast throws ClassCastException if the provider returns anything but an AdsConfig. The
    // same config serves both policy reads below.
    AdsConfig config = (AdsConfig) topicsProvider.get();
    return new SignalBundle(context, signalsCache, score, config.getPolicy().getSignalsPolicy(), config.getPolicy().getTopicsPolicy());
  }
}
