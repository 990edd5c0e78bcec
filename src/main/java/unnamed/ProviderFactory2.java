/*
 * Factory that builds an AnalyticsReporter from four providers each time get is called. The
 * providers are read in a fixed order, and their results are cast to ClientConfig, SessionManager,
 * Context and ErrorReporter, so they must be passed to create in that order.
 */
package unnamed;

import android.content.Context;

public final class ProviderFactory2 implements Factory {

    public final Provider2 first;
    public final Provider2 second;
    public final Provider2 third;
    public final Provider2 fourth;

    public ProviderFactory2(Provider2 first, Provider2 second, Provider2 third, Provider2 fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static ProviderFactory2 create(Provider2 first, Provider2 second, Provider2 third, Provider2 fourth) {
        ProviderFactory2 instance = new ProviderFactory2(first, second, third, fourth);
        return instance;
    }

    @Override
    public final Object get() {
        // Every call asks each provider again and constructs a new reporter, so two get calls
        // yield two separate reporters.
        ClientConfig clientConfig = (ClientConfig) this.first.get();
        SessionManager sessionManager = (SessionManager) this.second.get();
        Context context = (Context) this.third.get();
        ErrorReporter errorReporter = (ErrorReporter) this.fourth.get();
        AnalyticsReporter analytics = new AnalyticsReporter(clientConfig, sessionManager, context, errorReporter);
        return analytics;
    }
}
