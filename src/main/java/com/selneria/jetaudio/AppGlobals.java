package com.selneria.jetaudio;

import android.app.Application;

/**
 * Process-wide state for code that runs without a context of its own, such as the callbacks the
 * native player makes into JNetworkUtils. appContext is set in JApplication.onCreate and stays null
 * until then.
 */
public class AppGlobals {
    public static Application appContext = null;
}
