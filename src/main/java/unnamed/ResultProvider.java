/*
 * Provider that fetches a ResultValue from its delegate, passes it through
 * ProvisionChecks.checkProvided and returns it as a ResultBase; the module argument is discarded.
 */
package unnamed;

public final class ResultProvider implements ProviderFactory {
    public final InstanceProvider delegate;

    public ResultProvider(ResultModule module, InstanceProvider delegate) {
        this.delegate = delegate;
    }

    public static ResultProvider create(ResultModule module, InstanceProvider provider) {
        return new ResultProvider(module, provider);
    }

    @Override
    public final ResultBase get() {
        ResultValue value = (ResultValue) this.delegate.get();
        ProvisionChecks.checkProvided(value);
        return value;
    }
}
