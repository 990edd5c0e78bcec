/*
 * Factory whose get builds a new Instance each call; getInstance returns the shared provider.
 */
package unnamed;

public final class InstanceProvider implements Factory {

  public static InstanceProvider getInstance() {
    return SharedState.sharedInstance;
  }

  @Override
  public Object get() {
    return new Instance();
  }
}
