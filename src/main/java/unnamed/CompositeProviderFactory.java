/*
 * Builds a new Dependencies object on each get by pulling a Clock and a Looper from the first two
 * providers and a Driver and a Scheduler from the last two. The third and fourth providers are
 * cast to DriverFactory and SchedulerFactory themselves, so they must be of those types.
 */
package unnamed;

public final class CompositeProviderFactory implements Factory {
  public final Provider firstSource;
  public final Provider secondSource;
  public final Provider thirdSource;
  public final Provider fourthSource;

  public CompositeProviderFactory(
      Provider first, Provider second,
      Provider third, Provider fourth) {
    this.firstSource = first;
    this.secondSource = second;
    this.thirdSource = third;
    this.fourthSource = fourth;
  }

  @Override
  public Object get() {
    final Clock clock = (Clock) firstSource.get();
    final Looper handlerThread = (Looper) secondSource.get();
    final Driver taskScheduler = ((DriverFactory) thirdSource).get();
    final Scheduler bleScheduler = ((SchedulerFactory) fourthSource).get();
    // Dependencies takes the scheduler before the driver, the reverse of the providers' order.
    return new Dependencies(clock, handlerThread, bleScheduler, taskScheduler);
  }

  public static CompositeProviderFactory create(
      Provider first,
      Provider second,
      Provider third,
      Provider fourth) {
    return new CompositeProviderFactory(
          first,
          second,
          third,
          fourth);
  }
}
