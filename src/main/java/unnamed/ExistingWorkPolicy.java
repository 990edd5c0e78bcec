/*
 * Four policies for handling existing work; declaration order fixes their ordinal values.
 */
package unnamed;

public enum ExistingWorkPolicy {
   REPLACE,
   KEEP,
   APPEND,
   APPEND_OR_REPLACE;

   private ExistingWorkPolicy() {
   }
}
