/*
 * Stores the fourth constructor argument as index; no other argument is kept.
 */
package unnamed;

public final class ConfigHolder {
    public final int index;

    public ConfigHolder(int first, int second, int third, int index, int fifth, int sixth, int seventh, int eighth, int ninth) {
        this.index = index;
    }
}
