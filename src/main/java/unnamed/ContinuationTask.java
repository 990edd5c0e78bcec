/*
 * Turns a finished Task of one result type into a continuation value of another.
 */
package unnamed;

public interface ContinuationTask<TResult, TContinuationResult> {
  TContinuationResult continueWith(Task<TResult> task);
}
