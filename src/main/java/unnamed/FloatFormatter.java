/*
 * Turns a float value into its String form.
 */
package unnamed;

public interface FloatFormatter
{
    String formatValue(final float value);
}
