package com.selneria.jetaudio.SFX;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import com.selneria.jetaudio.JFilePlayer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers of the sound-effect tests: opening and closing screens, user taps and the engine stand-in's int arrays. */
final class SfxTesting {
    // screens and the service a test opened: closed after it, as their receivers sit on the process-wide
    // LocalBroadcastManager and would answer the next test's broadcasts
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static final List<Service> services = new ArrayList<>();

    private SfxTesting() {
    }

    static <T extends Service> T host(T service) {
        services.add(service);
        return service;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        idle();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap on the seek bar where the given step lies (a step past either end taps beyond the bar). */
    static void tap(SeekBar bar, int step) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * step / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        touch(view, action, x, y, 0);
    }

    /** A touch event at a later time (a slow drag, where the view measures speed). */
    static void touch(View view, int action, float x, float y, long later) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now + later, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An int array the engine stand-in was given (it keeps them but has no getter). */
    @SuppressWarnings("unchecked")
    static int[] engineArray(String name) {
        try {
            Field field = JFilePlayer.class.getDeclaredField("intArrayInfo");
            field.setAccessible(true);
            return ((Map<String, int[]>) field.get(null)).get(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
