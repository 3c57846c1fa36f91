/*
 * Runs one of four steps chosen by branch, where branches 0 and 2 collect the host state's effects
 * and taps flows into Callback codes 0 and 1.
 */
package unnamed

import androidx.lifecycle.Lifecycle

public final class HostContinuation(private val host: Controller, private val branch: Byte) {
    public suspend operator fun invoke(scope: Scope) {
        when (branch.toInt()) {
            0 -> {
                host.state().effects.collect(Callback(host, 0))
            }
            // Branch 1 and any unmatched branch pass a new continuation for step 0 or 2 to
            // repeatOnLifecycle at STARTED.
            1 -> LifecycleUtil.repeatOnLifecycle(host.lifecycle(), Lifecycle.State.STARTED, HostContinuation(host, 0))
            2 -> {
                host.state().taps.flow.collect(Callback(host, 1))
            }
            else -> LifecycleUtil.repeatOnLifecycle(host.lifecycle(), Lifecycle.State.STARTED, HostContinuation(host, 2))
        }
    }
}
