/*
 * Supplies an AdDelegate through its one getter.
 */
package unnamed;

public interface ConfigProvider
{
    AdDelegate getConfig();
}
