package unnamed

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

/** Resets the process-wide state that the app's start leaves behind, as a new process would have it. */
object AppState {
    @JvmStatic
    fun reset() = runBlocking {
        PhraseSdk.scope.coroutineContext.job.children.forEach { it.cancelAndJoin() }
        PhraseSdk.instance = null
        PhraseSdk.initJob = null
        PhraseLog.minSeverity = com.ixmevel.android.sdk.Severity.Warning
        GlobalKoin.koin = null
    }
}
