/*
 * Looks up a cached bitmap for a blur request, optionally blurs it with RenderScript's intrinsic
 * blur, and posts the result to the UI thread as a BitmapDrawable inside a SetBackgroundRunnable.
 * The constructor stores only the request, and the payload array is not kept. A cache miss ends
 * the task without posting anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.android.gms.ads.internal.zzl;

import java.util.Objects;

public final class BlurTask extends BaseTask
{
    /**
     * The request whose context and options drive the blur. It must not be null.
     */
    public final BlurRequest source;

    public BlurTask(BlurRequest bmpblurrequest, byte payload[])
    {
        super();
        source = Objects.requireNonNull(bmpblurrequest);
    }

    @Override
    public final void applyBlurAndPost()
    {
        BlurRequest blurrequest = source;
        Bitmap bitmap = ErrorReporter.getBitmapCache().getBitmap(blurrequest.adData.blurOptions.u);
        if (bitmap != null)
        {
            ErrorReporter.getUtilities();
            zzl blurdata = blurrequest.adData.blurOptions;
            boolean flag = blurdata.d;
            float f = blurdata.e;
            Context context = blurrequest.context;
            BitmapDrawable bitmapdrawable;
            // The blur radius is only applied when it lies in (0, 25]
            if (!flag || f <= 0.0F || f > 25F)
            {
                bitmapdrawable = new BitmapDrawable(context.getResources(), bitmap);
            } else
            {
                RenderScript renderscript = null;
                try
                {
                    // The blur reads from allocation, built on bitmap1, and writes to allocation1.
                    // copyTo then moves the result into bitmap2, which becomes the drawable.
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap1);
                    renderscript = RenderScript.create(context);
                    ScriptIntrinsicBlur scriptintrinsicblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
                    Allocation allocation = Allocation.createFromBitmap(renderscript, bitmap1);
                    Allocation allocation1 = Allocation.createFromBitmap(renderscript, bitmap2);
                    scriptintrinsicblur.setRadius(f);
                    scriptintrinsicblur.setInput(allocation);
                    scriptintrinsicblur.forEach(allocation1);
                    allocation1.copyTo(bitmap2);
                    // The allocations and the script are destroyed only on success. The
                    // RenderScript context is destroyed in the finally block on every path.
                    allocation.destroy();
                    allocation1.destroy();
                    scriptintrinsicblur.destroy();
                    bitmapdrawable = new BitmapDrawable(context.getResources(), bitmap2);
                }
                catch (RuntimeException runtimeexception)
                {
                    bitmapdrawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                finally
                {
                    if (renderscript != null)
                    {
                        renderscript.destroy();
                    }
                }
            }
            // Views may only be changed on the UI thread, so the drawable is handed to its
            // handler.
            UiThread.handler.post(new SetBackgroundRunnable(this, bitmapdrawable));
        }
    }
}
