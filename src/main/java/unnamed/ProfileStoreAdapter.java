/*
 * Adapts the WebView boundary's profile store to the ProfileStore API behind a single lazily
 * created instance. Each method first checks the profile store feature and then delegates to the
 * boundary. Profiles come back as InvocationHandlers, which are cast to ProfileBoundaryInterface
 * and wrapped in a new ProfileImpl on every call.
 */
package unnamed;

import androidx.webkit.ProfileStore;

import java.lang.reflect.InvocationHandler;
import java.util.List;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * {@link ProfileStore} backed by the WebView boundary interface.
 * Every call throws if the profile store feature is not supported.
 */
public class ProfileStoreAdapter implements ProfileStore {

    public final ProfileStoreBoundaryInterface boundary;
    /**
     * Set by the first getInstance call from the factory's profile store and returned on every
     * later call.
     */
    public static ProfileStore instance;

    public ProfileStoreAdapter(ProfileStoreBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public static ProfileStore getInstance() {
        // The boundary is fetched only once, and only when no instance exists yet.
        if (instance == null) {
            instance = new ProfileStoreAdapter(WebViewFactory.getFactory().getProfileStore());
        }
        return instance;
    }

    @Override
    public boolean deleteProfile(String name) {
        // Support is checked on every call rather than once, so each method throws independently.
        if (WebViewSupport.profileStoreFeature.isSupported()) {
            return boundary.deleteProfile(name);
        } else {
            throw WebViewSupport.createUnsupportedException();
        }
    }

    @Override
    public List<String> getAllProfileNames() {
        if (WebViewSupport.profileStoreFeature.isSupported()) {
            return boundary.getAllProfileNames();
        } else {
            throw WebViewSupport.createUnsupportedException();
        }
    }

    @Override
    public Profile getOrCreateProfile(String name) {
        if (WebViewSupport.profileStoreFeature.isSupported()) {
            // The boundary returns a raw handler; castToSuppLibClass turns it into a typed
            // ProfileBoundaryInterface before it is wrapped.
            InvocationHandler h = boundary.getOrCreateProfile(name);
            ProfileBoundaryInterface i = BoundaryInterfaceReflectionUtil
                    .castToSuppLibClass(ProfileBoundaryInterface.class, h);
            return new ProfileImpl(i);
        } else {
            throw WebViewSupport.createUnsupportedException();
        }
    }

    /**
     * Returns the profile with the given name, or {@code null} if it does not exist.
     */
    @Override
    public Profile getProfile(String name) {
        if (WebViewSupport.profileStoreFeature.isSupported()) {
            InvocationHandler h = boundary.getProfile(name);
            // A null handler means the boundary has no profile with that name, so null is returned
            // instead of a wrapper.
            if (h != null) {
                ProfileBoundaryInterface i = BoundaryInterfaceReflectionUtil
                        .castToSuppLibClass(ProfileBoundaryInterface.class, h);
                return new ProfileImpl(i);
            }
            return null;
        } else {
            throw WebViewSupport.createUnsupportedException();
        }
    }

}
