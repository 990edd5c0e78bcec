/*
 * Async transform that passes a URL on, either through a UrlWrapper or unchanged as an immediate
 * result. Wrapping happens only when the URL wrapper flag reads true in the config cache, a
 * wrapper was given, and the URL stored at construction is supported.
 */
package unnamed;

public final class ResolveFunction implements AsyncTransform {

    public final UrlWrapper wrapper;
    public final String url;
    public ResolveFunction(final UrlWrapper wrapper, final String url) {
        this.wrapper = wrapper;
        this.url = url;
    }

    @Override
    public final DataSource resolve(Object object) {
        String url = (String) object;
        ServiceState state = ServiceStateHolder.INSTANCE;
        Flag flag = Flags.URL_WRAPPER_ENABLED;
        Boolean isEnabled = (Boolean) ConfigCache.getInstance().getValue(flag);
        if (isEnabled.booleanValue()) {
            final UrlWrapper wrapper = this.wrapper;
            if (wrapper != null) {
                String targetUrl = this.url;
                // The support check uses the URL given at construction, while the URL that gets
                // wrapped is the one passed to resolve.
                if (UrlWrapper.isSupported(targetUrl)) {
                    return wrapper.wrap(url, ExecutorHolder.get());
                }
            }
        }

        DataSource dataSource = Futures.immediate(url);
        return dataSource;
    }
}
