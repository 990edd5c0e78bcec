/*
 * Collects modules through fluent setters and assembles an AdComponentImpl in build. Config, host
 * and options pass through ProvisionChecks.checkSet before anything is created, while clock and
 * source go through unchecked and may be null. Query, data, bridge and task modules are created
 * fresh on every build call, and the listener module comes from ListenerModules.create, so two
 * builds never share those instances.
 */
package unnamed;

public final class ComponentBuilder implements AdComponentBuilder {
    public ClockSource clock;
    public SourceModule source;
    public ConfigModule config;
    public HostModule host;
    public OptionsModule options;
    public final ParentComponent parent;

    /**
     * The byte array argument is ignored; only the parent component is kept.
     */
    public ComponentBuilder(ParentComponent parent, byte[] bytes) {
        this.parent = parent;
    }

    @Override
    public final AdComponent build() {
        ProvisionChecks.checkSet(this.config, ConfigModule.class);
        ProvisionChecks.checkSet(this.host, HostModule.class);
        ProvisionChecks.checkSet(this.options, OptionsModule.class);
        QueryModule queryModule = new QueryModule();
        DataModule dataModule = new DataModule();
        BridgeModule bridgeModule = new BridgeModule();
        TaskModule taskModule = new TaskModule();
        ConfigModule config = this.config;
        HostModule host = this.host;
        ListenerModule listenerModule = ListenerModules.create();
        OptionsModule options = this.options;
        ClockSource clock = this.clock;
        SourceModule source = this.source;
        ParentComponent parent = this.parent;
        // The tenth constructor argument is always null.
        return new AdComponentImpl(parent, queryModule, dataModule, bridgeModule, taskModule, config, host, listenerModule, options, null, clock, source);
    }

    @Override
    public final ModuleBuilder setClock(ClockSource clock) {
        this.clock = clock;
        return this;
    }

    @Override
    public final AdComponentBuilder setConfig(ConfigModule config) {
        this.config = config;
        return this;
    }

    @Override
    public final ModuleBuilder setSource(SourceModule source) {
        this.source = source;
        return this;
    }

    @Override
    public final AdComponentBuilder setOptions(OptionsModule options) {
        this.options = options;
        return this;
    }

    @Override
    public final AdComponentBuilder setHost(HostModule host) {
        this.host = host;
        return this;
    }
}
