/*
 * Wraps a map of parameters as a ParamsHolder, storing the given map reference as is.
 */
package unnamed;

import java.util.Map;

public final class ParamsWrapper implements ParamsHolder {
    public final Map params;

    public ParamsWrapper(Map params) {
        this.params = params;
    }
}
