/*
 * Factory whose get() builds a new MapPair on each call. It asks the first provider and then the
 * second for their current values. of() is a static shorthand for the constructor.
 */
package unnamed;

import java.util.Map;

public final class MapPairProvider implements Factory<MapPair> {
  public final Provider2<Map> firstProvider;
  public final Provider2<Map> secondProvider;

  public MapPairProvider(
      Provider2<Map> firstProvider,
      Provider2<Map> secondProvider) {
    
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public final MapPair get() {
    return new MapPair(firstProvider.get(), secondProvider.get());
  }

  public static MapPairProvider of(
      Provider2<Map> firstProvider,
      Provider2<Map> secondProvider) {
    return new MapPairProvider(firstProvider, secondProvider);
  }
}
