/*
 * Three nullable fields are converted to and from a map keyed 0, 1 and 2 through MapSerializable.
 */
package unnamed;

import java.util.HashMap;

public final class MapBackedState extends MapSerializable {
    public Boolean active;
    public Boolean ready;
    public Long timestamp;

    public MapBackedState(String str) {
        HashMap map = MapSerializable.parseMap(str);
        // A null parse result leaves every field null. A value of the wrong type throws
        // ClassCastException.
        if (map != null) {
            timestamp = (Long) map.get(0);
            ready = (Boolean) map.get(1);
            active = (Boolean) map.get(2);
        }
    }

    @Override
    public final HashMap toMap() {
        HashMap map = new HashMap<>();
        map.put(0, timestamp);
        map.put(1, ready);
        map.put(2, active);
        return map;
    }
}
