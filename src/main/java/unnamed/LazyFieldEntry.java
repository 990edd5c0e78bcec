/*
 * Map entry view whose stored values are lazy message fields: reads unwrap the field, writes go
 * into it, and the key comes straight from the wrapped entry.
 */
package unnamed;

import java.util.Map;

public final class LazyFieldEntry
        implements Map.Entry {

    public final Map.Entry entry;

    public LazyFieldEntry(Map.Entry entry, LazyEntryAccess access) {
        this.entry = entry;
    }

    public final LazyMessageField getLazyValue() {
        return (LazyMessageField) entry.getValue();
    }

    @Override
    public final Object getKey() {
        return entry.getKey();
    }

    @Override
    public final Object getValue() {
        // A null field reads as null instead of being unwrapped.
        LazyMessageField field = (LazyMessageField) entry.getValue();
        if (field != null) {
            return field.getValue();
        }
        return null;
    }

    @Override
    public final Object setValue(Object value) {
        // Only message values are accepted; anything else is rejected before the field is touched.
        if (!(value instanceof LiteMessage)) {
            throw new IllegalArgumentException("LazyField now only used for MessageSet, and the value of MessageSet must be an instance of MessageLite");
        }
        LazyMessageField field = (LazyMessageField) entry.getValue();
        return field.setValue((LiteMessage) value);
    }
}
