/*
 * Reports whether a class is handled and returns its type information.
 */
package unnamed;

public interface ClassResolver
{
    boolean supports(Class clazz);
    TypeInfo getTypeInfo(Class clazz);
}
