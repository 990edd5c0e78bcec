package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlRewriter implements Function2 {
    public final String url;

    public UrlRewriter(String str) {
        this.url = str;
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        HubListener eventListener = EventHub.listener;
        String str2 = this.url;

        if (str != null) {
            boolean shouldBlock = false;

            if ((Boolean) AdFlags.blockAdHosts.get()) {
                String[] blockedHosts = {
                    ".doubleclick.net",
                    ".googleadservices.com",
                    ".googlesyndication.com"
                };

                // Only ad-serving hosts get rewritten
                String host = Uri.parse(str2).getHost();
                for (String blockedHost : blockedHosts) {
                    if (host.endsWith(blockedHost)) {
                        shouldBlock = true;
                        break;
                    }
                }
                if (!shouldBlock) {
                    return str2;
                }
            }

            String replaceFrom = (String) AdFlags.replaceFrom.get();
            String appendParam = (String) AdFlags.appendParam.get();

            if (!TextUtils.isEmpty(replaceFrom)) {
                str2 = str2.replace(replaceFrom, str);
            }

            if (!TextUtils.isEmpty(appendParam)) {
                Uri uri = Uri.parse(str2);
                if (TextUtils.isEmpty(uri.getQueryParameter(appendParam))) {
                    str2 = uri.buildUpon().appendQueryParameter(appendParam, str).toString();
                }
            }
        }

        return str2;
    }
}
