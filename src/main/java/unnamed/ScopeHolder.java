package unnamed;

public final class ScopeHolder {
    public static final DefaultScope defaultContext;
    public final DataSource dataSource;
    public final ScopeJob scope;

    static {
        // Built once at class load and shared by every holder.
        defaultContext = new DefaultScope(SharedObjects.contextInstance, (byte) 1);
    }

    public ScopeHolder(DataSource dataSource) {
        this.dataSource = dataSource;
        // Each holder gets its own scope over the shared context, the default dispatcher, a job
        // and an error handler.
        this.scope = Flows.scopeOf(
                Contexts.combine(defaultContext, DispatcherHolder.DEFAULT).plus(Jobs.INSTANCE).plus(new ErrorHandler(null)));
    }
}
