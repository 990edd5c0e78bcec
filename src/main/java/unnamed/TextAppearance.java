/*
 * Holds text-appearance style attributes read once from a style resource and applies them to a
 * TextPaint. The typeface is resolved lazily: createTypefaceIfNeeded builds a fallback from the
 * family name or the generic family code, loadTypeface tries the font resource synchronously, and
 * fetchFontAsync requests it through FontLoader with callbacks. fontLoaded marks that loading has
 * finished, whether or not it succeeded, so later calls return the cached typeface. applyFont and
 * updateDrawState choose the synchronous or asynchronous path from FontLoadingPolicy.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

public class TextAppearance {

    private static final String TAG = "TextAppearance";

    public final float textSize;
    public final ColorStateList textColor;
    public final ColorStateList textColorHint;
    public final ColorStateList textColorLink;
    public final int textStyle;
    public final int fontFamily;
    public final String fontFamilyName;
    public final int fontId;

    public final boolean textAllCaps;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public boolean fontLoaded = false;
    public Typeface typeface;

    public TextAppearance(Context context, int id) {
        TypedArray array = context.obtainStyledAttributes(id, ResourceIds.TextAppearance);
        textSize = array.getDimension(ResourceIds.TextAppearance_textSize, 0.0f);
        textColor = ResourceUtils.getColorStateList(context, array, ResourceIds.TextAppearance_textColor);
        textColorLink = ResourceUtils.getColorStateList(context, array, ResourceIds.TextAppearance_textColorLink);
        textColorHint = ResourceUtils.getColorStateList(context, array, ResourceIds.TextAppearance_textColorHint);

        textStyle = array.getInt(ResourceIds.TextAppearance_textStyle, 0);
        // Generic family code; the default 1 maps to sans serif in createTypefaceIfNeeded.
        fontFamily = array.getInt(ResourceIds.TextAppearance_typeface, 1);
        int typefaceIndex = ResourceUtils.firstDefinedIndex(array, ResourceIds.TextAppearance_fontFamily, ResourceIds.TextAppearance_fontFamilyFallback);
        // A resource id of 0 means there is no font resource, which fetchFontAsync treats as
        // already loaded.
        fontId = array.getResourceId(typefaceIndex, 0);
        fontFamilyName = array.getString(typefaceIndex);

        textAllCaps = array.getBoolean(ResourceIds.TextAppearance_textAllCaps, false);
        shadowColor = ResourceUtils.getColorStateList(context, array, ResourceIds.TextAppearance_shadowColor);
        shadowDx = array.getFloat(ResourceIds.TextAppearance_shadowDx, 0.0f);
        shadowDy = array.getFloat(ResourceIds.TextAppearance_shadowDy, 0.0f);
        shadowRadius = array.getFloat(ResourceIds.TextAppearance_shadowRadius, 0.0f);
        // Recycled only after every attribute has been read out.
        array.recycle();
    }

    public final void createTypefaceIfNeeded() {
        // The named family wins. When there is none, or creation gives null, the generic code
        // picks sans serif (1), serif (2), monospace (3) or the default face, and then the text
        // style is applied. An already set typeface is left alone.
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }
        if (typeface == null) {
            switch (fontFamily) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;

                case 2:
                    typeface = Typeface.SERIF;
                    break;

                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;

                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public Typeface resolveTypeface() {
        createTypefaceIfNeeded();
        return typeface;
    }

    public Typeface loadTypeface(Context context) {
        if (fontLoaded) {
            return typeface;
        }
        // Restricted contexts skip the resource and go straight to the fallback.
        if (!context.isRestricted()) {
            try {
                Typeface font = FontLoader.loadFont(context, fontId);
                // Assigned before the null check, so a null load leaves typeface null and the
                // fallback below fills it; missing or unsupported resources fall back silently.
                this.typeface = font;
                if (font != null) {
                    typeface = Typeface.create(font, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d(TAG, "Error loading font " + fontFamilyName, e);
            }
        }
        createTypefaceIfNeeded();
        // Set after every attempt, so a failed load is not retried.
        fontLoaded = true;
        return typeface;
    }

    public void fetchFontAsync(Context context, FontResultCallback fontCallback) {
        if (FontLoadingPolicy.isSynchronous()) {
            loadTypeface(context);
        } else {
            createTypefaceIfNeeded();
        }
        int resId = fontId;
        // With no font resource there is nothing to fetch, so the callback fires at once with the
        // fallback and synchronous set to true.
        if (resId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            fontCallback.onFontRetrieved(typeface, true);
            return;
        }
        try {
            // Every outcome sets fontLoaded, including the exceptions caught below; failures
            // report 1 for a missing resource and -3 for other errors.
            FontLoader.fetchFont(context, resId, new FontLoader.Callback() {
                @Override
                public void onLoaded(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    fontLoaded = true;
                    fontCallback.onFontRetrieved(TextAppearance.this.typeface, false);
                }

                @Override
                public void onFailed(int reason) {
                    fontLoaded = true;
                    fontCallback.onFontRetrievalFailed(reason);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            fontCallback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d(TAG, "Error loading font " + fontFamilyName, e);
            fontLoaded = true;
            fontCallback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * Applies the fallback typeface straight away, then re-applies when the real font arrives; on
     * failure the paint keeps the fallback.
     */
    public void applyToPaintAsync(Context context, TextPaint paint, FontResultCallback callback) {
        applyFontToPaint(paint, resolveTypeface());
        fetchFontAsync(context, new FontResultCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface2, boolean fontResolvedSynchronously) {
                applyFontToPaint(paint, typeface2);
                callback.onFontRetrieved(typeface2, fontResolvedSynchronously);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    public void updateDrawState(Context context, TextPaint drawState, FontResultCallback callback) {
        applyFont(context, drawState, callback);
        ColorStateList textColor = this.textColor;
        // Text color follows the paint's drawable state and is black when no color is set; the
        // shadow is transparent in that case.
        drawState.setColor(textColor != null ? textColor.getColorForState(drawState.drawableState, textColor.getDefaultColor()) : Color.BLACK);
        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        ColorStateList shadowColor = this.shadowColor;
        drawState.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor != null ? shadowColor.getColorForState(drawState.drawableState, shadowColor.getDefaultColor()) : Color.TRANSPARENT);
    }

    public void applyFont(Context context, TextPaint paint, FontResultCallback callback) {
        if (FontLoadingPolicy.isSynchronous()) {
            this.applyFontToPaint(paint, loadTypeface(context));
        } else {
            this.applyToPaintAsync(context, paint, callback);
        }
    }

    /**
     * Sets the typeface and size, faking only the style bits the font lacks. With textStyle
     * bold-italic (3) and a bold font (1), 3 & ~1 = 2, so italic is faked by a -0.25 skew and bold
     * is not.
     */
    public void applyFontToPaint(TextPaint tp, Typeface font) {
        tp.setTypeface(font);
        // style bits requested but missing from the typeface are faked on the paint
        int style = textStyle & ~font.getStyle();
        boolean needsFakeBold = (style & Typeface.BOLD) != 0;
        boolean needsFakeItalic = (style & Typeface.ITALIC) != 0;
        tp.setFakeBoldText(needsFakeBold);
        tp.setTextSkewX(needsFakeItalic ? -0.25f : 0.0f);
        tp.setTextSize(textSize);
    }
}
