/*
 * A value-style key that pairs a Class with an ObjectIdentifierValue. Equality and hashing both
 * use exactly those two fields, so instances work consistently as map or set keys.
 */
package unnamed;

import java.util.Objects;

public final class ObjectIdentifierKey {
    public final Class type;
    public final ObjectIdentifierValue objectIdentifier;

    public ObjectIdentifierKey(Class type, ObjectIdentifierValue objectIdentifier, byte[] bytes) {
        this.type = type;
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public final boolean equals(Object object) {
        // Rejects null as well as other types, since instanceof is false for null.
        if (!(object instanceof ObjectIdentifierKey))
            return false;
        ObjectIdentifierKey other = (ObjectIdentifierKey) object;
        return other.type.equals(type) && other.objectIdentifier.equals(objectIdentifier);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{type, objectIdentifier});
    }

    @Override
    public final String toString() {
        ObjectIdentifierValue objectIdentifier = this.objectIdentifier;
        String simpleName = type.getSimpleName();
        String valueOf = String.valueOf(objectIdentifier);
        int length = simpleName.length();
        // The capacity adds 21 for the literal ", object identifier: ". For a type named Foo and
        // an identifier printing as id7, the buffer starts at 3 + 21 + 3 = 27 and the result is
        // "Foo, object identifier: id7".
        return new StringBuilder(length + 21 + valueOf.length())
                .append(simpleName)
                .append(", object identifier: ")
                .append(valueOf)
                .toString();
    }
}
