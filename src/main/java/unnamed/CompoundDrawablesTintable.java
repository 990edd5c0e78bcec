/*
 * Declares setters that apply one tint list and one PorterDuff blend mode to an implementer's
 * compound drawables.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface CompoundDrawablesTintable {
    public void setSupportCompoundDrawablesTintList(ColorStateList tint);

    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
