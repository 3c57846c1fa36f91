/*
 * Pairs a Context2 configuration with a fresh ResourceCache built with argument 0.
 */
package unnamed;

public final class ResourceHolder {
    public final ResourceCache cache;
    public final Context2 config;

    public ResourceHolder(Context2 context2) {
        this.config = context2;
        this.cache = new ResourceCache(0);
    }
}
