/*
 * Runs a kotlinx.coroutines event loop tied to the thread given at construction; getThread reports
 * that thread to the base class.
 */
package unnamed;

import kotlinx.coroutines.EventLoopImplBase;

public final class ThreadEventLoop extends EventLoopImplBase {
    private final Thread thread;

    public ThreadEventLoop(Thread thread) {
        this.thread = thread;
    }

    /**
     * The base loop uses this thread to wake the loop when new work is queued.
     */
    @Override
    protected Thread getThread() {
        return thread;
    }
}
