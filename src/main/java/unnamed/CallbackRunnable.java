/*
 * Runnable that, when run, looks up the dispatcher through the component's owner at that moment
 * and passes it the stored callback.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {

    public final ResultListener3 callback;
    public final ComponentRegistry component;

    public CallbackRunnable(final ComponentRegistry component, final ResultListener3 callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void run() {
        component.owner.getDispatcher().dispatch(callback);
    }
}
