/*
 * Groups a value with a descriptor and a name; the three references are final and set only by the
 * constructor.
 */
package unnamed;

public final class TaggedValue {
    
    public final Object value;
    public final Descriptor descriptor;
    public final String name;

    public TaggedValue(Object value, 
            Descriptor descriptor, 
            String name) {
        this.value = value;
        this.descriptor = descriptor;
        this.name = name;
    }
}
