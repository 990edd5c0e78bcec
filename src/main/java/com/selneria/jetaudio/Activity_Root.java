/*
 * Root activity that closes the app on request. While it exists it listens for the settings-change
 * broadcast. A "command" extra of "ExitApplication", in any letter case, finishes it and calls
 * MediaUtils.exitApplication.
 */
package com.selneria.jetaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.Logger;

public class Activity_Root extends AppCompatActivity {

    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            handleCommand(command, intent);
        }
    };
    /**
     * Any other command is ignored. So is a missing extra, because equalsIgnoreCase on the literal
     * returns false for null.
     */
    public void handleCommand(String command, Intent intent) {
        if ("ExitApplication".equalsIgnoreCase(command)) {
            Logger.log("Exit application by Service: Activity_Root");
            finish();
            MediaUtils.exitApplication(Activity_Root.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.registerReceiver(this, commandReceiver, new IntentFilter("com.selneria.jetaudio.settingsChange"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate so the receiver is not left registered after
        // the activity is destroyed.
        Logger.unregisterReceiver(this, commandReceiver);
    }
}
