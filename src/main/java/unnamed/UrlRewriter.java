/*
 * Function that rewrites a stored URL using the string passed to apply; a null input returns the
 * URL unchanged. When the blockAdHosts flag is on, only URLs whose host ends with a listed suffix
 * go on to be rewritten. The text named by the replaceFrom flag is then replaced with the input.
 * The appendParam flag names a query parameter added with the input as its value.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlRewriter implements Function2 {
    public final String url;

    public UrlRewriter(String url) {
        this.url = url;
    }

    @Override
    public final Object apply(Object input) {
        String replacement = (String) input;
        HubListener eventListener = EventHub.listener;
        String rewritten = this.url;

        if (replacement != null) {
            boolean shouldBlock = false;

            if ((Boolean) AdFlags.blockAdHosts.get()) {
                String[] blockedHosts = {
                    ".doubleclick.net",
                    ".googleadservices.com",
                    ".googlesyndication.com"
                };

                // Only ad-serving hosts get rewritten
                String host = Uri.parse(rewritten).getHost();
                for (String blockedHost : blockedHosts) {
                    if (host.endsWith(blockedHost)) {
                        shouldBlock = true;
                        break;
                    }
                }
                if (!shouldBlock) {
                    return rewritten;
                }
            }

            String replaceFrom = (String) AdFlags.replaceFrom.get();
            String appendParam = (String) AdFlags.appendParam.get();

            if (!TextUtils.isEmpty(replaceFrom)) {
                rewritten = rewritten.replace(replaceFrom, replacement);
            }

            if (!TextUtils.isEmpty(appendParam)) {
                Uri uri = Uri.parse(rewritten);
                // The parameter is added only when it is absent or empty. Example: with
                // appendParam p and input v, a URL ending in ?a=1 gains &p=v, while one that
                // already has p=x is left as is.
                if (TextUtils.isEmpty(uri.getQueryParameter(appendParam))) {
                    rewritten = uri.buildUpon().appendQueryParameter(appendParam, replacement).toString();
                }
            }
        }

        return rewritten;
    }
}
