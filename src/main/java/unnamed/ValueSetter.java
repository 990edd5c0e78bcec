/*
 * Callback that hands its stored string to each ResultTarget it receives, once per onResult call.
 */
package unnamed;

public final class ValueSetter implements ResultCallback {
    public final String value;

    public ValueSetter(String str) {
        this.value = str;
    }

    @Override
    public final void onResult(ResultTarget resultTarget) {
        resultTarget.accept(this.value);
    }
}
