/*
 * Runs one of six suspendable jobs, each written as an explicit resumable state machine: a
 * drag-event loop, a policy-driven start of flow sharing, a per-frame animation loop, a
 * lock-guarded block, an event-queue processor and a cached-translation read. A caller builds an
 * instance holding the captured values of one job. invoke passes the scope through create, which
 * copies those values into a fresh instance whose invokeSuspend starts at label 0. Whenever a
 * callee returns COROUTINE_SUSPENDED, the branch saves its live locals into data, cache and source
 * and sets label, so the next invokeSuspend call can restore them from the resumed result and
 * continue. Which field carries what depends on variant.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.foundation.MutatePriority
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Suspend lambda that holds several coroutine bodies; [variant] selects which one runs
 * and [label] is the resume point of its state machine.
 */
class TranslationCacheCoroutine : SuspendLambdaBase, CoroutineBlock {
    /**
     * Resume point inside the selected branch, where 0 means start. Any value a branch does not
     * expect makes invokeSuspend report an illegal-state error and return null.
     */
    var label: Byte = 0
    /**
     * Fixed at construction. invoke, create and invokeSuspend all switch on it, and any value
     * outside 0 to 4 is handled by the translation-cache branch.
     */
    val variant: Byte
    /**
     * Holds the WorkScope while the branch is suspended in variants 0, 2 and 4. In variants 1, 3
     * and 5 it carries a constructor argument (the value, the lock or the TextValue) that those
     * branches never overwrite.
     */
    var data: Any? = null
    /**
     * Main captured value of the job and never reassigned, so create can always rebuild an
     * equivalent instance from it.
     */
    val input: Any?
    var cache: Any? = null
    /**
     * Second spill slot. It holds the upstream DataFlow in variant 1 and the AnimationTarget in
     * variant 2. Otherwise it holds a local such as the pending ObjectHolder, the block, the
     * MutationTarget or the locale code.
     */
    var source: Any? = null

    /**
     * Variant 1 job: starts collecting upstream into shared according to policy. The value is
     * stored in data and handed to the block used for policies other than EAGER and LAZY.
     */
    constructor(
        policy: StartPolicy,
        upstream: DataFlow,
        shared: SharedFlowState,
        value: Any?,
        continuation: CoroutineContinuation?
    ) : super(2, continuation) {
        variant = 1
        cache = policy
        source = upstream
        input = shared
        data = value
    }

    /**
     * Variant 2 job: repeatedly runs a frame callback over target and state. create later puts the
     * scope into data.
     */
    constructor(target: AnimationTarget, state: AnimationState, continuation: CoroutineContinuation?) : super(2, continuation) {
        variant = 2
        source = target
        input = state
    }

    /**
     * Variant 3 job: runs block while holding lock and releases the lock on each exit path after
     * acquiring it.
     */
    constructor(lock: LockHandle, block: CoroutineBlock, continuation: CoroutineContinuation?) : super(2, continuation) {
        variant = 3
        data = lock
        input = block
    }

    /**
     * Translation-cache job. The else branches of invoke, create and invokeSuspend handle it.
     */
    constructor(textSource: TextSource, textValue: TextValue, continuation: CoroutineContinuation?) : super(2, continuation) {
        variant = 5
        data = textValue
        input = textSource
    }

    /**
     * Generic form that create uses for variant 0, where input is a DragNode, and variant 4, where
     * input is an EventProcessor. The caller then stores the scope in data.
     */
    constructor(value: Any?, continuation: CoroutineContinuation?, variant: Byte) : super(2, continuation) {
        this.variant = variant
        input = value
    }

    /**
     * Starts a run; a scope that is not a WorkScope fails the cast with ClassCastException. Every
     * branch runs on a fresh instance at label 0, so this instance keeps its captured values and
     * can be invoked again.
     */
    override operator fun invoke(scope: Any?, continuation: Any?): Any? {
        val unit = Unit
        val workScope = scope as WorkScope
        val cont = continuation as CoroutineContinuation
        return when (variant.toInt()) {
            // create stores the scope in data for variants 0, 2 and 4, and their label-0 code
            // reads it back from there.
            0, 1, 2, 3, 4 -> (this.create(cont, workScope) as TranslationCacheCoroutine).invokeSuspend(unit)
            else -> {
                val textValue = data as TextValue
                // Same construction as the else branch of create; the translation-cache job does
                // not use the scope.
                TranslationCacheCoroutine(input as TextSource, textValue, cont).invokeSuspend(unit)
            }
        }
    }

