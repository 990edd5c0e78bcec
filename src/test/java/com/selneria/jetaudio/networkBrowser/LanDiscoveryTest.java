package com.selneria.jetaudio.networkBrowser;

import static com.selneria.jetaudio.networkBrowser.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.selneria.jetaudio.testing.LoopbackWifi;
import java.time.Duration;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LAN discovery. The device's Wi-Fi address is 127.0.0.1, so the scan of its subnet stays on
 * loopback (127.0.0.1 to 127.0.0.254), where .ci/servers runs smbd.
 */
@RunWith(RobolectricTestRunner.class)
public class LanDiscoveryTest {
    @BeforeClass
    public static void noNetbios() {
        noBroadcasts();
    }

    /** Search hosts in the tab's menu lists the local SMB server, which then opens. */
    @Test
    public void hostSearchFindsTheLocalSmbServer() throws Exception {
        LoopbackWifi.connect();
        JNetworkBrowserActivity tab = openNetworkTab();
        // the scan goes to the subnet of this address: it must be loopback
        assertEquals("127.0.0.1", JNetworkUtils.getDeviceIpAddress(tab));
        shadowOf(tab).clickMenuItem(65);
        // the scan runs for 3 s of the device's clock, which Robolectric moves only when told
        for (int i = 0; i < 100 && tab.hostScanner != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(names(tab), Arrays.asList(names(tab).split(", ")).contains(SMB2_HOST));
        open(tab, SMB2_HOST);
        assertEquals("music, private", names(tab));
    }
}
