/*
 * Clearable holding an ObjectList, with a shared static ProviderFactory built with mode byte 1. On
 * an empty list, clear() nulls the slots up to size and sets size to 0. A non-empty list reads its
 * first element and goes to Checks.unreachable().
 */
package unnamed;

public class PooledBuffer extends Clearable {
    public static final ProviderFactory DEFAULT_POOL = new ProviderFactory((byte) 1);
    public final ObjectList buffer = new ObjectList(0);

    @Override
    public final void clear() {
        ObjectList list = this.buffer;
        int size = list.size;
        if (size <= 0) {
            Object[] items = list.items;
            for (int i = 0; i < size; i++) {
                items[i] = null;
            }
            list.size = 0;
            return;
        }
        list.get(0).getClass();
        Checks.unreachable();
    }
}