    /**
     * Copies this instance's captured values into a new one bound to continuation. value is the
     * scope and is kept only where the branch later reads it from data. For example, variant 3
     * rebuilds from data (the lock) and input (the block) and drops value.
     */
    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        return when (variant.toInt()) {
            0 -> {
                val created = TranslationCacheCoroutine(input as DragNode, continuation, 0.toByte())
                created.data = value
                created
            }
            1 -> TranslationCacheCoroutine(
                cache as StartPolicy,
                source as DataFlow,
                input as SharedFlowState,
                data,
                continuation
            )
            2 -> {
                val created = TranslationCacheCoroutine(source as AnimationTarget, input as AnimationState, continuation)
                created.data = value
                created
            }
            3 -> TranslationCacheCoroutine(data as LockHandle, input as CoroutineBlock, continuation)
            4 -> {
                val created = TranslationCacheCoroutine(input as EventProcessor, continuation, 4.toByte())
                created.data = value
                created
            }
            else -> {
                val textValue = data as TextValue
                TranslationCacheCoroutine(input as TextSource, textValue, continuation)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val unit = Unit
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (variant.toInt()) {
            // Drag loop: while the scope is active, receive an event. When the event is a
            // DragStarted, call onDragStarted, run a mutation at UserInput priority, then react to
            // whatever eventRef holds afterwards.
            0 -> {
                val node = input as DragNode
                // On resume these locals are restored from the spill fields; each label assigns
                // only the ones its later steps read.
                lateinit var scope: WorkScope
                lateinit var pendingRef: ObjectHolder
                lateinit var eventRef: ObjectHolder
                var received: Any? = null
                var step: Int
                // Maps the resume label to a loop step. Labels 3, 4 and 5 turn a
                // CancellationException carried by the resumed result into a step that calls
                // onDragCancelled instead of letting it propagate.
                when (label.toInt()) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        scope = data as WorkScope
                        step = 0
                    }
                    1 -> {
                        pendingRef = source as ObjectHolder
                        eventRef = cache as ObjectHolder
                        scope = data as WorkScope
                        ResultChecks.throwOnFailure(result)
                        received = result
                        step = 1
                    }
                    2 -> {
                        eventRef = cache as ObjectHolder
                        scope = data as WorkScope
                        ResultChecks.throwOnFailure(result)
                        step = 2
                    }
                    3 -> {
                        eventRef = cache as ObjectHolder
                        scope = data as WorkScope
                        // kotlinx.coroutines uses java.util.concurrent.CancellationException for
                        // cancellation on the JVM, so a cancelled mutation lands here and moves to
                        // step 4.
                        step = try {
                            ResultChecks.throwOnFailure(result)
                            3
                        } catch (e: CancellationException) {
                            4
                        }
                    }
                    // Resumes after onDragStopped (label 4) or onDragCancelled (label 5). Normal
                    // completion goes to step 6 and back to the top; cancellation goes to step 5,
                    // which calls onDragCancelled.
                    4, 5 -> {
                        scope = data as WorkScope
                        step = try {
                            ResultChecks.throwOnFailure(result)
                            6
                        } catch (e: CancellationException) {
                            5
                        }
                    }
                    6 -> {
                        scope = data as WorkScope
                        ResultChecks.throwOnFailure(result)
                        step = 6
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                loop@ while (true) {
                    val event: DragEvent?
                    when (step) {
                        0 -> {
                            // The only exit that returns Unit: an inactive scope ends the loop at
                            // the top of an iteration.
                            if (!CoroutineHelpers.isActive(scope)) {
                                return unit
                            }
                            // A fresh holder for each event. pendingRef and eventRef name the same
                            // object, so the event written at the bottom of the loop is the one
                            // read back as current.
                            val ref = ObjectHolder()
                            val channel = node.eventChannel
                            // With no channel the event is null, which is not a DragStarted, so
                            // control goes back to step 0.
                            if (channel != null) {
                                // Locals are spilled before receive because, if it suspends,
                                // invokeSuspend returns and label 1 reads them back from these
                                // fields.
                                data = scope
                                cache = ref
                                source = ref
                                label = 1
                                received = channel.receive(this)
                                if (received === suspended) {
                                    break@loop
                                }
                                pendingRef = ref
                                eventRef = ref
                                step = 1
                                continue@loop
                            }
                            pendingRef = ref
                            eventRef = ref
                            event = null
                        }
                        1 -> event = received as DragEvent?
                        2 -> {
                            try {
                                // The mutation body gets the same holder. Step 3 reads
                                // eventRef.value again after this call rather than reusing the
                                // DragStarted that led here.
                                val block = SuspendBlock(eventRef, node, null, 1)
                                data = scope
                                cache = eventRef
                                label = 3
                                val target = node.mutationTarget
                                var outcome: Any? = target.mutate(
                                    MutatePriority.UserInput,
                                    MutationBlock(block, target, null, 15),
                                    this
                                )
                                // The mutate result is reduced to either COROUTINE_SUSPENDED or
                                // Unit, and only the suspended case changes the flow.
                                if (outcome !== CoroutineSingletons.COROUTINE_SUSPENDED) {
                                    outcome = unit
                                }
                                if (outcome === suspended) {
                                    break@loop
                                }
                                step = 3
                            } catch (e: CancellationException) {
                                step = 4
                            }
                            continue@loop
                        }
                        3 -> {
                            try {
                                val current = eventRef.value
                                // DragStopped and DragCancelled each get their callback, and any
                                // other value just returns to step 0. cache is cleared because
                                // eventRef is not needed after these callbacks.
                                if (current is DragStopped) {
                                    data = scope
                                    cache = null
                                    label = 4
                                    if (node.onDragStopped(current, this) === suspended) {
                                        break@loop
                                    }
                                } else if (current is DragCancelled) {
                                    data = scope
                                    cache = null
                                    label = 5
                                    if (node.onDragCancelled(this) === suspended) {
                                        break@loop
                                    }
                                }
                                step = 0
                            } catch (e: CancellationException) {
                                step = 5
                            }
                            continue@loop
                        }
                        // Reached only when the mutation was cancelled; joins the cancel path of
                        // step 5.
                        4 -> {
                            step = 5
                            continue@loop
                        }
                        // Cancel path: notify onDragCancelled, then step 6 restarts the loop.
                        5 -> {
                            data = scope
                            cache = null
                            label = 6
                            if (node.onDragCancelled(this) === suspended) {
                                break@loop
                            }
                            step = 6
                            continue@loop
                        }
                        else -> {
                            step = 0
                            continue@loop
                        }
                    }
                    // Common tail of steps 0 and 1: publish the received event, and start a drag
                    // only when it is a DragStarted.
                    pendingRef.value = event
                    val current = eventRef.value
                    if (current !is DragStarted) {
                        step = 0
                        continue@loop
                    }
                    data = scope
                    cache = eventRef
                    // source is cleared because pendingRef is not read after onDragStarted; label
                    // 2 and later labels restore only eventRef.
                    source = null
                    label = 2
                    if (node.onDragStarted(current, this) === suspended) {
                        break@loop
                    }
                    step = 2
                }
                return suspended
            }
            // Sharing start. EAGER collects upstream into shared at once. LAZY first waits until
            // the subscription count yields a value accepted by SubscriberPredicate, then
            // collects. Any other policy turns the subscription count into commands and processes
            // them.
            1 -> {
                val upstream = source as DataFlow
                val shared = input as SharedFlowState
                val state = label.toInt()
                // Labels 1, 3 and 4 mark a finished collect, so they only rethrow a failure or
                // return Unit. Label 2 means the wait for a subscriber ended, so it falls through
                // to the collect below.
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(result)
                        return unit
                    }
                    if (state != 2) {
                        if (state != 3 && state != 4) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.throwOnFailure(result)
                        return unit
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val policy = cache as StartPolicy
                    if (policy === StartPolicies.EAGER) {
                        label = 1
                        return if (upstream.collect(shared, this) === suspended) suspended else unit
                    }
                    if (policy !== StartPolicies.LAZY) {
                        // Commands derived from shared's subscription count go through
                        // distinctUntilChanged before they reach the block built from upstream,
                        // shared and the constructor value.
                        val commands = CoroutineHelpers.distinctUntilChanged(policy.commands(shared.subscriptionCount()))
                        val block = SuspendBlock(upstream, shared, data, null, 3)
                        label = 4
                        val transform = LatestTransform(block, null, 0)
                        // The combined flow is buffered with Channel.RENDEZVOUS and collected with
                        // a collector that does nothing, so all work happens inside the block. The
                        // call's result is checked only for suspension.
                        var outcome: Any? = FlowOps.buffer(
                            LatestTransformFlow(transform, commands, EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND),
                            Channel.RENDEZVOUS
                        ).collect(NoOpCollector.INSTANCE, this)
                        if (outcome !== suspended) {
                            outcome = unit
                        }
                        return if (outcome === suspended) suspended else unit
                    }
                    val count = shared.subscriptionCount()
                    val predicate = SubscriberPredicate(2, null)
                    label = 2
                    if (CoroutineHelpers.firstMatching(count, predicate, this) === suspended) {
                        return suspended
                    }
                }
                // Reached directly after a LAZY wait that did not suspend, or on resume at label
                // 2.
                label = 3
                return if (upstream.collect(shared, this) !== suspended) unit else suspended
            }
            // Frame loop: run FrameCallback on the next frame with a scale holder that starts at
            // 1.0. Whenever the holder reads 0.0 after a frame, wait for a snapshot-backed flow
            // over the scope to yield a value accepted by ScalePredicate, then go back to frames.
            // This branch never returns Unit; it only suspends or fails.
            2 -> {
                val state = label.toInt()
                val scaleRef: FloatHolder
                val scope: WorkScope
                var step: Int
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 2 resumes after the wait and goes back to running frames. Label 1
                        // resumes after a frame and goes to the scale check.
                        scaleRef = cache as FloatHolder
                        scope = data as WorkScope
                        ResultChecks.throwOnFailure(result)
                        step = 0
                    } else {
                        scaleRef = cache as FloatHolder
                        scope = data as WorkScope
                        ResultChecks.throwOnFailure(result)
                        step = 1
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    scope = data as WorkScope
                    // The holder is shared with FrameCallback and is read after each frame to pick
                    // between another frame and the wait.
                    scaleRef = FloatHolder()
                    scaleRef.value = 1.0f
                    step = 0
                }
                while (true) {
                    if (step != 0) {
                        if (scaleRef.value != 0.0f) {
                            step = 0
                            continue
                        }
                        val reader = ScopeLambda(scope, 14)
                        val snapshot = SnapshotBlock(reader, null)
                        val flow = BlockFlow(snapshot, 3)
                        val predicate = ScalePredicate(2, null)
                        data = scope
                        cache = scaleRef
                        label = 2
                        if (CoroutineHelpers.firstMatching(flow, predicate, this) !== suspended) {
                            step = 0
                            continue
                        }
                    } else {
                        val callback = FrameCallback(source as AnimationTarget, input as AnimationState, scaleRef, scope)
                        data = scope
                        cache = scaleRef
                        label = 1
                        // A context carrying excludedKey is rejected through Failures.unsupported
                        // before any frame is requested.
                        if (currentContext().get(ContextKeys.excludedKey) != null) {
                            Failures.unsupported()
                            return null
                        }
                        if (FrameClocks.of(currentContext()).withFrame(callback, this) !== suspended) {
                            step = 1
                            continue
                        }
                    }
                    return suspended
                }
            }
            // Lock guard: acquire lock, run block through runScoped, then unlock. Unlock happens
            // on success, on a thrown failure and on a failed resume at label 2.
            3 -> {
                val state = label.toInt()
                val lock: LockHandle
                val block: CoroutineBlock
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            lock = cache as LockHandle
                            try {
                                ResultChecks.throwOnFailure(result)
                            } catch (e: Throwable) {
                                lock.unlock(null)
                                throw e
                            }
                            lock.unlock(null)
                            return unit
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A failure while waiting for the lock is rethrown here, outside any try, so
                    // unlock is not called for it.
                    block = source as CoroutineBlock
                    lock = cache as LockHandle
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    lock = data as LockHandle
                    block = input as CoroutineBlock
                    // lock and block are spilled before lock() in case it suspends; label 1
                    // restores them.
                    cache = lock
                    source = block
                    label = 1
                    if (lock.lock(this) === suspended) {
                        return suspended
                    }
                }
                val outcome: Any?
                try {
                    val scoped = ScopedBlock(block, null, 2)
                    cache = lock
                    // block is no longer needed once the scoped call starts, so only the lock is
                    // kept for the unlock at label 2.
                    source = null
                    label = 2
                    outcome = CoroutineHelpers.runScoped(scoped, this)
                } catch (e: Throwable) {
                    lock.unlock(null)
                    throw e
                }
                // When runScoped suspends, unlocking is left to the resume at label 2.
                if (outcome === suspended) {
                    return suspended
                }
                lock.unlock(null)
                return unit
            }
            // Queue processor: while the scope is active, receive a QueuedEvent from
            // processor.channel and pass it, with processor.target, to process. processor.job is
            // set to null whenever the loop ends, normally or by exception, including failures
            // delivered on resume.
            4 -> {
                val processor = input as EventProcessor
                val state = label.toInt()
                lateinit var scope: WorkScope
                lateinit var target: MutationTarget
                lateinit var owner: EventProcessor
                var received: Any? = null
                var step: Int
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        scope = data as WorkScope
                        try {
                            ResultChecks.throwOnFailure(result)
                        } catch (e: Throwable) {
                            processor.job = null
                            throw e
                        }
                        step = 0
                    } else {
                        target = source as MutationTarget
                        owner = cache as EventProcessor
                        scope = data as WorkScope
                        try {
                            ResultChecks.throwOnFailure(result)
                            received = result
                        } catch (e: Throwable) {
                            processor.job = null
                            throw e
                        }
                        step = 1
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    scope = data as WorkScope
                    step = 0
                }
                try {
                    while (true) {
                        if (step != 0) {
                            val event = received as QueuedEvent
                            data = scope
                            cache = null
                            source = null
                            label = 2
                            if (owner.process(target, event, this) !== suspended) {
                                step = 0
                                continue
                            }
                        } else {
                            if (!ContextUtils.isActive(scope.coroutineContext)) {
                                break
                            }
                            // target is read again before each receive, so a target reassigned on
                            // processor applies to the next event.
                            target = processor.target
                            val channel = processor.channel
                            data = scope
                            cache = processor
                            source = target
                            label = 1
                            // If receive suspends, processor and target sit in cache and source,
                            // and label 1 restores them as owner and target.
                            received = channel.receive(this)
                            if (received !== suspended) {
                                owner = processor
                                step = 1
                                continue
                            }
                        }
                        return suspended
                    }
                } catch (e: Throwable) {
                    processor.job = null
                    throw e
                }
                processor.job = null
                return unit
            }
            else -> {
                var textSource = input as TextSource
                val textValue = data as TextValue
                when (label.toInt()) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        // Logged only at label 0, so a resumed run does not log a second time.
                        Logger.log("Reading cached Translations for: " + textValue.locale)
                    }
                    1, 2 -> Unit
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    val code: String
                    val loaded: Any?
                    when (label.toInt()) {
                        0 -> {
                            // The timeout value picks the path. For example, -1 reads directly, 0
                            // throws TimeoutCancellationException, and 500 runs SuspendBlock
                            // through startTimeout with a TimeoutTask of 500.
                            val timeout = CacheSettings.readTimeoutMillis
                            if (timeout >= 0L) {
                                val block = SuspendBlock(textSource, textValue, null, 6)
                                // label is set before the zero check. The
                                // TimeoutCancellationException thrown for zero is caught below,
                                // logged as a generic failure and rethrown.
                                label = 2
                                if (timeout <= 0L) {
                                    throw TimeoutCancellationException("Timed out immediately", null)
                                }
                                // Under the timeout the block performs the read, so a resume at
                                // label 2 only rethrows a failure or returns Unit. This path does
                                // not assign cachedTranslations in this method.
                                return if (TimeoutSupport.startTimeout(TimeoutTask(timeout, this), block) !== suspended) unit else suspended
                            }
                            // The locale code is captured before the read and spilled into source,
                            // so the stored entry uses the code as it was when the read began.
                            code = textValue.localeCode
                            cache = textSource
                            source = code
                            label = 1
                            loaded = TextSource.readCache(textSource, textValue, this)
                            if (loaded === suspended) {
                                return suspended
                            }
                        }
                        1 -> {
                            code = source as String
                            textSource = cache as TextSource
                            ResultChecks.throwOnFailure(result)
                            loaded = result
                        }
                        else -> {
                            ResultChecks.throwOnFailure(result)
                            return unit
                        }
                    }
                    // Pairs the code with the loaded data. A read that throws leaves
                    // cachedTranslations unchanged.
                    textSource.cachedTranslations = CachedTranslations(code, loaded)
                    return unit
                } catch (e: FileNotFoundException) {
                    Logger.logError("Reading cached Translation failed: No cached file for \"" + textValue.locale + "\" present", null)
                    throw e
                } catch (e: Throwable) {
                    Logger.logError("Reading cached Translation failed", e)
                    throw e
                }
            }
        }
    }
}
