/*
 * Callback that receives an OperationResult through its single onResult method.
 */
package unnamed;

public interface ResultCallback {
   void onResult(OperationResult result);
}
