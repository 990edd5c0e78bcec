/*
 * Puts a stored pair's first and second, cast to String, into each element as key and value;
 * elements must be KeyValueTarget.
 */
package unnamed;

import android.util.Pair;

public final class StringPairSetter implements ElementAction {

    public final Pair keyValue;

    public StringPairSetter(Pair keyValue) {
        this.keyValue = keyValue;
    }

    @Override
    public final void apply(Object element) {
        String key = (String) keyValue.first;
        String value = (String) keyValue.second;
        ((KeyValueTarget) element).put(key, value);
    }
}
