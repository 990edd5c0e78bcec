/*
 * Runnable that, when run, sends its stored JSON payload to the player as an onVideoEvent event,
 * so the dispatch can be posted and run later.
 */
package unnamed;

import org.json.JSONObject;

public final class VideoEventDispatcher implements Runnable {

    public final Player sender;
    public final JSONObject payload;

    public VideoEventDispatcher(Player player, JSONObject payload) {
        this.sender = player;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ListValidator validator = AdVideoView.LIST_VALIDATOR;
        sender.dispatchEvent("onVideoEvent", payload);
    }
}
