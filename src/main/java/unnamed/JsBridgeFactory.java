/*
 * Stores nine arguments at construction and, on each build call, passes them unchanged and in the
 * same order to JsBridge.create. The created object is returned as the supplier's value. Nothing
 * is cached, so every build makes a new create call with the same inputs.
 */
package unnamed;

import android.webkit.WebView;

public final class JsBridgeFactory 
        implements JsObjectSupplier {
    public final String namespace;
    public final String methodName;
    public final String language;
    public final String source;
    public final JsInterfaceHost scope;
    public final WebView webView;
    public final String tag;
    public final String prefix;
    public final JsCallbackHandler bridge;
    
    public JsBridgeFactory(String namespace, String methodName, String language, String source, 
            JsInterfaceHost scope, WebView webView, String tag, String prefix, 
            JsCallbackHandler bridge) {
        this.namespace = namespace;
        this.methodName = methodName;
        this.language = language;
        this.source = source;
        this.scope = scope;
        this.webView = webView;
        this.tag = tag;
        this.prefix = prefix;
        this.bridge = bridge;
    }
    
    @Override
    public final Object build() {
        // Argument order must match JsBridge.create's parameters, because several of the arguments
        // are Strings and a swap would still compile.
        return JsBridge.create(namespace, methodName, language, source, 
                scope, 
                webView, 
                tag, prefix, 
                bridge);
    }
    
    
}
