/*
 * Activity that relays its lifecycle callbacks to the YouTubePlayerView held in c, when one is
 * set, and carries that view's saved state across recreation. d records the stage reached: 0 after
 * onStop, 1 after onStart or onPause, and 2 after onResume.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.os.Bundle;

public class YouTubeBaseActivity extends Activity {

    public int d;
    public Bundle e;
    public a b;
    public YouTubePlayerView c;

    public final YouTubePlayerView.b a() {
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = new a((byte) 0);
        // Null on a first launch; otherwise the bundle written under the same key in
        // onSaveInstanceState.
        e = savedInstanceState != null ? savedInstanceState.getBundle("YouTubeBaseActivity.KEY_PLAYER_VIEW_STATE") : null;
    }

    @Override
    public void onDestroy() {
        if (c != null) {
            c.d(isFinishing());
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        d = 1;
        if (c != null) {
            c.e();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        d = 2;
        if (c != null) {
            c.c();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no view attached, the bundle restored in onCreate is written back, so it survives
        // more than one recreation.
        outState.putBundle("YouTubeBaseActivity.KEY_PLAYER_VIEW_STATE", c != null ? c.h() : e);
    }

    @Override
    public void onStart() {
        super.onStart();
        d = 1;
        if (c != null) {
            c.a();
        }
    }

    @Override
    public void onStop() {
        d = 0;
        if (c != null) {
            c.g();
        }
        super.onStop();
    }

    public final class a implements YouTubePlayerView.b {

        public a() {
        }

        public a(byte marker) {
            this();
        }
    }

}
