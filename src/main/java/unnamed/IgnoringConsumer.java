/*
 * A ValueAcceptor whose only effect is a cast: a non-null argument that is not an InputEvent2
 * throws ClassCastException, and null passes.
 */
package unnamed;

public final class IgnoringConsumer implements ValueAcceptor {
    public static final IgnoringConsumer INSTANCE = new IgnoringConsumer();
    
    
    
    @Override
    public final void accept(Object o) {
        InputEvent2 value = (InputEvent2) o;
    }
}
