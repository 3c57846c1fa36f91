/*
 * Checks how a job base class reports completion and cancellation, how per-thread holders and
 * scope holders give out their objects, and how several continuation classes re-enter their owner
 * when resumed. Upload adds every completion or cancellation callback to a shared list, so the
 * order of that list shows which callback each resume produced. In the continuation test, three of
 * the continuations complete into last, which records what it receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CompletableDeferredKt;
import org.junit.Test;

public class RuntimeJobTest {
    /**
     * Each hook appends to seen: onCompleted adds the value, and onCancelled adds the exception
     * message and the flag.
     */
    static final class Upload extends AbstractJob {
        final List<Object> seen;

        Upload(CoroutineContext context, List<Object> seen) {
            // The context is wrapped in ExecutionContext, which makes the job a child of a Job
            // found in it, as the first test checks through parent's children.
            super(new ExecutionContext(context), true);
            this.seen = seen;
        }

        @Override
        public MotionOps getTarget() {
            return new MotionOps();
        }

        @Override
        public void onCompleted(Object obj) {
            seen.add(obj);
        }

        @Override
        public void onCancelled(Throwable th, boolean z) {
            seen.add(Arrays.asList(th.getMessage(), z));
        }
    }

    @Test
    public void jobCompletesOrIsCancelledOnce() {
        Job parent = CompletableDeferredKt.CompletableDeferred((Job) null);
        List<Object> seen = new ArrayList<>();
        Upload job = new Upload(parent, seen);
        // Creating an Upload under parent attaches it as the parent's child, and the job itself is
        // the Job in its own context.
        assertSame(job, parent.getChildren().iterator().next());
        assertSame(job, job.getCoroutineContext().get(Job.Key));
        job.resumeWith(ResultKt.createFailure(new IOException("disk")));
        // A failure result reports through onCancelled with the exception's message and true.
        assertEquals(Arrays.asList("disk", true), seen.get(0));
        try {
            // Resuming a job that has already finished throws IllegalStateException.
            job.resumeWith(1);
            fail();
        } catch (IllegalStateException expected) {
        }
        new Upload(EmptyCoroutineContext.INSTANCE, seen).resumeWith(ResultKt.createFailure(new IOException("net")));
        // Without a parent, a failure reports "net" with false rather than true, and a plain value
        // reaches onCompleted.
        new Upload(EmptyCoroutineContext.INSTANCE, seen).resumeWith(5);
        // A job cancelled by cancel() or by its parent reports the cancellation when its body ends.
        Upload cancelled = new Upload(EmptyCoroutineContext.INSTANCE, seen);
        cancelled.cancel(null);
        // The body's value 6 is not reported; instead the cancellation message naming the class,
        // "Upload was cancelled", is recorded.
        cancelled.resumeWith(6);
        Job cancelledParent = CompletableDeferredKt.CompletableDeferred((Job) null);
        Upload child = new Upload(cancelledParent, seen);
        cancelledParent.cancel(null);
        // A child of a cancelled parent receives the parent's "Job was cancelled" message and does
        // not report its value 7.
        child.resumeWith(7);
        assertEquals(Arrays.asList(Arrays.asList("disk", true), Arrays.asList("net", false), 5,
                Arrays.asList("Upload was cancelled", true), Arrays.asList("Job was cancelled", true)), seen);
    }

    @Test
    public void loopsPerThreadAndContinuationsReenterOwners() throws Exception {
        Object[] loops = new Object[2];
        Thread other = new Thread(() -> loops[1] = CurrentThreadHolder.get());
        other.start();
        other.join();
        loops[0] = CurrentThreadHolder.get();
        assertSame(loops[0], CurrentThreadHolder.get());
        // Values from different threads differ, while repeated calls on one thread return the same
        // object.
        assertNotSame(loops[0], loops[1]);
        ScopeHolder holder = new ScopeHolder(null);
        // Each ScopeHolder builds its own scope, yet each scope carries the shared defaultContext
        // under DefaultScope.Key.
        assertNotSame(holder.scope, new ScopeHolder(null).scope);
        assertSame(ScopeHolder.defaultContext, holder.scope.getCoroutineContext().get(DefaultScope.Key));

        List<Object> done = new ArrayList<>();
        List<Object> entered = new ArrayList<>();
        SuspendContinuation completion = new SuspendContinuation() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
            public void resumeWith(Object result) {
                done.add(result);
            }
        };
        // When resumed, last stores the result in value and runs this lambda, which records that
        // value and suspends, so last never passes it on to completion.
        FlowContinuation last = new FlowContinuation((collector, c) -> {
            done.add(((FlowContinuation) c).value);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }, completion);
        // flow completes straight to completion, which records "flow" itself.
        FlowContinuation flow = new FlowContinuation((collector, c) -> entered.add(c) ? "flow" : null, completion);
        SuspendFunctionContinuation step = new SuspendFunctionContinuation((argument, c) -> entered.add(c) ? "step" : null, last);
        DeferredResult owner = new DeferredResult(c -> entered.add(c) ? "owner" : null, last);
        // Only execute matters here; it is called with flag false, as "machine false" shows.
        StateMachineContinuation machine = new StateMachineContinuation(new Migrations() {
            public Config config() {
                return null;
            }
            public Object prepare(Continuation<? super kotlin.Unit> c) {
                return null;
            }
            public Object switchMode(boolean flag, Continuation<? super Object> c) {
                return null;
            }
            public Object execute(boolean flag, Continuation<? super Object> c) {
                entered.add(c);
                return "machine " + flag;
            }
        }, last);
        // Each resume stores 7 in the continuation, re-enters its owner with the continuation
        // itself, and passes the owner's result on to its completion.
        for (Continuation<Object> c : Arrays.<Continuation<Object>>asList(flow, step, owner, machine)) {
            c.resumeWith(7);
        }
        assertEquals(Arrays.asList(flow, step, owner, machine), entered);
        assertEquals(Arrays.asList("flow", "step", "owner", "machine false"), done);
        // After a single resume, the label or flags field of each continuation is negative.
        assertTrue(flow.bitFlags < 0 && step.label < 0 && owner.state < 0 && machine.bitFlags < 0);
        // The resumed value 7 stays stored in each continuation after the call.
        assertEquals(Arrays.asList(7, 7, 7, 7), Arrays.asList(flow.value, step.result, owner.value, machine.value));
    }
}
