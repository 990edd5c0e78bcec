/*
 * Fluent builder for a Request: each setter first calls ensureMutable, then writes the value into
 * the Request held in the inherited instance field and returns the same builder for chaining. The
 * byte-array constructor starts from Request's default instance; its argument is not read.
 */
package unnamed;

public final class RequestBuilder extends
        CipherBase implements
        MessageOrBuilder {

    // Always fails with a NullPointerException.
    public RequestBuilder() {
        super(null);
        throw null;
    }

    public final RequestBuilder setKey(final java.lang.String value) {
        // Runs before the write so the underlying instance is prepared for mutation.
        ensureMutable();
        ((Request) this.instance).setKey(value);
        return this;
    }

    public final RequestBuilder setValue(final java.lang.String value) {
        ensureMutable();
        ((Request) this.instance).setValue(value);
        return this;
    }

    public final RequestBuilder setTimestamp(final long value) {
        ensureMutable();
        ((Request) this.instance).setTimestamp(value);
        return this;
    }

    public final RequestBuilder setDuration(long value) {
        ensureMutable();
        ((Request) this.instance).setDuration(value);
        return this;
    }

    public final RequestBuilder setSize(long value) {
        ensureMutable();
        ((Request) this.instance).setSize(value);
        return this;
    }

    public RequestBuilder(byte[] marker) {
        super(Request.getDefaultInstance());
    }
}
