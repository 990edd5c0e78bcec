/*
 * An immutable key/value pair: both strings are fixed at construction and returned unchanged,
 * nulls included, by getKey and getValue.
 */
package unnamed;

public final class KeyValueEntry
  extends AbstractEntry
{
  public final String key;
  public final String value;

  public KeyValueEntry(String k, String v)
  {
    key = k;
    value = v;
  }

  @Override
  public final String getValue()
  {
    return value;
  }

  @Override
  public final String getKey()
  {
      return key;
  }
}
