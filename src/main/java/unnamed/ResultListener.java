/*
 * Callback receiving an integer code together with a result object.
 */
package unnamed;

public interface ResultListener {
    void onResult(int code, Object result);
}
