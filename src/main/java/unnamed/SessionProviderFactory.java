/*
 * On every get, reads a Session from the injected provider, which must be a SessionSource or the
 * cast throws, and wraps it in a new SessionProvider.
 */
package unnamed;

public final class SessionProviderFactory implements Factory {
    public final Provider2 provider;

    public SessionProviderFactory(Provider2 provider) {
        this.provider = provider;

    }

    public static SessionProviderFactory create(Provider2 provider) {
        return new SessionProviderFactory(provider);
    }

    @Override
    public final Object get() {
        Session session = ((SessionSource) provider).get();
        return new SessionProvider(session);
    }
}
