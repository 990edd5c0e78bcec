/*
 * Copies two optional JSON objects into bundles as strings. populate writes both into the main
 * bundle of a BundlePair, while populateCommon writes only the common object into the pair's
 * commonBundle.
 */
package unnamed;

import android.os.BaseBundle;

import javax.annotation.Nullable;

import org.json.JSONObject;

public final class ForwardedCldBundler implements BundlePopulator {
    @Nullable
    public final JSONObject cld;
    @Nullable
    public final JSONObject commonCld;

    public ForwardedCldBundler(@Nullable JSONObject cld, @Nullable JSONObject commonCld) {
        this.cld = cld;
        this.commonCld = commonCld;
    }

    @Override
    public final void populate(Object obj) {
        // obj must be a BundlePair or this cast throws.
        BaseBundle bundle = ((BundlePair) obj).bundle;
        JSONObject json = this.cld;
        // A null object leaves its key unset instead of writing any value.
        if (json != null) {
            bundle.putString("fwd_cld", json.toString());
        }
        JSONObject commonJson = this.commonCld;
        if (commonJson != null) {
            bundle.putString("fwd_common_cld", commonJson.toString());
        }
    }

    @Override
    public final void populateCommon(Object obj) {
        JSONObject json = this.commonCld;
        BundlePair pair = (BundlePair) obj;
        if (json != null) {
            pair.commonBundle.putString("fwd_common_cld", json.toString());
        }
    }
}
