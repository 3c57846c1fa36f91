/*
 * Holds one Store, whose all() returns the same live added list rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

public class HostManager {
    public final Store store = new Store();

    public static final class Store {
        public final ArrayList<Object> added = new ArrayList<>();

        public ArrayList<Object> all() {
            return added;
        }
    }
}
