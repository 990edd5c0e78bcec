/*
 * Forwards toggle events to a Toggleable: true calls enable and false calls disable. A null target
 * is rejected at construction.
 */
package unnamed;

import java.util.Objects;

public final class ToggleListenerAdapter implements ToggleListener {
   public final Toggleable target;

   public ToggleListenerAdapter(Toggleable target) {
      Objects.requireNonNull(target);
      this.target = target;
   }

   @Override
   public final void onToggle(boolean enabled) {
      if (enabled) {
         this.target.enable();
      } else {
         this.target.disable();
      }

   }
}
