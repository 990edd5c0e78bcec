/*
 * Runnable that passes its config's target to Flags.start; a null config throws at construction.
 */
package unnamed;

import java.util.Objects;

public final class ServiceStarter implements Runnable {
  public final ServiceConfig options;

  public ServiceStarter(ServiceConfig options){ this.options = Objects.requireNonNull(options); }

  @Override
  public final void run(){
    Flags.start(options.target);
  }
}
