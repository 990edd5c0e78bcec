/*
 * Encodes, decodes, resizes, blurs, recolors and masks Android bitmaps, and composes framed
 * thumbnails and collages of up to four images. The three decode methods use the same two passes:
 * a bounds-only decode feeds calculateInSampleSize, then applyDecodeFlags picks the pixel config
 * for the real decode. Thumbnail and collage composition draw images cropped by
 * extractThumbnailOrFallback, clip them with a mask through DST_IN and put a frame behind them
 * through DST_OVER. applyImageEffects runs blurBitmap, which relies on downscaleToFit and
 * renderScriptBlur, and then a color-matrix pass. Most methods catch OutOfMemoryError and
 * exceptions and return null, the input or a fallback rather than throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class BitmapUtils {
	/**
	 * Shared RenderScript context. renderScriptBlur creates it on its first call and reuses it on
	 * later calls.
	 */
	public static RenderScript renderScript;

	/**
	 * Compresses at quality 90. Non-image content (isImage false) becomes JPEG. Image content
	 * becomes WEBP when both the build check and the feature flag allow it, and PNG otherwise; PNG
	 * is lossless, so the 90 has no effect there. A null bitmap, a thrown exception or running out
	 * of memory gives null.
	 */
	public static byte[] toBytes(Bitmap bitmap, boolean isImage) {
		if (bitmap == null) {
			return null;
		}
		
		try {
			ByteArrayOutputStream compressedBitmap = new ByteArrayOutputStream();
			
			if (isImage) {				
				if (BuildUtils.isIcsOrNewer() && FeatureFlags.isWebpPreferred()) {
					bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, 90, compressedBitmap);					
				} else {
					bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, compressedBitmap);
				}				
			} else {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, compressedBitmap);
			}

			return compressedBitmap.toByteArray();
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds a width x height ARGB_8888 bitmap. The thumbnail is center-cropped into the area
	 * inside a frameWidth border, clipped by the mask, and the frame is laid behind it. A null
	 * thumbnail returns noimage unchanged, and any failure returns null.
	 */
	public static Bitmap composeThumbnailWithMasks(Bitmap thumbnail, int width, int height, Bitmap noimage, Bitmap mask, Bitmap frame, int frameWidth) {
		if (thumbnail == null) {
			return noimage;
		}
		
		try {
			Bitmap collage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas collageCanvas = new Canvas(collage);
			Paint collagePaint = new Paint();
			
			collagePaint.setColor(0x60808080);
			
			// The inner area loses one border on each side. For example, width 100 with frameWidth
			// 4 gives a 92-pixel inner width, drawn at offset (4,4).
			int sourceWidth = width - frameWidth * 2;
			int sourceHeight = height - frameWidth * 2;
			
			// Without a mask the border is dropped, and the thumbnail fills the whole canvas at
			// offset 0.
			if (mask == null) {
				sourceWidth = width;
				sourceHeight = height;
				frameWidth = 0;
			}
			
			Bitmap mediaBitmap = extractThumbnailOrFallback(thumbnail, sourceWidth, sourceHeight, noimage);
			
			if (mediaBitmap != null) {
				collageCanvas.drawBitmap(mediaBitmap, frameWidth, frameWidth, null);
			}

			if (mask != null) {
				// DST_IN keeps the pixels already drawn only where the mask, stretched to width x
				// height, is opaque. The mask's alpha therefore decides the final shape.
				collagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				collagePaint.setColor(0xff000000);
				collageCanvas.drawBitmap(mask, 
						new Rect(0, 0, mask.getWidth(), mask.getHeight()),			
						new Rect(0, 0, width, height),
						collagePaint);			
			}
			
			if (frame != null) {
				// DST_OVER paints the frame underneath the existing pixels, so it shows only where
				// the masked thumbnail is transparent, such as the border area.
				collagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
				collagePaint.setColor(0xff000000);
				collageCanvas.drawBitmap(frame, 
						new Rect(0, 0, frame.getWidth(), frame.getHeight()),			
						new Rect(0, 0, width, height),
						collagePaint);			
			}

			return collage;
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}		
	}
	
	/**
	 * Blurs first through blurBitmap. Then, if either scale factor is positive, it redraws the
	 * result onto itself through a color matrix. Saturation in [0,1) desaturates, and 0 gives
	 * grayscale, but only when scaleValue is positive, because otherwise effectsRequired is false.
	 * scaleValue in (0,1) multiplies R, G and B while alpha stays the same. Values of 1 or more,
	 * and negatives, leave that part of the matrix at identity. Any failure returns src.
	 */
	public static Bitmap applyImageEffects(Context context, Bitmap src, float blurRadius, float scaleSaturation, float scaleValue, int maxDim, boolean safeCopyIfNoBlurEffect) {
		try {
			Bitmap destination = BitmapUtils.blurBitmap(context, src, blurRadius, maxDim, safeCopyIfNoBlurEffect);
	
			boolean effectsRequired = scaleSaturation > 0 || scaleValue > 0;
	
			if (effectsRequired) {
				// The canvas draws into destination in place. When blurBitmap did no work,
				// destination is src itself.
				Canvas blurCanvas = new Canvas(destination);
				Paint blurPaint = new Paint();
				ColorMatrix mat = new ColorMatrix();
	
				if (scaleSaturation >= 0 && scaleSaturation < 1) {
					mat.setSaturation(scaleSaturation);	    		
				}
	
				if (scaleValue > 0 && scaleValue < 1) {
					ColorMatrix scale = new ColorMatrix();
					scale.setScale(scaleValue, scaleValue, scaleValue, 1);
					// postConcat applies the brightness scale after the saturation change. For
					// example, saturation 0.5 with value 0.8 first halves the saturation and then
					// multiplies each color channel by 0.8.
					mat.postConcat(scale);
				}
	
				blurPaint.setColorFilter(new ColorMatrixColorFilter(mat));	            	    		
	    		blurCanvas.drawBitmap(destination, 0, 0, blurPaint);						
			}
			
			return destination;
		} catch (Exception|OutOfMemoryError e) {
			return src;
		}
	}
	
	/**
	 * Returns a blurred bitmap. It returns src when the build check fails, when radius is not
	 * positive, or when any step throws; ScriptIntrinsicBlur rejects radii above 25, which also
	 * ends here. A source larger than maxDim is first shrunk to fit, which also makes the blur
	 * cheaper. The blur itself runs in place on an ARGB_8888 bitmap. That bitmap is src itself
	 * only when src is already ARGB_8888, fits within maxDim and safeCopyIfNoBlurEffect is false.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap src, float radius, int maxDim, boolean safeCopyIfNoBlurEffect) {
		Bitmap processed = src;

		if (BuildUtils.supportsBackgroundBlur() && radius > 0) {
			try {
				Bitmap source = null;

				// Shrinks when either side exceeds maxDim. For example, 2000x1000 with maxDim 500
				// becomes 500x250 through downscaleToFit.
				if (maxDim > 0 && (src.getWidth() > maxDim || src.getHeight() > maxDim)) {
					source = downscaleToFit(src, maxDim, maxDim);
					
					// If downscaling handed back src itself and the caller asked for a copy, a
					// copy is still made. This way the in-place blur does not write into the
					// caller's bitmap.
					boolean copiedSource = safeCopyIfNoBlurEffect && (source == src);

					if (copiedSource || source.getConfig() != Config.ARGB_8888) {
						Bitmap sourceClone = source.copy(Config.ARGB_8888, true);

						// Recycles the intermediate scaled bitmap once its ARGB_8888 copy exists.
						// It never recycles src, which the caller still holds.
						if (source != src) {
							source.recycle();
						}

						source = sourceClone;
					}
				} else {
					// Within bounds, the code copies when the caller wants src kept intact or when
					// the config is not ARGB_8888. Otherwise it blurs src directly.
					if (safeCopyIfNoBlurEffect || (src.getConfig() != Config.ARGB_8888)) {
						source = src.copy(Config.ARGB_8888, true);
					} else {
						source = src;
					}
				}

				if (source != null) {
					// The blur needs four 8-bit channels. If source is not ARGB_8888, the blur is
					// skipped and processed stays src.
					if (source.getConfig() == Config.ARGB_8888) {
						renderScriptBlur(context, source, radius);

						processed = source;
					}
				}				
			} catch (OutOfMemoryError|Exception e) {}
		}

		return processed;
	}

	/**
	 * Blurs src in place. One allocation wraps the bitmap's pixels, the blur intrinsic writes into
	 * a second allocation of the same type, and copyTo writes the result back into src. U8_4
	 * matches ARGB_8888's layout, which is why blurBitmap requires that config. The allocations
	 * and the script are destroyed after each call, while the context stays in the static field.
	 * Errors are not caught here; blurBitmap catches them.
	 */
	public static void renderScriptBlur(Context context, Bitmap src, float radius) {
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
        }

        Allocation input = Allocation.createFromBitmap(renderScript, src);
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(src);
        input.destroy();
        output.destroy();
        script.destroy();
    }

	/**
	 * Computes a BitmapFactory subsampling factor from outWidth and outHeight, which a bounds-only
	 * decode fills in. First it doubles the factor while half the source still covers the request
	 * in both dimensions. Then it increments the factor until the decoded pixel count is at most
	 * twice the requested pixel count. A requested size that is not positive, or a source no
	 * larger than requested, gives 1. BitmapFactory rounds factors that are not powers of two down
	 * to a power of two.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqHeight <= 0 || reqWidth <= 0) {
			return inSampleSize;
		}

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// the rounded ratio is not used; sampling starts from 1
			if (width > height) {
				Math.round((float)height / (float)reqHeight);
			} else {
				Math.round((float)width / (float)reqWidth);
			}

			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}

			final float totalPixels = width * height;

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Example: 4000x3000 requested at 500x500. The doubling loop stops at 4, because
			// 1500/4 = 375 is below 500. Then 12,000,000/16 = 750,000 is above the cap of 500,000,
			// so the factor rises to 5, where 480,000 is within the cap.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales src to the largest size with the same aspect ratio that fits newWidth x newHeight,
	 * rounding the adjusted side to the nearest pixel. It can enlarge as well as shrink. It
	 * returns src for a null input, a target that is not positive, or an exact size match, and
	 * returns null on failure.
	 */
	public static Bitmap scaleKeepAspect(Bitmap src, int newWidth, int newHeight) {
		if (src == null) {
			return src;
		}
		
		if (newWidth <= 0 || newHeight <= 0) {
			return src;
		}
		
		try {
			int currWidth = src.getWidth();
			int currHeight = src.getHeight();
	
			if (currWidth == newWidth && currHeight == newHeight) {
				return src;
			}
	
			float bmpAspectRatio = (float) currWidth / currHeight;
			float maxAspectRatio = (float) newWidth / newHeight;
	
			// A target box wider in proportion than the source makes height the limiting side, so
			// width is derived from it. For example, 400x200 into 100x100 has aspect 2.0 against
			// 1.0, so it takes the else branch: height (int)(100/2+0.5) = 50, giving 100x50.
			boolean widthChangeNeeded = maxAspectRatio > bmpAspectRatio;
	
			if (widthChangeNeeded) {
				newWidth = (int)(newHeight * bmpAspectRatio + 0.5f);
			} else {
				newHeight = (int)(newWidth / bmpAspectRatio + 0.5f);
			}
	
			return Bitmap.createScaledBitmap (src, newWidth, newHeight, true);
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Only shrinks: a bitmap that already fits in both dimensions is returned as is. Otherwise it
	 * delegates to scaleKeepAspect, so a scaling failure yields null.
	 */
	public static Bitmap downscaleToFit(Bitmap src, int newWidth, int newHeight) {
		if (src == null) {
			return src;
		}
		
		if (newWidth <= 0 || newHeight <= 0) {
			return src;
		}
		
		try {
			int currWidth = src.getWidth();
			int currHeight = src.getHeight();
			
			if (currWidth <= newWidth && currHeight <= newHeight) {
				return src;
			} else {
				src = BitmapUtils.scaleKeepAspect(src, newWidth, newHeight);
				
				return src;
			}
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Decodes image bytes. When both requested sides are positive, the result is downsampled
	 * toward that size; otherwise it is decoded at full size. The flags go through
	 * applyDecodeFlags. A null or undecodable array gives null.
	 */
	public static Bitmap decodeByteArray(byte[] data, int reqWidth, int reqHeight, int options) {
		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		
		try {
			final boolean justDecodeBounds = reqWidth > 0 && reqHeight > 0;
			
			if (justDecodeBounds) {
				// The bounds pass fills only outWidth and outHeight and allocates no pixels. The
				// flag must be reset before the second pass, or that pass would also return no
				// bitmap.
				bmpOpt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bmpOpt);
	        	bmpOpt.inSampleSize = calculateInSampleSize(bmpOpt, reqWidth, reqHeight);
			} else {
				bmpOpt.inSampleSize = 1;
			}
	
			bmpOpt.inJustDecodeBounds = false;
			
			applyDecodeFlags(bmpOpt, options);
			
			Bitmap map = BitmapFactory.decodeByteArray(data, 0, data.length, bmpOpt);
	
			return map;
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Uses the same two-pass scheme as decodeByteArray on an open descriptor. The descriptor stays
	 * open here; the caller closes it.
	 */
	public static Bitmap decodeFileDescriptor(FileDescriptor descriptor, int reqWidth, int reqHeight, int options) {
		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		
		try {
			final boolean justDecodeBounds = reqWidth > 0 && reqHeight > 0;
			
			if (justDecodeBounds) {
				bmpOpt.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(descriptor, null, bmpOpt);
	        	bmpOpt.inSampleSize = calculateInSampleSize(bmpOpt, reqWidth, reqHeight);
			} else {
				bmpOpt.inSampleSize = 1;
			}
	
			bmpOpt.inJustDecodeBounds = false;
			
			applyDecodeFlags(bmpOpt, options);
			
			Bitmap map = BitmapFactory.decodeFileDescriptor(descriptor, null, bmpOpt);
	
			return map;
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Uses the same two-pass scheme on a file path; each pass opens the file by path.
	 */
	public static Bitmap decodeFile(String pathName, int reqWidth, int reqHeight, int options) {
		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		
		try {
			final boolean justDecodeBounds = reqWidth > 0 && reqHeight > 0;
			
			if (justDecodeBounds) {
				bmpOpt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathName, bmpOpt);
	        	bmpOpt.inSampleSize = calculateInSampleSize(bmpOpt, reqWidth, reqHeight);
			} else {
				bmpOpt.inSampleSize = 1;
			}
	
			bmpOpt.inJustDecodeBounds = false;
			
			applyDecodeFlags(bmpOpt, options);
			
			Bitmap map = BitmapFactory.decodeFile(pathName, bmpOpt);
	
			return map;
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Opens the content URI read-only, decodes it through decodeFileDescriptor and closes the
	 * descriptor. A failure to open, including a null descriptor, is logged and gives null.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight, int options) {
		Bitmap bmp = null;
		
		try {
			ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
			bmp = BitmapUtils.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), reqWidth, reqHeight, options);
			parcelFileDescriptor.close();
		} catch (Exception e) {
			Logger.error("BMP: " + e);
		}
				
		return bmp;
	}
	
	/**
	 * Takes the largest centered square, masks it to a circle, and writes it to a new ARGB_8888
	 * bitmap whose side is the shorter side. For example, a 300x200 source uses the rect
	 * (50,0)-(250,200) scaled into 200x200. On failure it returns bmp itself.
	 */
	public static Bitmap cropToCircle(Bitmap bmp) {
	    try {
	    	int fullWidth = bmp.getWidth();
	    	int fullHeight = bmp.getHeight();
		    final int dim = Math.min(fullWidth, fullHeight);
		
		    Bitmap output = Bitmap.createBitmap(dim, dim, Config.ARGB_8888);
		    Canvas canvas = new Canvas(output);
		
		    final int color = 0xff424242;
		    final Paint paint = new Paint();
		    final Rect rect = new Rect((fullWidth - dim) / 2, 
		    		(fullHeight - dim) / 2,  
		    		(fullWidth + dim) / 2,  
		    		(fullHeight + dim) / 2);
		    
		    final Rect rectF = new Rect(0, 0, dim, dim);
		    
		    paint.setAntiAlias(true);
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setColor(color);
		    canvas.drawCircle(dim / 2, dim / 2, dim / 2, paint);
		    // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn, so the
		    // circle's gray never shows in the result.
		    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		    canvas.drawBitmap(bmp, rect, rectF, paint);
		
		    return output;
	    } catch (OutOfMemoryError|Exception e) {
	    	return bmp;
	    }		
	}
	
	/**
	 * Copies the bitmap with rounded corners into a new ARGB_8888 bitmap of the same size. A
	 * positive pixels is the corner radius. Zero uses one sixtieth of the shorter side. A negative
	 * value -n uses the shorter side divided by n; for example, -10 on 300x200 gives 20. On
	 * failure it returns bitmap.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
	    try {
	    	int fullWidth = bitmap.getWidth();
	    	int fullHeight = bitmap.getHeight();
		
		    Bitmap output = Bitmap.createBitmap(fullWidth, fullHeight, Config.ARGB_8888);
		    
		    Canvas canvas = new Canvas(output);
		
		    final int color = 0xff424242;
		    final Paint paint = new Paint();
		    final Rect rect = new Rect(0, 0, fullWidth, fullHeight);
		    final RectF rectF = new RectF(rect);
		
		    paint.setAntiAlias(true);
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setColor(color);
		    
		    if (pixels == 0) {
		    	pixels = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 60;
		    } else if (pixels < 0) {
		    	pixels = Math.min(bitmap.getWidth(), bitmap.getHeight()) / -pixels;
		    }
		    
		    canvas.drawRoundRect(rectF, pixels, pixels, paint);
		    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		    canvas.drawBitmap(bitmap, rect, rect, paint);
		
		    return output;
	    } catch (OutOfMemoryError|Exception e) {
	    	return bitmap;
	    }
	}
	
	/**
	 * Returns true only when the feature flag is on and some list element matches bitmap under
	 * Bitmap.sameAs, meaning the same dimensions, config and pixels. A disabled flag, a null list
	 * or an exception gives false.
	 */
	public static boolean containsSameBitmap(ArrayList<Bitmap> bitmaps, Bitmap bitmap) {
		try {
			if (!FeatureFlags.isBitmapComparisonEnabled()) {
				return false;
			}

			Iterator<Bitmap> iter = bitmaps.iterator();

			while (iter.hasNext()) {
				Bitmap next = iter.next();

				if (isSameBitmap(next, bitmap)) {
					return true;
				}
			}
		} catch (Exception e) {}

		return false;
	}
	
	/**
	 * A null bitmap1 throws inside the try, which gives false.
	 */
	public static boolean isSameBitmap(Bitmap bitmap1, Bitmap bitmap2) {
		try {
			return bitmap1.sameAs(bitmap2);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Decodes a file from the app's private storage at full size. A missing or undecodable file
	 * gives null. Both streams are closed in finally, the buffered one first.
	 */
	public static Bitmap loadFromInternalStorage(Context context, String fileName) {
		Bitmap thumbnail = null;
		FileInputStream fis = null;
		BufferedInputStream stream = null;
		
		try {
			fis = context.openFileInput(fileName);
			stream = new BufferedInputStream(fis);
			thumbnail = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {}
		}

		return thumbnail;
	}

	/**
	 * Writes the bitmap as a PNG to the app's private file fileName, where loadFromInternalStorage
	 * reads it back. A failure is ignored.
	 */
	public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream stream = null;

		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			stream = new BufferedOutputStream(fos);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (Exception e) {
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {}
		}
	}
		
	/**
	 * Draws up to four bitmaps onto a canvas dim pixels wide and frameWidth pixels high, inset by
	 * lineThickness, and then applies the mask and frame as composeThumbnailWithMasks does. One
	 * image fills the canvas. Two images sit side by side. Three images put one on the left half
	 * and two stacked on the right. Four or more form a 2x2 grid of the first four. An empty list
	 * returns noimage, null entries are replaced by noimage, and failures return null.
	 */
	public static Bitmap composeCollage(ArrayList<Bitmap> bitmaps, int dim, int frameWidth, Bitmap noimage, Bitmap mask, Bitmap frame, int lineThickness) {
		if (bitmaps.size() == 0) {
			return noimage;
		}
		
		try {
			Bitmap collage = Bitmap.createBitmap(dim, frameWidth, Config.ARGB_8888);
			
			Canvas collageCanvas = new Canvas(collage);
			Paint collagePaint = new Paint();
			
			collagePaint.setColor(0x60808080);
			
			int size = bitmaps.size();
			
			int sourceWidth = dim - lineThickness * 2;
			int sourceHeight = frameWidth - lineThickness * 2;			

			if (mask == null) {
				sourceWidth = dim;
				sourceHeight = frameWidth;
				lineThickness = 0;
			}
			
			if (size == 1) {
				Bitmap mediaBitmap = extractThumbnailOrFallback(bitmaps.get(0), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, lineThickness, lineThickness, null);		
				}
			} else if (size == 2) {
				Bitmap mediaBitmap = extractThumbnailOrFallback(bitmaps.get(0), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					// The source rect takes the middle half of the cropped thumbnail horizontally,
					// for example columns 50 to 150 when sourceWidth is 200. This fills a
					// half-width slot roughly without squashing the image.
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(sourceWidth / 4, 0, 3 * sourceWidth / 4, sourceHeight), 			
							new Rect(lineThickness, lineThickness, dim / 2, frameWidth - lineThickness), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(1), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(sourceWidth / 4, 0, 3 * sourceWidth / 4, sourceHeight), 			
							new Rect(dim / 2, lineThickness, dim - lineThickness, frameWidth - lineThickness), 
							null);
				}

				// Separators use the translucent gray paint. They are drawn before the mask, so
				// the mask clips them too.
				collageCanvas.drawLine(dim / 2, 0, dim / 2, frameWidth, collagePaint);
			} else if (size == 3) {
				Bitmap mediaBitmap = extractThumbnailOrFallback(bitmaps.get(0), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(sourceWidth / 4, 0, 3 * sourceWidth / 4, sourceHeight), 			
							new Rect(lineThickness, lineThickness, dim / 2, frameWidth - lineThickness), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(1), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(dim / 2, lineThickness, dim - lineThickness, frameWidth / 2), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(2), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(dim / 2, frameWidth / 2, dim - lineThickness, frameWidth - lineThickness), 
							null);
				}

				collageCanvas.drawLine(dim / 2, 0, dim / 2, frameWidth, collagePaint);
				// In the three-image layout, the horizontal separator spans only the right half,
				// under the two stacked images.
				collageCanvas.drawLine(dim / 2, frameWidth / 2, dim, frameWidth / 2, collagePaint);
			} else if (size >= 4) {
				Bitmap mediaBitmap = extractThumbnailOrFallback(bitmaps.get(0), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					// Each quadrant receives the whole thumbnail at half size in both directions,
					// so the aspect ratio is kept.
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(lineThickness, lineThickness, dim / 2, frameWidth / 2), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(1), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(lineThickness, frameWidth / 2, dim / 2, frameWidth - lineThickness), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(2), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(dim / 2, lineThickness, dim - lineThickness, frameWidth / 2), 
							null);
				}
				
				mediaBitmap = extractThumbnailOrFallback(bitmaps.get(3), sourceWidth, sourceHeight, noimage);
				
				if (mediaBitmap != null) {
					collageCanvas.drawBitmap(mediaBitmap, 
							new Rect(0, 0, sourceWidth, sourceHeight), 			
							new Rect(dim / 2, frameWidth / 2, dim - lineThickness, frameWidth - lineThickness), 
							null);
				}

				collageCanvas.drawLine(dim / 2, 0, dim / 2, frameWidth, collagePaint);
				collageCanvas.drawLine(0, frameWidth / 2, dim, frameWidth / 2, collagePaint);
			}
			
			if (mask != null) {
				collagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				collagePaint.setColor(0xff000000);
				collageCanvas.drawBitmap(mask, 
						new Rect(0, 0, mask.getWidth(), mask.getHeight()),			
						new Rect(0, 0, dim, frameWidth),
						collagePaint);			
			}
			
			if (frame != null) {
				collagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
				collagePaint.setColor(0xff000000);
				collageCanvas.drawBitmap(frame, 
						new Rect(0, 0, frame.getWidth(), frame.getHeight()),			
						new Rect(0, 0, dim, frameWidth),
						collagePaint);			
			}

			return collage;
		} catch (OutOfMemoryError|Exception e) {
			return null;
		}
	}
	
	/**
	 * Cuts a list of three down to one: it first drops index 2, and the second check then drops
	 * index 1. A list of two also becomes one, so only the single-image and grid layouts are
	 * reached. This changes the caller's list.
	 */
	public static Bitmap composeCollageFitted(ArrayList<Bitmap> bitmaps, int dim, int frameWidth, Bitmap noimage, Bitmap mask, Bitmap frame, int lineThickness) {
		if (bitmaps.size() == 3) {
			bitmaps.remove(2);
		}
		
		if (bitmaps.size() == 2) {
			bitmaps.remove(1);
		}
		
		return composeCollage(bitmaps, dim, frameWidth, noimage, mask, frame, lineThickness);
	}

	public static Bitmap composeCollageSimple(ArrayList<Bitmap> bitmaps, int dim, int frameWidth, Bitmap noimage) {
		// Passes no mask, no frame and zero inset, so images fill the whole canvas.
		return composeCollageFitted(bitmaps, dim, frameWidth, noimage, null, null, 0);
	}
	
	/**
	 * Works like saveBitmap but reports the result: it returns what compress returns, or false on
	 * an exception such as a null thumbnail. The finally block runs after the return value is
	 * computed, so the streams are closed before the method returns.
	 */
	public static boolean saveToInternalStorage(Context context, String fileName, Bitmap thumbnail) {
		FileOutputStream fos = null;
		OutputStream stream = null;
		
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			stream = new BufferedOutputStream(fos);
			return thumbnail.compress(Bitmap.CompressFormat.PNG, 90, stream);
		} catch (Exception e) {
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {}
		}

		return false;
	}
	
	/**
	 * Center-crops and scales source, or fallback when source is null, to exactly width x height
	 * with ThumbnailUtils. If extraction fails, it returns the uncropped input, and it returns
	 * null when both inputs are null.
	 */
	public static Bitmap extractThumbnailOrFallback(Bitmap source, int width, int height, Bitmap fallback) {		
		Bitmap thumbnail = (source != null) ? source : fallback;
		
		if (thumbnail != null) {
			try {
				thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, width, height);
			} catch (OutOfMemoryError|Exception e) {}
		}

		return thumbnail;
	}
	
	/**
	 * Bit 1 selects RGB_565 and bit 2 selects ARGB_8888; bit 2 wins when both are set, because it
	 * is applied last. Bit 16 sets inPurgeable, and all other bits are ignored. For example, flags
	 * 3 gives ARGB_8888, and 17 gives RGB_565 with inPurgeable set.
	 */
	public static void applyDecodeFlags(BitmapFactory.Options options, int flags) {			
		final boolean decodeHighQuality = (flags & 1) != 0;
		final boolean decodeSuperHighQuality = (flags & 2) != 0;
		final boolean decodePurgeable = (flags & 16) != 0;
		
		if (decodeHighQuality) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		
		if (decodeSuperHighQuality) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		
		if (decodePurgeable) {
			options.inPurgeable = true;
		}
	}
}
