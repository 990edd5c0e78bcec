/*
 * Set of URI and force-flag pairs with value equality, so two sets that hold the same pairs are
 * equal regardless of insertion order.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class UriRequestSet {
    public final Set<UriEntry> uris = new HashSet<>();

    /**
     * Adding the same uri with the same flag again changes nothing. The same uri with the other
     * flag is kept as a second entry.
     */
    public void add(Uri uri, boolean force) {
        uris.add(new UriEntry(uri, force));
    }

    /**
     * Returns the backing set itself, so changes made through it affect this object.
     */
    public Set<UriEntry> getUris() {
        return this.uris;
    }

    public int size() {
        return this.uris.size();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (obj != null) {
                Class otherClass = obj.getClass();
                // Requires an exact class match rather than instanceof.
                if (UriRequestSet.class == otherClass) {
                    UriRequestSet uriRequestSet = (UriRequestSet) obj;
                    return uris.equals(uriRequestSet.uris);
                }
            }
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return uris.hashCode();
    }

    public static final class UriEntry {
        public final Uri uri;
        public final boolean force;

        public UriEntry(Uri uri, boolean force) {
            this.uri = uri;
            this.force = force;
        }

        public Uri getUri() {
            return this.uri;
        }

        public boolean getForce() {
            return this.force;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj != null) {
                    Class otherClass = obj.getClass();
                    if (UriEntry.class == otherClass) {
                        UriEntry uriEntry = (UriEntry) obj;
                        // Two entries are equal only when both the flag and the uri match.
                        if (force == uriEntry.force && uri.equals(uriEntry.uri)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes both fields that equals compares. For example, a uri with force true hashes
            // one higher than the same uri with force false.
            return uri.hashCode() * 31 + (force ? 1 : 0);
        }
    }
}
