/*
 * Exposes two view ids from the generated R class as constants.
 */
package unnamed;

import com.selneria.jetaudio.R;

final public class ResourceIds2 {
    public static final int PRIMARY_RES_ID = R.id.play_pause_primary;
    public static final int SECONDARY_RES_ID = R.id.play_pause_secondary;
}
