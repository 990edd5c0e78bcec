package org.jaudiotagger.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class JBitmapUtil {

	public static final int OPT_RGB_565 = 1;
	public static final int OPT_PURGE = 2;

	/**
	 * 根据设定最大尺寸计算图片样本的缩小比例 Calculate an inSampleSize for use in a
	 * BitmapFactory.Options object when decoding bitmaps using the decode*
	 * methods from BitmapFactory. The ratio is the rounded quotient of the
	 * image's shorter side and the matching requested dimension; 1 is
	 * returned if no maximum is given or the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int ratio = 1;

		// Only the shorter side decides the ratio, so the longer side may still exceed its max.
		// For example, 2000x1000 into 500x500 gives round(1000/500)=2, which decodes at 1000x500.
		// A 100x2000 image into 500x500 gives round(0.2)=0.
		if (maxHeight > 0 && maxWidth > 0 && (height > maxHeight || width > maxWidth)) {
			// Calculate the sample size.
			if (width > height) {
				ratio = Math.round((float) height / (float) maxHeight);
			} else {
				ratio = Math.round((float) width / (float) maxWidth);
			}

		}
		return ratio;
	}

	/**
	 * 根据设定尺寸创建缩放图片（保持图片原始比例） Scaling bitmap to fit the specific size. Keep the aspect
	 * ratio. 根据设定尺寸创建缩放图片
	 */
	public static Bitmap createScaledBitmap(Bitmap image, int width, int height) {
		// With invalid sizes the same instance comes back unchanged.
		if (image == null || width <= 0 || height <= 0) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// It's not neccessary to scale.
		if (w == width && h == height) {
			return image;
		}
		float wf = width;
		float hf = height;
		// For example, 400x200 (f=2) into 300x300: 1 is not greater than 2, so the height becomes
		// 150, giving 300x150. Smaller images are scaled up.
		float f = (float) w / h;
		// Scale to target size and keep the aspect ratio.
		// Target is wider than the image: keep the target height.
		// Otherwise keep the target width.
		if (wf / hf > f) {
			width = (int) (hf * f + 0.5f);
		} else {
			height = (int) (wf / f + 0.5f);
		}
		image = Bitmap.createScaledBitmap(image, width, height, true);
		return image;
	}

	/**
	 * 根据设定尺寸创建缩放图片（保持图片原始比例，且小于等于指定大小） Scaling bitmap to specific maximum size. Keep
	 * the aspect ratio. 根据设定尺寸创建缩放图片
	 */
	public static Bitmap createScaledBitmap2(Bitmap image, int maxW, int maxH) {
		if (image == null || maxW <= 0 || maxH <= 0) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// If image is smaller or equal than target size, don't scale it.
		if (w <= maxW && h <= maxH) {
			return image;
		}

		image = JBitmapUtil.createScaledBitmap(image, maxW, maxH);
		return image;
	}

	/**
	 * decodeSampledBitmapFromByteArray 将字节数组解码为Bitmap，如果指定了宽高，则解码时进行采样缩小，
	 * 如果解码出错则返回null
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int maxWidth, int maxHeight, int options) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			if (maxWidth > 0 && maxHeight > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				bitmapOptions.inJustDecodeBounds = true;
				// This bounds-only pass fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
				// Calculate inSampleSize
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, maxWidth, maxHeight);
			} else {
				bitmapOptions.inSampleSize = 1;
			}
			// Decode bitmap with inSampleSize set
			bitmapOptions.inJustDecodeBounds = false;
			// The flags apply only to the pixel pass. inJustDecodeBounds must already be false
			// here, or this decode returns no bitmap.
			setOptions(bitmapOptions, options);
			return BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
		} catch (Exception e) {
			// Null data ends up here as null via the length access. OutOfMemoryError is not an
			// Exception, so it still propagates.
			return null;
		}
	}

	/**
	 * decodeSampledBitmapFromDescriptor 从文件描述符加载图片，如果指定了宽高，则解码时进行采样缩小，
	 * 如果解码出错则返回null
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd, int maxWidth, int maxHeight, int options) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			if (maxWidth > 0 && maxHeight > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				bitmapOptions.inJustDecodeBounds = true;
				// This follows the same two-pass order as the byte-array decode. The descriptor is
				// read twice.
				BitmapFactory.decodeFileDescriptor(fd, null, bitmapOptions);
				// Calculate inSampleSize
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, maxWidth, maxHeight);
			} else {
				bitmapOptions.inSampleSize = 1;
			}
			// Decode bitmap with inSampleSize set
			bitmapOptions.inJustDecodeBounds = false;
			setOptions(bitmapOptions, options);
			return BitmapFactory.decodeFileDescriptor(fd, null, bitmapOptions);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * decodeSampledBitmapFromFile 从文件加载图片，如果指定了宽高，则解码时进行采样缩小，如果解码出错则返回null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String pathname, int maxWidth, int maxHeight, int options) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			if (maxWidth > 0 && maxHeight > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathname, bitmapOptions);
				// Calculate inSampleSize
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, maxWidth, maxHeight);
			} else {
				bitmapOptions.inSampleSize = 1;
			}
			// Decode bitmap with inSampleSize set
			bitmapOptions.inJustDecodeBounds = false;
			setOptions(bitmapOptions, options);
			return BitmapFactory.decodeFile(pathname, bitmapOptions);
		} catch (Exception e) {
			return null;
		}
	}


	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxWidth, int maxHeight, int options) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		try {
			if (maxWidth > 0 && maxHeight > 0) {
				// First decode with inJustDecodeBounds=true to check dimensions
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(res, resId, bitmapOptions);
				// Calculate inSampleSize
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, maxWidth, maxHeight);
			} else {
				bitmapOptions.inSampleSize = 1;
			}
			// Decode bitmap with inSampleSize set
			bitmapOptions.inJustDecodeBounds = false;
			setOptions(bitmapOptions, options);
			return BitmapFactory.decodeResource(res, resId, bitmapOptions);
		} catch (Exception e) {
			return null;
		}
	}

	private static void setOptions(BitmapFactory.Options bitmapOptions, int options) {
		// These are bit flags: OPT_RGB_565 | OPT_PURGE (3) sets both, and any other bits are
		// ignored.
		if ((options & OPT_RGB_565) != 0) {
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		if ((options & OPT_PURGE) != 0) {
			bitmapOptions.inPurgeable = true;
		}
	}
}
