/*
 * Generic single-method function that maps a value of type T to one of type U.
 */
package unnamed;

public interface Function3<T, U> {
    U apply(T t);
}
