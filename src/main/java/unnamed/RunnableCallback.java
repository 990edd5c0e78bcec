/*
 * Adapts a CallbackOwner to Runnable by forwarding run to onCallback; a null owner is rejected
 * with NullPointerException at construction.
 */
package unnamed;

import java.util.Objects;

public final class RunnableCallback implements Runnable
{
    public final CallbackOwner owner;
    
    public RunnableCallback(final CallbackOwner owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.onCallback();
    }
}
