/*
 * Builds and sends one analytics event when an app-open ad is closed. Each call makes a fresh
 * event from the EventLogger and adds the event context held in the ad response's settings. It
 * records the action, show time and format, then maps the numeric close reason to a short code
 * before sending.
 */
package unnamed;

public final class AppOpenAdEventLogger
{
    public final EventLogger eventLogger;
    public final AdResponse adResponse;
    
    public AppOpenAdEventLogger(final EventLogger eventLogger, final AdResponse adResponse) {
        this.eventLogger = eventLogger;
        this.adResponse = adResponse;
    }
    
    /**
     * closeReason is expected in 1..5, mapping in turn to h, bb, cc, cb and ac; any other value,
     * including 0 or a negative, becomes u. For example, closeReason 3 gives reasonIndex 2 and the
     * code cc.
     */
    public final void logAdClosed(final long showTime, final int closeReason) {
        final LoggedEvent event = this.eventLogger.newEvent();
        event.addContext(this.adResponse.payload.settings.eventContext);
        event.put("action", "ad_closed");
        // showTime is written as its decimal string, so 1500 is sent as the text 1500.
        event.put("show_time", String.valueOf(showTime));
        event.put("ad_format", "app_open_ad");
        final int reasonIndex = closeReason - 1;
        String reason;
        if (reasonIndex != 0) {
            if (reasonIndex != 1) {
                if (reasonIndex != 2) {
                    if (reasonIndex != 3) {
                        if (reasonIndex != 4) {
                            reason = "u";
                        }
                        else {
                            reason = "ac";
                        }
                    }
                    else {
                        reason = "cb";
                    }
                }
                else {
                    reason = "cc";
                }
            }
            else {
                reason = "bb";
            }
        }
        else {
            reason = "h";
        }
        event.put("acr", reason);
        event.send();
    }
}
