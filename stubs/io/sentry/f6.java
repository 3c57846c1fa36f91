// Stands in for Sentry SDK internals: the options, kept in memory.
package io.sentry;

public class f6 {
    private String environment;
    private boolean enableAutoSessionTracking = true;
    private final Replay replayController = new Replay();

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public boolean isEnableAutoSessionTracking() {
        return enableAutoSessionTracking;
    }

    public Replay getReplayController() {
        return replayController;
    }

    public int getMaxBreadcrumbs() {
        return 100;
    }

    public int getMaxFeatureFlags() {
        return 100;
    }

    public ScopeType getDefaultScopeType() {
        return ScopeType.ISOLATION;
    }

    public static final class Replay {
        public volatile boolean started;

        public void j(boolean started) {
            this.started = started;
        }
    }
}
