/*
 * Task factory that passes its name and version into each KeyedTaskRunner it builds, and always
 * reports request code 31.
 */
package unnamed;

public final class KeyedTaskFactory implements TaskFactory {

    public final String name;
    public final int version;

    public KeyedTaskFactory(String name, int version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final DataSource buildTask() {
        return jm7.a(new KeyedTaskRunner(name, version));
    }

    @Override
    public final int getRequestCode() {
        return 31;
    }
}
