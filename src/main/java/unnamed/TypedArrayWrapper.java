/*
 * Wraps a TypedArray of styled attributes together with its Context, obtained through three static
 * factories that mirror the Context overloads. Most getters delegate straight to the array.
 * Colors, drawables and fonts given as resource ids are first resolved through helper loaders, and
 * some of these getters fall back to the array. The caller must call recycle when finished and
 * must not read the wrapper afterwards, because the platform reuses recycled arrays.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TypedArrayWrapper {
    public final Context context;
    /**
     * Scratch value reused for font loading, created on the first getFont call that has a nonzero
     * resource id.
     */
    public TypedValue cachedValue;
    public final TypedArray typedArray;

    public TypedArrayWrapper(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public static TypedArrayWrapper obtainStyledAttrs(Context context, int resId, int[] attrs) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(resId, attrs));
    }

    public static TypedArrayWrapper obtainStyledAttrsFromSet(Context context, AttributeSet set, int[] attrs) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs));
    }

    /**
     * defStyleAttr and defStyleRes supply values for attributes absent from set, following the
     * platform's styling rules.
     */
    public static TypedArrayWrapper obtainStyledAttrsWithDefaults(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public boolean getBoolean(int index, boolean defValue) {
        return typedArray.getBoolean(index, defValue);
    }

    public int getColor(int index, int defValue) {
        return typedArray.getColor(index, defValue);
    }

    /**
     * Returns the helper's list when the attribute holds a nonzero resource id and the helper
     * finds a list. Otherwise the array resolves the value itself, which also covers literal color
     * values.
     */
    public ColorStateList getColorStateList(int index) {
        if (typedArray.hasValue(index)) {
            int colorStateListId = typedArray.getResourceId(index, 0);
            if (colorStateListId != 0) {
                ColorStateList colorStateList = ColorResources.getColorStateList(context, colorStateListId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public float getDimension(int index, float defValue) {
        return typedArray.getDimension(index, defValue);
    }

    public int getDimensionPixelOffset(int index, int defValue) {
        return typedArray.getDimensionPixelOffset(index, defValue);
    }

    public int getDimensionPixelSize(int index, int defValue) {
        return typedArray.getDimensionPixelSize(index, defValue);
    }

    /**
     * A nonzero resource id always goes to ColorResources, and its result is returned as is, even
     * when null; only values without a resource id fall back to the array.
     */
    public Drawable getDrawable(int index) {
        if (typedArray.hasValue(index)) {
            int drawableId = typedArray.getResourceId(index, 0);
            if (drawableId != 0) {
                return ColorResources.getDrawable(context, drawableId);
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Unlike getDrawable, this has no fallback: a missing attribute or a value without a resource
     * id gives null.
     */
    public Drawable getDrawableFromCompat(int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return ResourceManager.getInstance().loadDrawable(context, resourceId, true);
            }
        }
        return null;
    }

    public float getFloat(int index, float defValue) {
        return typedArray.getFloat(index, defValue);
    }

    /**
     * A missing attribute reads as id 0 and returns null without loading anything.
     */
    public Typeface getFont(int index, int textStyle, FontLoader.FontCallback callback) {
        int fontId = typedArray.getResourceId(index, 0);
        if (fontId == 0) {
            return null;
        }
        if (cachedValue == null) {
            cachedValue = new TypedValue();
        }
        return FontLoader.loadFont(context, fontId, cachedValue, textStyle, callback);
    }

    public int getInt(int index, int defValue) {
        return typedArray.getInt(index, defValue);
    }

    public int getInteger(int index, int defValue) {
        return typedArray.getInteger(index, defValue);
    }

    public int getLayoutDimension(int index, int defValue) {
        return typedArray.getLayoutDimension(index, defValue);
    }

    public int getResourceId(int index, int defValue) {
        return typedArray.getResourceId(index, defValue);
    }

    public String getString(int index) {
        return typedArray.getString(index);
    }

    public CharSequence getText(int index) {
        return typedArray.getText(index);
    }

    public CharSequence[] getTextArray(int index) {
        return typedArray.getTextArray(index);
    }

    public TypedArray getTypedArray() {
        return typedArray;
    }

    public boolean hasValue(int index) {
        return typedArray.hasValue(index);
    }

    public TypedValue peekValue(int index) {
        return typedArray.peekValue(index);
    }

    /**
     * The array must not be used after this call, including through getTypedArray.
     */
    public void recycle() {
        typedArray.recycle();
    }
}
