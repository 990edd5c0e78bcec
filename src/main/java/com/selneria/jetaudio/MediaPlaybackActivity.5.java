package com.selneria.jetaudio;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.ui_component.blurview.BlurView;
import unnamed.LatencyKeyUtil;
import unnamed.ListItem;
import unnamed.BitmapColorUtil;
import unnamed.FeatureFlags;
import unnamed.BackgroundRenderer;
import unnamed.Logger;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.ThemeSettings;

public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener,
        View.OnLongClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
        View.OnCreateContextMenuListener {

    public View albumArtAnimView, albumArtContainer3, extraPanelView, extraPanel, albumArtBackground;
    public View balancePanelView, bottomPanelView, controlLayout, albumArtContainer2, centerBackgroundView, bottomControlsView;

    public BlurView topBlurView, bottomBlurView;
    public ImageView albumArtView2;

    public boolean controlsHidden = false;
    public boolean layoutUpdated = false;

    /**
     * Selects the background layout in applyBackground; see the mode groups described there.
     */
    public int displayMode = 0;
    public Bitmap albumArtBitmap2 = null;
    public Bitmap backgroundBitmap = null;
    /**
     * This is the path of the track whose background was last drawn; null makes the next draw call
     * run. Both draw methods read and write it.
     */
    public String cachedArtPath = null;
    public int backgroundPictureMode = 0;
    public String balanceText = "100";

    /**
     * Colors and draws the playback background from albumArt, based on displayMode and
     * ThemeSettings.themeStyle. A null albumArt is always treated as grayscale. Any exception
     * stops the rest of the update, including the blur toggles at the end, and is only printed.
     */
    public final void applyBackground(Bitmap albumArt, boolean grayScale) {
        try {
            int defColor = ThemeSettings.defaultColor();
            int portrait = getBrowserMode();
            if (albumArt == null) {
                grayScale = true;
            }
            View albumArtBackground = this.albumArtBackground;
            View animView = albumArtAnimView;
            if (albumArtBackground != null && animView != null) {
                int displayMode = this.displayMode;
                float startAlpha = 0.0f;
                boolean blurVisible;
                // Modes -1, 0, 1, 2 and 6 share the picture branch at the bottom. Mode 3 draws
                // with offsets, and modes 4 and 5 draw layered backgrounds. Any other value only
                // hides the blur views.
                if (displayMode != -1 && displayMode != 0 && displayMode != 2 && displayMode != 1 && displayMode != 6) {
                    if (displayMode == 3) {
                        albumArtBackground.setBackgroundColor(0x00000000);
                        // This is 0 or 1 with equal odds. 0 derives the colors from one extracted
                        // color; 1 uses the first two entries of the extracted palette.
                        int index = (int) (Math.random() * 2.0);
                        int colorType;
                        // Browser mode 2 selects color type 1, and every other mode selects type
                        // 2. Only mode 1 below adds a vertical offset.
                        if (portrait == 2) {
                            colorType = 1;
                        } else {
                            colorType = 2;
                        }
                        int srcType;
                        int baseColor;
                        int backgroundColor;
                        switch (ThemeSettings.themeStyle) {
                            case 1:
                                backgroundColor = 0xFF707070;
                                srcType = 0;
                                baseColor = backgroundColor;
                                break;
                            case 2:
                            case 3: {
                                if (this.albumArtBitmap2 != null && !grayScale) {
                                    if (index == 0) {
                                        int lightColor = ColorMath.lighten(BitmapColorUtil.extractColor(this.albumArtBitmap2, 0.0f, colorType), 0.2f);
                                        if (ThemeSettings.themeStyle != 2) {
                                            backgroundColor = ColorMath.darken(lightColor, 0.5f);
                                            baseColor = ColorMath.shiftLightness(backgroundColor, -0.2f);
                                        } else {
                                            baseColor = ColorMath.darken(lightColor, 0.5f);
                                            backgroundColor = baseColor;
                                        }
                                    } else {
                                        int[] colors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                        if (ThemeSettings.themeStyle != 2) {
                                            backgroundColor = ColorMath.darken(colors[0], 0.5f);
                                            baseColor = ColorMath.darken(colors[1], 0.3f);
                                        } else {
                                            baseColor = ColorMath.darken(colors[0], 0.5f);
                                            backgroundColor = baseColor;
                                        }
                                    }
                                } else {
                                    baseColor = 0xFF404040;
                                    backgroundColor = baseColor;
                                }
                                if (ThemeSettings.themeStyle == 3) {
                                    srcType = 3;
                                    break;
                                }
                                srcType = 0;
                                break;
                            }
                            case 4:
                                srcType = 0;
                                baseColor = 0xFF000000;
                                backgroundColor = 0xFF000000;
                                break;
                            case 5:
                                backgroundColor = ThemeSettings.accentColor();
                                srcType = 0;
                                baseColor = backgroundColor;
                                break;
                            case 6:
                                srcType = 0;
                                baseColor = 0xFFf0f0f0;
                                backgroundColor = 0xFFf0f0f0;
                                break;
                            case 7:
                            case 8: {
                                if (this.albumArtBitmap2 != null && !grayScale) {
                                    int mainColor;
                                    int secondColor;
                                    if (index == 0) {
                                        int saturated = ColorMath.saturate(BitmapColorUtil.extractColor(this.albumArtBitmap2, 0.0f, colorType), 0.9f);
                                        if (ThemeSettings.themeStyle != 7) {
                                            mainColor = ColorMath.saturate(saturated, 0.9f);
                                            secondColor = ColorMath.shiftLightness(mainColor, -0.2f);
                                        } else {
                                            mainColor = ColorMath.lighten(saturated, 0.9f);
                                            secondColor = mainColor;
                                        }
                                    } else {
                                        int[] colors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                        if (ThemeSettings.themeStyle != 7) {
                                            mainColor = ColorMath.saturate(colors[0], 0.9f);
                                            secondColor = ColorMath.saturate(colors[1], 0.9f);
                                        } else {
                                            mainColor = ColorMath.saturate(colors[0], 0.9f);
                                            secondColor = mainColor;
                                        }
                                    }
                                    backgroundColor = ColorMath.desaturate(mainColor, 0.2f);
                                    baseColor = ColorMath.desaturate(secondColor, 0.2f);
                                } else {
                                    baseColor = 0xFFf0f0f0;
                                    backgroundColor = 0xFFf0f0f0;
                                }
                                if (ThemeSettings.themeStyle == 3) {
                                    srcType = 3;
                                    break;
                                }
                                srcType = 0;
                                break;
                            }
                            default:
                                srcType = 0;
                                baseColor = 0xFF404040;
                                backgroundColor = 0xFF404040;
                                break;
                        }
                        if (portrait == 1) {
                            int topHeight;
                            if (this.balancePanelView != null) {
                                topHeight = this.balancePanelView.getHeight();
                            } else {
                                topHeight = 0;
                            }
                            // The drawing starts below the balance panel, and also below the ad
                            // when one is loaded. For example, a 120 px panel plus a 50 px ad
                            // gives an offset of 170.
                            int topOffset = isAdLoaded() ? topHeight + adHeight : topHeight;
                            // Alpha 0xA0 leaves the container about 63% opaque over the drawn
                            // background.
                            this.albumArtContainer2.setBackgroundColor(ColorMath.withAlpha(backgroundColor, 0xA0));
                            Bitmap albumArtBitmap = this.albumArtBitmap2;
                            int accent = ThemeSettings.accentColor();
                            blurVisible = false;
                            drawBackgroundWithOffsets(animView, albumArtBitmap, grayScale, topOffset, backgroundColor, baseColor, 0, srcType, accent);
                        } else {
                            blurVisible = false;
                            // In the other layout the drawing is shifted right by the album art
                            // view's width. It starts at 0 when there is no bitmap.
                            int leftOffset = this.albumArtBitmap2 != null ? this.albumArtView2.getWidth() : 0;
                            drawBackgroundWithOffsets(animView, this.albumArtBitmap2, grayScale, 0, backgroundColor, baseColor, leftOffset, srcType, ThemeSettings.accentColor());
                        }
                    } else {
                        blurVisible = false;
                        if (displayMode == 4) {
                            albumArtBackground.setBackgroundColor(0x00000000);
                            if (!albumArtBlackWhite) {
                                startAlpha = 1.0f;
                            }
                            int[] cachedColors;
                            if (this.albumArtBitmap2 != null && !grayScale) {
                                int themeStyle = ThemeSettings.themeStyle;
                                // cachedColors stays null for themes other than 2, 3, 7 and 8, and
                                // only those theme cases below read it. A new case that indexes it
                                // must also be added to this condition.
                                if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                                    cachedColors = null;
                                } else {
                                    cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                }
                            } else {
                                // Without usable art all three slots hold the default color, so
                                // the random index 0..2 used by themes 3 and 8 is always in range.
                                cachedColors = new int[3];
                                for (int i = 0; i < 3; i++) {
                                    cachedColors[i] = defColor;
                                }
                            }
                            albumArtBackground.setBackgroundColor(0x00000000);
                            float endAlpha;
                            // Browser mode 2 starts at 0.6 and ends at 0.5, overriding the
                            // black-and-white choice above. Other modes end at 1.0.
                            if (portrait == 2) {
                                startAlpha = 0.6f;
                                endAlpha = 0.5f;
                            } else {
                                endAlpha = 1.0f;
                            }
                            int bgColor;
                            switch (ThemeSettings.themeStyle) {
                                case 0:
                                    bgColor = ColorMath.withAlpha(0xFF404040, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 1:
                                    bgColor = ColorMath.withAlpha(0xFF808080, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF707070);
                                    break;
                                case 2:
                                    bgColor = ColorMath.withAlpha(ColorMath.darken(ColorMath.desaturate(cachedColors[0], 0.3f), 0.5f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 3:
                                    // Math.random() is below 1.0, so the index is 0, 1 or 2.
                                    bgColor = ColorMath.withAlpha(ColorMath.darken(ColorMath.desaturate(cachedColors[(int) (Math.random() * 3.0)], 0.3f), 0.5f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 4:
                                    bgColor = ColorMath.withAlpha(0xFF000000, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF202020);
                                    break;
                                case 5:
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, ThemeSettings.accentColor());
                                    // falls through: no panel tint for this theme
                                default:
                                    bgColor = 0;
                                    break;
                                case 6:
                                    bgColor = ColorMath.withAlpha(0xFFf0f0f0, 0x80);
                                    // Grayscale uses the opaque light color; otherwise alpha 0xD0
                                    // lets some of the art show through.
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                                case 7:
                                    bgColor = ColorMath.withAlpha(ColorMath.desaturate(ColorMath.saturate(cachedColors[0], 0.8f), 0.3f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                                case 8:
                                    bgColor = ColorMath.withAlpha(ColorMath.desaturate(ColorMath.saturate(cachedColors[(int) (Math.random() * 3.0)], 0.8f), 0.3f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                            }
                            if (bottomControlsView != null) {
                                bottomControlsView.setBackgroundColor(bgColor);
                            }
                            // Only this layout tints the panels and turns the blur views on. The
                            // other layout clears most of them to transparent.
                            // centerBackgroundView and extraPanelView are not touched there and
                            // keep their previous color.
                            if (portrait == 1) {
                                controlLayout.setBackgroundColor(bgColor);
                                centerBackgroundView.setBackgroundColor(bgColor);
                                this.albumArtContainer2.setBackgroundColor(bgColor);
                                this.balancePanelView.setBackgroundColor(bgColor);
                                if (bottomPanelView != null) {
                                    bottomPanelView.setBackgroundColor(bgColor);
                                }
                                if (extraPanelView != null) {
                                    extraPanelView.setBackgroundColor(bgColor);
                                }
                                if (extraPanel != null) {
                                    extraPanel.setBackgroundColor(bgColor);
                                }
                                blurVisible = true;
                            } else {
                                controlLayout.setBackgroundColor(0x00000000);
                                this.albumArtContainer2.setBackgroundColor(0x00000000);
                                this.balancePanelView.setBackgroundColor(0x00000000);
                                if (bottomPanelView != null) {
                                    bottomPanelView.setBackgroundColor(0x00000000);
                                }
                                if (extraPanel != null) {
                                    extraPanel.setBackgroundColor(0x00000000);
                                }
                            }
                        } else if (displayMode == 5) {
                            float layerAlpha;
                            // With black-and-white art the layer's first alpha is 0 instead of 1.
                            if (albumArtBlackWhite) {
                                layerAlpha = 0.0f;
                            } else {
                                layerAlpha = 1.0f;
                            }
                            int[] cachedColors;
                            if (this.albumArtBitmap2 != null && !grayScale) {
                                int themeStyle = ThemeSettings.themeStyle;
                                if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                                    cachedColors = null;
                                } else {
                                    cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                }
                            } else {
                                cachedColors = new int[3];
                                for (int i = 0; i < 3; i++) {
                                    cachedColors[i] = defColor;
                                }
                            }
                            switch (ThemeSettings.themeStyle) {
                                case 0:
                                    albumArtBackground.setBackgroundColor(0xA0303030);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0303030, 0xFF) : 0xA0303030);
                                    break;
                                case 1:
                                    albumArtBackground.setBackgroundColor(0xA0707070);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0707070, 0xFF) : 0xA0707070);
                                    break;
                                case 2: {
                                    // & binds tighter than |, so this keeps the RGB of the derived
                                    // color and forces alpha to 0xA0. For example, 0xFF336699
                                    // becomes 0xA0336699.
                                    int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.4f), 0.2f), 0.6f) & 0x00FFFFFF | 0xa0000000;
                                    albumArtBackground.setBackgroundColor(backgroundColor);
                                    // In grayscale the same color is drawn fully opaque.
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(backgroundColor, 0xFF) : backgroundColor);
                                    break;
                                }
                                case 3:
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, cachedColors, 0x80010101);
                                    break;
                                case 4:
                                    albumArtBackground.setBackgroundColor(0xA0000000);
                                    // Without art this theme fills the view with opaque black
                                    // instead of drawing.
                                    if (albumArt == null) {
                                        animView.setBackgroundColor(0xFF000000);
                                        break;
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, 0x010101);
                                    break;
                                case 5: {
                                    // With black-and-white art the layer starts from 0; otherwise
                                    // it uses 0.5 with an end alpha of 0.4.
                                    float accentAlpha = albumArtBlackWhite ? 0.0f : 0.5f;
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    if (albumArt == null) {
                                        animView.setBackgroundColor(defColor);
                                        break;
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, accentAlpha, 0.4f, 0, null, 0x010101);
                                    break;
                                }
                                case 6:
                                    albumArtBackground.setBackgroundColor(0xA0F0F0F0);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0F0F0F0, 0xFF) : 0xA0F0F0F0);
                                    break;
                                case 7: {
                                    int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.9f), 0.9f), 0.05f) & 0x00FFFFFF | 0xa0000000;
                                    albumArtBackground.setBackgroundColor(backgroundColor);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(backgroundColor, 0xFF) : backgroundColor);
                                    break;
                                }
                                case 8: {
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    int backgroundColor = 0x80F0F0F0;
                                    if (grayScale) {
                                        backgroundColor = ColorMath.withAlpha(0x80F0F0F0, 0xFF);
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, cachedColors, backgroundColor);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    blurVisible = false;
                    float rearDarken = 0.5f;
                    // A non-numeric preference value throws NumberFormatException, which ends the
                    // whole update through the outer catch. Settings 1, 2 and 3 map to picture
                    // modes 3, 5 and 7, and anything else maps to 0. The default "2" gives 5.
                    int pictureSetting = Integer.valueOf(preferences.getString("playbackwindow_background_picture_display_mode", "2"));
                    int pictureMode;
                    if (pictureSetting == 1) {
                        pictureMode = 3;
                    } else if (pictureSetting == 2) {
                        pictureMode = 5;
                    } else if (pictureSetting == 3) {
                        pictureMode = 7;
                    } else {
                        pictureMode = 0;
                    }
                    // Grayscale ignores the picture setting and always uses mode 0.
                    if (grayScale) {
                        pictureMode = 0;
                    }
                    int[] cachedColors;
                    if (this.albumArtBitmap2 != null && !grayScale) {
                        int themeStyle = ThemeSettings.themeStyle;
                        if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                            cachedColors = null;
                        } else {
                            cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                        }
                    } else {
                        cachedColors = new int[3];
                        for (int i = 0; i < 3; i++) {
                            cachedColors[i] = defColor;
                        }
                    }
                    // With a background bitmap the end alpha is 0.8 for mode -1 and 0.6 otherwise.
                    // Without one it is 0.5 and 0.3.
                    float endAlpha;
                    if (backgroundBitmap != null) {
                        if (this.displayMode == -1) {
                            endAlpha = 0.8f;
                        } else {
                            endAlpha = 0.6f;
                        }
                    } else if (this.displayMode == -1) {
                        endAlpha = 0.5f;
                    } else {
                        endAlpha = 0.3f;
                    }
                    float pictureAlpha;
                    if (!ThemeSettings.isLightBackground()) {
                        pictureAlpha = 0.6f;
                    } else {
                        pictureAlpha = 0.5f;
                    }
                    // An active picture mode raises the start alpha by 0.3. That gives 0.6 to 0.9
                    // on a dark background and 0.5 to 0.8 on a light one. Black-and-white art
                    // keeps the start at 0.
                    if (pictureMode > 0) {
                        pictureAlpha += 0.3f;
                    }
                    if (!albumArtBlackWhite) {
                        startAlpha = pictureAlpha;
                    }
                    switch (ThemeSettings.themeStyle) {
                        case 0: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFF303030;
                            } else {
                                backgroundColor = 0x80303030;
                            }
                            if (this.displayMode == -1) {
                                backgroundColor = 0x80303030;
                            }
                            // When a picture mode is active, the color goes through addChannels
                            // with -64 before use.
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 1: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFF909090;
                            } else {
                                backgroundColor = 0xA0909090;
                            }
                            if (this.displayMode == -1) {
                                backgroundColor = 0xA0FFFFFF;
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 2: {
                            // Mode -1 darkens by rearDarken (0.5), and other modes darken by 0.4.
                            float darkenAmount = this.displayMode != -1 ? 0.4f : rearDarken;
                            int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], darkenAmount), 0.2f), 0.6f) & 0x00FFFFFF | 0xa0000000;
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 3:
                            albumArtBackground.setBackgroundColor(0x00000000);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, cachedColors, 0);
                            break;
                        case 4:
                            // Integer.MIN_VALUE is 0x80000000, which is black at alpha 0x80.
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(Integer.MIN_VALUE, -64) : Integer.MIN_VALUE);
                            if (albumArt == null) {
                                animView.setBackgroundColor(0xFF000000);
                                break;
                            }
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        case 5: {
                            albumArtBackground.setBackgroundColor(0x00000000);
                            // The end alpha is raised by 0.1 for this theme; for example, 0.3
                            // becomes 0.4 and 0.8 becomes 0.9.
                            float accentEndAlpha = endAlpha + 0.1f;
                            if (albumArt == null) {
                                animView.setBackgroundColor(0xFF000000);
                                break;
                            }
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, accentEndAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 6: {
                            int backgroundColor;
                            if (this.displayMode == -1) {
                                backgroundColor = 0xD0F0F0F0;
                            } else {
                                backgroundColor = 0xE0F0F0F0;
                            }
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            // Themes 6, 7 and 8 always end at 1.0, ignoring the computed endAlpha.
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, null, 0);
                            break;
                        }
                        case 7: {
                            int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.9f), 0.9f), 0.05f) & 0x00FFFFFF | 0xe0000000;
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, null, 0);
                            break;
                        }
                        case 8: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFFf0f0f0;
                            } else {
                                backgroundColor = 0xA0F0F0F0;
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, cachedColors, 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // blurVisible is true only for display mode 4 in browser mode 1.
                if (topBlurView != null) {
                    topBlurView.setBlurVisible(blurVisible);
                }
                if (bottomBlurView != null) {
                    bottomBlurView.setBlurVisible(blurVisible);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String DEFAULT_LATENCY_KEY = "player_visualization_latency_default";
    private static final String BLUETOOTH_LATENCY_KEY = "player_visualization_latency_bluetooth";

    /**
     * Returns the preference key for visualization latency. Output type 2 uses the Bluetooth key,
     * suffixed with a value derived from the device name when that name is non-empty. If the name
     * lookup throws, the plain Bluetooth key assigned just before is kept. Every other output type
     * shares the default key.
     */
    public final String getLatencyKey() {
        final int outputType = getOutputType();
        String latencyKey;
        if (outputType == 2) {
            latencyKey = BLUETOOTH_LATENCY_KEY;
            try {
                final String bluetoothName = playbackService.getBluetoothName();
                if (!TextUtils.isEmpty(bluetoothName)) {
                    latencyKey = BLUETOOTH_LATENCY_KEY + "_" + LatencyKeyUtil.keyFor(bluetoothName);
                }
                Logger.debug("VIS: latency: bluetooth key: " + latencyKey);
            } catch (Exception e) {
                // ignore
            }
        } else {
            latencyKey = DEFAULT_LATENCY_KEY;
            Logger.debug("VIS: latency: default key: " + latencyKey);
        }
        return latencyKey;
    }

    /**
     * Draws the album-art background into v at most once per track, with a zero offset. All other
     * arguments go to the renderer unchanged.
     */
    public final void drawBackgroundLayer(View v, Bitmap albumArt, boolean monoTheme, float horizontalAlpha,
                                          float verticalAlpha, int pictureMode, int cachedGradientColors[], int backgroundColor) {
        String filePath = MediaUtils.currentTrackPath();
        // Despite the name, this is true only when a path was cached earlier and the current track
        // path differs from it. A null current path against a cached one also counts as changed.
        boolean themeChanged = (cachedArtPath != null && !cachedArtPath.equals(filePath));

        // Redraw only on the first call or when the current track changed
        if (cachedArtPath != null && !themeChanged) {
            return;
        }
        // The path is stored before drawing, so if the renderer throws, the same track is not
        // redrawn on later calls. drawBackgroundWithOffsets shares this field, so whichever method
        // runs first for a track claims it. The other then returns early until the track changes.
        cachedArtPath = filePath;
        // The animated transition needs all of these: a newer platform, activityState 3, a
        // different track replacing one already drawn, and no playback in progress. The first draw
        // for a fresh cache is always static.
        if (BuildUtils.isNewerPlatform() && activityState == 3 && themeChanged && !isPlayingState()) {
            BackgroundRenderer.drawAnimated(this, v, albumArt, monoTheme, pictureMode, horizontalAlpha,
                    verticalAlpha, 0, cachedGradientColors, backgroundColor, ThemeSettings.accentColor());
            return;
        }
        BackgroundRenderer.draw(this, v, albumArt, monoTheme, pictureMode, horizontalAlpha,
                verticalAlpha, 0, cachedGradientColors, backgroundColor, ThemeSettings.accentColor());
    }

    @Override
    public void updateMenuTitles(ListItem parent) {
        super.updateMenuTitles(parent);
        if (parent != null) {
            // Failures here are swallowed, so the base menu update done above still stands.
            try {
                if (FeatureFlags.isVisualizationEnabled()) {
                    // Child 20 gets a check mark appended when visualization is ready, and
                    // trailing spaces otherwise.
                    View child = parent.findChildView(20);
                    if (child != null) {
                        TextView tv2 = child.findViewById(R.id.tv_title);
                        String text = getString(R.string.visualization);
                        if (isVisualizationReady()) {
                            text = text + "    ✓";
                        } else {
                            text = text + "      ";
                        }
                        tv2.setText(text);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns the service's output type code. When the service call throws or reports -1, it falls
     * back to AudioManager: 2 when Bluetooth A2DP is on, otherwise 0. The fallback never yields
     * -1.
     */
    public final int getOutputType() {
        int retType = -1;
        try {
            retType = playbackService.getOutputTypeCode();
        } catch (Exception e) {
            // ignore
        }
        if (retType == -1) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isBluetoothA2dpOn()) {
                retType = 2;
            } else {
                retType = 0;
            }
        }
        return retType;
    }

    /**
     * Reads the format attribute string for filePath through a JFilePlayer tag handle. Returns ""
     * when the handle is negative or any step throws.
     */
    public final String readTagValue(final String filePath) {
        String result = "";
        int tag = -1;
        try {
            tag = JFilePlayer.getTag_Init(filePath);
            if (tag >= 0) {
                result = JFilePlayer.getTag_String(tag, "ExAttrString_Format", charsetName, false);
            }
        } catch (Exception e) {
            return "";
        } finally {
            // The handle is released on every path, including the early return from the catch.
            // This happens only when getTag_Init returned a non-negative handle.
            if (tag >= 0) {
                JFilePlayer.getTag_Done(tag);
            }
        }
        return result;
    }

    /**
     * Draws the background shifted by offsetX and offsetY, at most once per track. It shares the
     * per-track cache with drawBackgroundLayer.
     */
    public final void drawBackgroundWithOffsets(View v, Bitmap albumArt, boolean monoTheme, int offsetY, int backgroundColor, int baseColor, int offsetX, int pictureMode, int gridColor) {
        String filePath = MediaUtils.currentTrackPath();
        boolean themeChanged = (cachedArtPath != null && !cachedArtPath.equals(filePath));
        // This is the same per-track guard as in drawBackgroundLayer, on the same shared
        // cachedArtPath. This path has no animated variant.
        if (cachedArtPath != null && !themeChanged) {
            return;
        }
        cachedArtPath = filePath;
        BackgroundRenderer.drawOffset(this, v, albumArt, monoTheme, offsetY, backgroundColor, baseColor, offsetX,
                pictureMode, gridColor);
    }
}
