/*
 * Each host creates and keeps its own HostManager when constructed.
 */
package unnamed;

public class ControllerHost {
    public final HostManager manager = new HostManager();
}
