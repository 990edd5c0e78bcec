/*
 * Callback that passes every value it receives to ValueHolder's setValue.
 */
package unnamed;

public final class BytesWrapper extends ValueHolder implements ValueCallback {

    public BytesWrapper(byte[] bytes) {
    }

    @Override
    public final void onValue(Object obj) {
        super.setValue(obj);
    }
}
