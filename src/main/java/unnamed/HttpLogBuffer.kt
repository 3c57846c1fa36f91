/*
 * Collects request and response log text and sends each to the logger at most once. Each flag is
 * switched from 0 to 1 by a compare-and-swap through Unsafe field offsets, so a close runs only
 * once even if called concurrently. Completing requestMonitor releases the response-side callers,
 * which keeps request output ahead of response output.
 */
package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class HttpLogBuffer(val logger: HttpLogger) {

    val requestLog = StringBuilder()
    val responseLog = StringBuilder()
    val requestMonitor: CompletableJob = Job()
    val responseMonitor: CompletableJob = Job()

    /**
     * 0 means the log is not yet flushed and 1 means it is; the value only changes through the
     * compare-and-swap.
     */
    @Volatile
    private var requestLogged: Int = 0

    @Volatile
    private var responseLogged: Int = 0

    fun closeRequestLog() {
        val monitor = requestMonitor
        // Only the first caller passes this check, so later calls neither log nor complete the
        // monitor again.
        if (!UnsafeHolder.unsafe.compareAndSwapInt(this, requestLoggedOffset, 0, 1)) return
        try {
            val text = requestLog.trim().toString()
            // Whitespace-only buffers produce no log call.
            if (text.length > 0) {
                logger.log(text)
            }
        } finally {
            // Completing the monitor in finally resumes waiters even if the logger throws.
            monitor.complete()
        }
    }

    suspend fun closeResponseLog() {
        if (!UnsafeHolder.unsafe.compareAndSwapInt(this, responseLoggedOffset, 0, 1)) return
        // Waits for the request flush so the response text is logged after it.
        requestMonitor.join()
        val text = responseLog.trim().toString()
        if (text.length > 0) {
            logger.log(text)
        }
    }

    /**
     * Each line is trimmed and ends with a newline; the last newline is removed by trim when the
     * log is closed.
     */
    fun logRequest(line: String) {
        val trimmed = line.trim()
        requestLog.append(trimmed)
            .append('\n')
    }

    /**
     * Appends the line as is, with no trimming or newline, once responseMonitor completes.
     */
    suspend fun appendResponse(line: String) {
        responseMonitor.join()
        responseLog.append(line)
    }

    suspend fun logAfterRequest(line: String) {
        requestMonitor.join()
        val text = line.trim()
        logger.log(text)
    }

    companion object {
        private val requestLoggedOffset: Long
        private val responseLoggedOffset: Long

        /**
         * The offsets are computed once at class initialisation. getDeclaredField throws if the
         * field names do not match the declarations.
         */
        init {
            val unsafeInstance = UnsafeHolder.unsafe
            requestLoggedOffset = unsafeInstance.objectFieldOffset(HttpLogBuffer::class.java.getDeclaredField("requestLogged"))
            responseLoggedOffset = unsafeInstance.objectFieldOffset(HttpLogBuffer::class.java.getDeclaredField("responseLogged"))
        }
    }
}
