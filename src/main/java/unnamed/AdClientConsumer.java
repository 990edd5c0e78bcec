/*
 * Holds one zze client and hands it to a listener's onClientEvent; accept throws
 * ClassCastException unless given a ClientEventListener.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;

public final class AdClientConsumer implements ListenerAction {
    public final zze client;

    public AdClientConsumer(zze client) {
        this.client = client;
    }

    @Override
    public final void accept(Object listener) {
        ((ClientEventListener) listener).onClientEvent(this.client);
    }
}
