/*
 * Gives each thread its own EventLoop. The first get on a thread creates a ThreadEventLoop bound
 * to that thread and stores it in the thread-local, and later calls on the same thread return that
 * instance.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;

public abstract class CurrentThreadHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal<>();

    public static EventLoop get() {
        ThreadLocal local = CurrentThreadHolder.threadLocal;
        EventLoop loop = (EventLoop) local.get();
        if (loop == null) {
            loop = new ThreadEventLoop(Thread.currentThread());
            local.set(loop);
        }
        return loop;
    }
}
