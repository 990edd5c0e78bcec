/*
 * Runnable that, when run, evaluates the stored script in the holder's web view and passes no
 * callback, so any result is dropped.
 */
package unnamed;

public final class JsEvaluationTask implements Runnable {
    public final String script;
    public final WebViewHolder webViewHolder;

    public JsEvaluationTask(WebViewHolder webViewHolder, String script) {
        this.webViewHolder = webViewHolder;
        this.script = script;
    }

    @Override
    public final void run() {
        this.webViewHolder.webView.getWebView().evaluateJavascript(this.script, null);
    }
}
