/*
 * Finds hosts on a /24 network by starting non-blocking TCP connections to port 445 on addresses
 * .1 to .254 at the same time and reporting each one that completes. start runs DiscoveryThread,
 * which waits startDelayMs, takes the network prefix from address and calls scanSubnet, then
 * reports onFinished with whether cancel was called. scanSubnet polls a Selector until timeoutMs
 * passes or stopped is set. It sends onProgress about once per second and onHostFound for each
 * address that connects.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TcpDiscoveryScanner implements ScanTask {
    public final int timeoutMs;
    public final Thread worker = new DiscoveryThread();
    /**
     * Volatile, so a cancel made on another thread is seen by the polling loop and by the thread's
     * start check.
     */
    public volatile boolean stopped = false;
    public final String address;
    public final DiscoveryListener listener;
    public final int startDelayMs;

    public TcpDiscoveryScanner(DiscoveryListener listener, String address, int timeoutMs, int startDelayMs) {
        this.listener = listener;
        this.address = address;
        this.timeoutMs = timeoutMs;
        this.startDelayMs = startDelayMs;
    }

    public final void scanSubnet(String host) {
        List<SocketChannel> channels = new LinkedList<>();
        
        Selector selector = openSelector();
		if(selector == null){
            Log.e("TcpDiscovery", "abort TcpDiscovery: no selector");
			return;
		}

        // create n sockets
        for (int i = 1; i < 255; i++) {
            // Example: prefix "192.168.1." and i = 7 give 192.168.1.7.
            String addr = host + i;
			SocketChannel channel = openChannel();
			// A channel that fails to open is skipped, and that address is not tried.
			if(channel == null) continue;
			channels.add(channel);
			configureBlocking(channel, selector, addr);
        }

        // check socket or wait for timeout
        long start = SystemClock.elapsedRealtime();
        // The next elapsed-time mark in ms for onProgress. It rises by 1000 each time it is
        // passed, so the reported values run 1000, 2000 and so on.
        int progress = 1000;
        while (!stopped && (SystemClock.elapsedRealtime() - start < timeoutMs)) {

            if ((SystemClock.elapsedRealtime() - start) > progress) {
                listener.onProgress(this, progress);
                progress += 1000;
            }

            int num = 0;
            if (selector != null) {
                try {
                    // wait at most 150 ms for connect events
                    num = selector.select(150);
                } catch (IOException e) {
                }
            }

            // select returns 0 after 150 ms without events, and num stays 0 when it threw, so the
            // loop goes back to re-check stop and timeout.
            if (num == 0) continue;  // nothing to do

            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext()) {
                SelectionKey key = selectedKeys.next();
                // The selected-key set is never cleared by the Selector, so each key is removed by
                // hand to stop it being handled again.
                selectedKeys.remove();
                if (!key.isValid() || !key.isConnectable()) continue;

                SocketChannel channel = (SocketChannel) key.channel();
                boolean success = connect(channel);

                if (!success) continue;

                // The address is rebuilt from the channel's position in the list, with index 0
                // mapping to .1.
                int idx = channels.indexOf(channel);
                String result = host + (idx + 1);
                listener.onHostFound(this, "", "", result);
            }
        }

        // cleanup
        for(SocketChannel channel : channels){
            try {
                channel.close();
            } catch (IOException  e) {}
        }

        try {
            // Closing the selector is the last step; the channels are already closed by then.
            if (selector != null) selector.close();
        } catch (IOException e) {
        }
    }

    /**
     * finishConnect returning true means the connection to port 445 succeeded, while a refused or
     * failed attempt throws and counts as false. The channel is closed either way, which also
     * cancels its selector key, so each host is handled at most once.
     */
    private boolean connect(SocketChannel channel) {
        boolean done;
        try {
            done = channel.finishConnect();
        } catch (IOException e) {
            done = false;
        } finally {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }
        return done;
    }

    /**
     * Non-blocking mode is required both to register with the selector and for connect to return
     * at once; OP_CONNECT then signals when the attempt ends.
     */
    private void configureBlocking(SocketChannel channel, Selector selector, String host) {
        try {
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_CONNECT);
            channel.connect(new InetSocketAddress(host, 445));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SocketChannel openChannel() {
        try {
            return SocketChannel.open();
        } catch (IOException e) {
        }
        return null;
    }

    private Selector openSelector() {
        try {
            return Selector.open();
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public void cancel() {
        stopped = true;
    }

    @Override
    public void start() {
        worker.start();
    }

    public class DiscoveryThread extends  Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(startDelayMs);
            } catch (InterruptedException e) {
            }
            // A cancel during the start delay skips both the scan and onFinished.
            if(stopped) return;
            String host = address.substring(0, address.lastIndexOf(".")+1);
            scanSubnet(host);
            listener.onFinished(TcpDiscoveryScanner.this, stopped);
        }
    }
}
