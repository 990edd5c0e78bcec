/*
 * Runnable that loads its stored URL into its ad web view when run, so the load can be posted and
 * run later.
 */
package unnamed;

public final class WebViewLoader implements Runnable {

    public final AdWebView webView;
    public final String url;

    public WebViewLoader(AdWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        webView.loadUrl(url);
    }
}
