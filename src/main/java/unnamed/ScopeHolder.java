/*
 * Pairs a DataSource with a coroutine scope that is built in the constructor. The scope combines
 * the class-wide DefaultScope with the default dispatcher, adds Jobs.INSTANCE and a new
 * ErrorHandler, and each holder builds its own scope object.
 */
package unnamed;

public final class ScopeHolder {
    public static final DefaultScope defaultContext;
    public final DataSource dataSource;
    public final ScopeJob scope;

    static {
        SharedObjects contextInstance = SharedObjects.contextInstance;
        defaultContext = new DefaultScope(contextInstance, (byte) 1);
    }

    public ScopeHolder(DataSource dataSource) {
        this.dataSource = dataSource;
        Dispatcher dispatcher = DispatcherHolder.DEFAULT;
        DefaultScope context = defaultContext;
        this.scope = Flows.scopeOf(
                Contexts.combine(context, dispatcher).plus(Jobs.INSTANCE).plus(new ErrorHandler(null)));
    }
}
