/*
 * Drives the cover-screen player activity against the playback service that PlayerFixture sets up.
 * It checks the shown title, artist and art, then that next, previous and pause change the
 * service's queue position and play state. It then checks that a double tap resumes playback, and
 * that a cover-state broadcast starts the full player and finishes the circle. Each action is
 * followed by idle(), so that work posted to the main looper has run before the assertions read
 * views or service state.
 */
package com.selneria.jetaudio;

import static com.selneria.jetaudio.PlayerFixture.idle;
import static com.selneria.jetaudio.PlayerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.selneria.jetaudio.QCircle.QCircleActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QCircleTest {

    @Test
    public void coverScreenShowsAndControlsPlayback() throws Exception {
        // The assertions rely on the fixture's queue starting at position 0 with "Song A" by
        // "Artist A", followed by "Song B".
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackService s = f.service;
        QCircleActivity circle = Robolectric.buildActivity(QCircleActivity.class,
                new Intent(f.app, QCircleActivity.class)).setup().get();
        idle();
        assertEquals("Song A", circle.titleView.getText().toString());
        assertEquals("Artist A", circle.artistView.getText().toString());
        assertNotNull(circle.albumArt.getDrawable());

        // Next moves the service from position 0 to 1, and the circle's title follows to the
        // second song. Previous then brings it back to 0.
        circle.nextButton.performClick();
        idle();
        assertEquals(1, s.getQueuePosition());
        assertEquals("Song B", circle.titleView.getText().toString());
        circle.prevButton.performClick();
        idle();
        assertEquals(0, s.getQueuePosition());

        circle.pauseButton.performClick();
        idle();
        assertFalse(s.isPlaying());
        // The pause button's selected state mirrors the stopped playback.
        assertTrue(circle.pauseButton.isSelected());

        // a double tap on the circle plays again
        View root = circle.findViewById(R.id.quickcircle_layout);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs are sent at the same point, 100 ms apart, each up 30 ms after its
        // down. waitFor polls isPlaying instead of asserting after a single idle.
        for (long at : new long[]{t, t + 100}) {
            root.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        waitFor("playing after double tap", s::isPlaying);

        // opening the cover hands over to the full player
        f.app.sendBroadcast(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")
                .putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0));
        idle();
        // getNextStartedActivity returns the intent the circle fired on the cover broadcast with
        // state 0. The circle must also be finishing, so the full player replaces it instead of
        // stacking on it.
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(MediaPlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(circle.isFinishing());
    }
}
