/*
 * Deprecated callback with a single no-argument completion method.
 */
package unnamed;

@Deprecated
public interface CompletionListener
{
    void onComplete();
}
