/*
 * Abstract source of a Repository and a DataSource for subclasses.
 */
package unnamed;

public abstract class ModuleProvider
{
    public abstract Repository provideRepository();

    public abstract DataSource provideSource();
}
