/*
 * Resolves a string to a LookupResult: subclasses supply find, and lookup falls back to
 * LookupResult.fromName when find returns null, so empty() always resolves by name.
 */
package unnamed;

public abstract class AbstractLookup {
    public abstract LookupResult find(String str);

    public static AbstractLookup empty() {
        return new AbstractLookup() {
            @Override
            public LookupResult find(String str) {
                return null;
            }
        };
    }

    public final LookupResult lookup(String str) {
        LookupResult find = find(str);
        return find == null ? LookupResult.fromName(str) : find;
    }
}
