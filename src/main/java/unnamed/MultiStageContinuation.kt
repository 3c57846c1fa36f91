/*
 * Runs one of seven suspendable steps selected by branch, taking operands from the invoke argument
 * and the untyped stage, input, source and extra slots. The steps are scroll capture, emitting hit
 * states, copying content into a file, reacting to sharing commands, repeating work on a
 * lifecycle, flushing a request queue and loading text. Each branch casts the slots to the types
 * it needs, so the constructor must be given matching objects for the chosen branch.
 */
package unnamed

import android.graphics.Rect
import android.view.ScrollCaptureSession
import androidx.lifecycle.Lifecycle
import java.io.File
import java.io.RandomAccessFile
import java.util.function.Consumer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

public class MultiStageContinuation(private val branch: Byte, private val context: CoroutineContextHolder, private var stage: Any? = null, private var input: Any? = null, private var source: Any? = null, private val extra: Any? = null) {
    public suspend operator fun invoke(value: Any?) {
        when (branch.toInt()) {
            0 -> {
                val capturer = stage as ScrollCapturer
                val session = input as ScrollCaptureSession
                val bounds = source as Rect
                // The platform Rect is copied into a RectBounds with the same four edges before
                // capturing, and the result is wrapped before it reaches the consumer.
                val rect = RectBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
                val result = capturer.capture(session, rect)
                (extra as Consumer<Any?>).accept(Serialization.wrap(result))
            }
            1 -> {
                val ref = source as Ref.ObjectRef<Any?>
                val fn = value as FlowCollector<Any?>
                // Emits hits until the state becomes empty or loading.
                while (true) {
                    val state = ref.element
                    if (state is StateEmpty || state is StateLoading) break
                    // Any other state is skipped, and each pass moves ref.element to the next
                    // update.
                    if (state is StateHit) fn.emit(state)
                    (extra as ScrollOwner).updates?.next().also { ref.element = it }
                }
            }
            2 -> {
                val fileSource = value as FileSource
                val file = extra as File
                // use closes the file even if copying throws, and setLength makes the file exactly
                // as long as the value copyTo returns, cutting off older trailing bytes.
                RandomAccessFile(file, "rw").use { raf ->
                    raf.setLength(ShellRunner.copyTo(fileSource.content, raf.channel, Long.MAX_VALUE))
                }
            }
            3 -> {
                val tracer = source as Tracer
                when (value as SharingCommand) {
                    SharingCommand.START -> {
                        (input as FlowSubscriber).collectInto(tracer)
                    }
                    SharingCommand.STOP -> {}
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                        // Resetting is refused when extra is the noValue marker; otherwise the
                        // tracer is set back to extra.
                        if (extra === ResponseFetcher.noValue) {
                            throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                        }
                        tracer.update(extra)
                    }
                }
            }
            4 -> {
                val scope = value as Scope
                ShellRunner.withContext(
                    AndroidDispatchers.main.immediate,
                    RepeatOnLifecycleBlock(input as Lifecycle, source as Lifecycle.State, scope, extra as SuspendCallable, null),
                )
            }
            5 -> {
                val request = extra as Request
                val sink = source as EventSink
                val queue = input as RequestQueue
                ((stage as Ref.ObjectRef<Any?>).element as Holder?)?.let { holder ->
                    holder.snapshot = Flows.snapshot(queue.entries)
                }
                try {
                    val flush = CacheFlushCoroutine(queue, null)
                    ShellRunner.withContext(queue.dispatcher, FlowTask(queue, flush, LifecycleUtil.fromContext(context), null, 3))
                } finally {
                    sink.tracker().finish(request)
                }
            }
            else -> {
                val textSource = source as TextSource
                val textValue = extra as TextValue
                // The name is read before loading and is paired with the loaded result as the
                // latest entry.
                val name = textValue.name
                val loaded = textSource.load(textValue)
                textSource.latest = Pair(name, loaded)
            }
        }
    }
}
