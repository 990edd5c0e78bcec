/*
 * Runnable that evaluates the stored JavaScript in the holder's WebView when run, passing no
 * callback, so any result is discarded.
 */
package unnamed;

public final class ScriptRunnable implements Runnable {

    public final WebViewHolder holder;
    public final String script;

    public ScriptRunnable(WebViewHolder controller, String js) {
      this.holder = controller;
      this.script = js;
    }

    @Override
    public void run() {
      holder.host.getWebView().evaluateJavascript(script, null);
    }
  }
