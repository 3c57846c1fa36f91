/*
 * Runs seven coroutine bodies from one class, and caseIndex selects which one. The bodies load a
 * store's state and collect a combined flow from it, forward a flow into a send channel, handle
 * device events for a view model, log an HTTP response, copy a byte channel into a write target,
 * toggle a target on and off, and run a block on a response before draining its body. invoke calls
 * create to get a fresh copy that carries the captured slots, then runs the first step. Each body
 * is a label-driven state machine. Before every suspending call it stores the locals it still
 * needs into sourceA or sourceB and sets label, then returns COROUTINE_SUSPENDED to park until
 * invokeSuspend is called again with the result.
 */
package unnamed

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.statement.HttpResponse
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

// Suspend lambda whose body is selected by caseIndex.
class DeviceStateSuspendLambda : ContinuationLambda {
	// Resume point of the coroutine.
	var label: Byte = 0

	/**
	 * caseIndex selects which body invokeSuspend runs. create copies it into every fresh instance,
	 * so a copy always runs the same body as its template.
	 */
	val caseIndex: Byte

	/**
	 * Depending on the body, holds a captured value (the context, event, scope, controller or
	 * block) or a local saved across a suspension, such as body 0's state or body 3's logger.
	 */
	var sourceA: Any? = null

	/**
	 * For every body except 1, create puts the receiver here. Bodies 0 and 4 then reuse it to
	 * carry their collector or request across a suspension. It is set to null before the last
	 * suspension so the instance stops holding it.
	 */
	var sourceB: Any? = null

	/**
	 * Fixed at construction, and each body reads its main dependency from here: the store, sink,
	 * view model, log level, source channel, toggle target or response.
	 */
	val sourceC: Any?

	constructor(context: CoroutineContext, source: Flow<Any?>, sink: SendChannel<Any?>, completion: Continuation<Any?>?) : super(2, completion) {
		// This constructor always selects body 1, which keeps its context, source flow and sink in
		// the three slots.
		this.caseIndex = 1.toByte()
		sourceA = context
		sourceB = source
		sourceC = sink
	}
	constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
		// create uses this constructor for bodies 0 and 3 and then sets sourceB to the receiver.
		this.caseIndex = caseIndex
		sourceC = captured
	}
	constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
		// create uses this constructor for bodies 2, 4, 5 and the default body, all of which
		// capture two values.
		this.caseIndex = caseIndex
		sourceA = first
		sourceC = second
	}

	/**
	 * Every call builds a fresh instance through create, so label starts at 0 and two concurrent
	 * invocations never share the same slots.
	 */
	override fun invoke(value: Any?, continuation: Any?): Any? {
		val completion = continuation as Continuation<Any?>
		val protoResult = Unit
		val receiver: Any? = value
		// Every branch does the same work: it makes a copy for the receiver and runs its first
		// step with Unit as the initial result.
		return when (caseIndex.toInt()) {
			0 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			1 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			2 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			3 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			4 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			5 -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
			else -> (create(completion, receiver) as DeviceStateSuspendLambda).invokeSuspend(protoResult)
		}
	}

	/**
	 * The template's sourceB is never copied. The new instance gets the receiver value in its
	 * place, except body 1, which rebuilds from its three captured slots.
	 */
	override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
		return when (caseIndex.toInt()) {
			0 -> DeviceStateSuspendLambda(sourceC, completion, 0.toByte()).also { it.sourceB = value }
			1 -> DeviceStateSuspendLambda(sourceA as CoroutineContext, sourceB as Flow<Any?>, sourceC as SendChannel<Any?>, completion)
			2 -> DeviceStateSuspendLambda(sourceA, sourceC, completion, 2.toByte()).also { it.sourceB = value }
			3 -> DeviceStateSuspendLambda(sourceC, completion, 3.toByte()).also { it.sourceB = value }
			4 -> DeviceStateSuspendLambda(sourceA, sourceC, completion, 4.toByte()).also { it.sourceB = value }
			5 -> DeviceStateSuspendLambda(sourceA, sourceC, completion, 5.toByte()).also { it.sourceB = value }
			else -> DeviceStateSuspendLambda(sourceA, sourceC, completion, 6.toByte()).also { it.sourceB = value }
		}
	}

	/**
	 * Runs one step of the body chosen by caseIndex. It returns COROUTINE_SUSPENDED when a call
	 * suspended and Unit when the body finished.
	 */
	override fun invokeSuspend(result: Any?): Any? {
		val protoResult: Any = Unit
		when (caseIndex.toInt()) {
			0 -> {
				// Body 0 uses label 0 to load the state, label 1 to resume after the load, label 2
				// to resume after the first emit and label 3 to resume after collecting.
				val store = sourceC as CachedStore
				val singletons = COROUTINE_SUSPENDED
				val step = label.toInt()
				val state: StoreState
				val collector: FlowCollector<Any?>
				if (step == 2) {
					// Restores the state and collector that were saved before the emit that
					// suspended.
					state = sourceA as StoreData
					collector = sourceB as FlowCollector<Any?>
					ResultChecks.throwOnFailure(result)
				} else {
					val loaded: Any?
					if (step == 0) {
						ResultChecks.throwOnFailure(result)
						collector = sourceB as FlowCollector<Any?>
						// The collector is written back so it is still available in sourceB when
						// execution resumes in step 1.
						sourceB = collector
						label = 1
						// Label is set before the call so that a resume, which comes through invokeSuspend,
						// lands in step 1 with the loaded value as result.
						loaded = CoroutineBuilders.withContext(store.scope.coroutineContext, StoreSuspendLambda(store, null, 1.toByte()), this)
						if (loaded === singletons) {
							return singletons
						}
					} else if (step == 1) {
						collector = sourceB as FlowCollector<Any?>
						ResultChecks.throwOnFailure(result)
						// The loaded state arrives as the resume result of the withContext call.
						loaded = result
					} else if (step == 3) {
						ResultChecks.throwOnFailure(result)
						return protoResult
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					state = loaded as StoreState
					// Only StoreData carries data to emit. StoreReadError rethrows its error, StoreClosed ends
					// without emitting anything, and StoreUninitialized and StoreInvalid fail.
					if (state !is StoreData) {
						if (state !is StoreUninitialized) {
							if (state is StoreReadError) {
								throw state.error
							}
							if (state is StoreClosed) {
								return protoResult
							}
							if (state is StoreInvalid) {
								Errors.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
								return null
							}
							BranchErrors.unmatched()
							return null
						}
						Errors.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
						return null
					}
					val data = state.value
					// Locals do not survive a suspension, so collector and state are saved in the
					// slots before emit. With label 2, a resume skips straight to building the
					// flow.
					sourceB = collector
					sourceA = state
					label = 2
					if (collector.emit(data, this) === singletons) {
						return singletons
					}
				}
				// Builds the chain from the inside out. It combines the store's cache flow with
				// StoreFlowLambda, then with PlainSuspendLambda, then with StateSuspendLambda
				// seeded with the first emitted state, wraps the result and finally combines it
				// with StoreCompletionLambda.
				val stateFlow = store.cache.flow as Flow<Any?>
				val storeFlow = StoreFlowLambda(store, null, 1.toByte())
				val loadFlow = CombinedFlow(storeFlow, stateFlow, 1.toByte())
				val plainLambda = PlainSuspendLambda(2, null, 1.toByte())
				val filteredFlow = CombinedFlow(loadFlow, plainLambda, 3.toByte())
				val stateLambda = StateSuspendLambda(state, null, 1.toByte())
				val stateFlowChain = CombinedFlow(filteredFlow, stateLambda, 2.toByte())
				val wrappedFlow = WrappedFlow(stateFlowChain, 0.toByte())
				val completionLambda = StoreCompletionLambda(store, null)
				val flow = CombinedFlow(wrappedFlow, completionLambda, 0.toByte())
				// The slots are cleared before the final suspension, and a resume at label 3 only
				// rethrows a failure.
				sourceB = null
				sourceA = null
				label = 3
				// A ThrowingCollector rethrows its error instead of being collected into.
				if (collector is ThrowingCollector) {
					throw collector.error
				}
				val emitted = flow.collect(collector, this)
				// Returns Unit when collect finished without suspending and COROUTINE_SUSPENDED
				// otherwise.
				if ((if (emitted !== singletons) protoResult else emitted) !== singletons) {
					return protoResult
				}
				return singletons
			}
			1 -> {
				// Body 1 forwards every value of the source flow into the sink.
				val sink = sourceC as SendChannel<Any?>
				val source = sourceB as Flow<Any?>
				val context = sourceA as CoroutineContext
				val singletons = COROUTINE_SUSPENDED
				var outcome: Any? = protoResult
				when (label.toInt()) {
					0 -> {
						ResultChecks.throwOnFailure(result)
						// When the context equals EmptyCoroutineContext, the source is collected directly.
						// Any other context runs the collection through CoroutineBuilders.withContext in
						// that context. Labels 1 and 2 then only check the result.
						if (context == EmptyCoroutineContext) {
							val forwarder = ForwardingCollector(sink, 0.toByte())
							label = 1
							if (source.collect(forwarder, this) !== singletons) {
								return protoResult
							}
						} else {
							val block = TaggedSuspendLambda(source, sink, null, 12.toByte())
							label = 2
							if (CoroutineBuilders.withContext(context, block, this) !== singletons) {
								return protoResult
							}
						}
						// This is reached only when collect or withContext suspended.
						outcome = singletons
					}
					// A resume after either call leaves outcome as Unit unless the result carries
					// a failure.
					1, 2 -> ResultChecks.throwOnFailure(result)
					else -> {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						outcome = null
					}
				}
				return outcome
			}
			2 -> {
				// Body 2 dispatches one DeviceEvent. Only MessageRequested, PrimaryAction,
				// EffectRequested and SecondaryAction can suspend, and every other branch returns
				// Unit directly.
				val event = sourceA as DeviceEvent
				val viewModel = sourceC as DeviceViewModel
				val effects = viewModel.effects
				val flag = viewModel.flag
				val singletons = COROUTINE_SUSPENDED
				when (label.toInt()) {
					0 -> {
						val scope = sourceB as CoroutineScope
						ResultChecks.throwOnFailure(result)
						if (event is StatusReceived) {
							val status = event.status
							val led = viewModel.ledState
							when (status) {
								"LED_STATUS: OCCUPIED" -> {
									// Each update re-reads the value and retries until
									// compareAndSet succeeds, so a concurrent write cannot make it
									// lose the new value. A status string that matches no case
									// leaves the LED unchanged.
									do {
										val current = led.value
									} while (!led.compareAndSet(current, SolidLed("#FF0000")))
									return protoResult
								}
								"LED_STATUS: SETUP_IN_PROGRESS" -> {
									do {
										val current = led.value
									} while (!led.compareAndSet(current, AnimatedLed()))
									return protoResult
								}
								"LED_STATUS: PENDING_CHECK_IN" -> {
									do {
										val current = led.value
									} while (!led.compareAndSet(current, SolidLed("#FFFF00")))
									return protoResult
								}
								"LED_STATUS: AVAILABLE" -> {
									do {
										val current = led.value
									} while (!led.compareAndSet(current, SolidLed("#00FF00")))
									return protoResult
								}
								"LED_STATUS: SETUP" -> {
									do {
										val current = led.value
									} while (!led.compareAndSet(current, SolidLed("#FFFFFF")))
									return protoResult
								}
								else -> return protoResult
							}
						}
						if (event is MessageRequested) {
							val message = event.message
							sourceB = null
							label = 1
							// The emit helper takes the continuation first and the effect second.
							val emitted = effects.emit(this, MessageEffect(message))
							if ((if (emitted !== singletons) protoResult else emitted) !== singletons) {
								return protoResult
							}
						} else if (event == PrimaryAction) {
							sourceB = null
							label = 2
							if (viewModel.runPrimaryAction(this) !== singletons) {
								return protoResult
							}
						} else if (event is Tapped) {
							sourceB = null
							label = 3
							// Five taps, each within a second of the previous one, trigger the handler.
							val now = System.currentTimeMillis()
							// Example: taps at 0, 800, 1600, 2400 and 3200 ms are each at most
							// 1000 ms apart, so the count reaches 5, the handler fires and the
							// count is reset. A gap of 1001 ms resets the count first, so that tap
							// counts as 1. A gap of exactly 1000 ms does not reset it.
							if (now - viewModel.lastTapTime > 1000L) {
								viewModel.tapCount = 0
							}
							val count = ++viewModel.tapCount
							viewModel.lastTapTime = now
							if (count == 5) {
								viewModel.tapCount = 0
								viewModel.tapHandler.onMultiTap()
							}
							if (protoResult !== singletons) {
								return protoResult
							}
						} else if (event is ItemSelected) {
							val item = event.item
							sourceB = null
							label = 4
							val selected = viewModel.selectedItem
							do {
								val current = selected.value
							} while (!selected.compareAndSet(current, item))
							do {
								val current = flag.value
							} while (!flag.compareAndSet(current, false))
							// The updates job is launched only when none is recorded. StopUpdates
							// cancels it and sets it to null, so a later ItemSelected starts a new
							// one.
							if (viewModel.updatesJob == null) {
								viewModel.updatesJob = CoroutineBuilders.launch(viewModel.scope, null, null, DeviceViewModelLambda(viewModel, null, 1.toByte()), 3)
							}
							if (protoResult !== singletons) {
								return protoResult
							}
						} else {
							if (event is DelayedEvent) {
								// The previous delayed job is cancelled first, so only the newest
								// DelayedEvent's job is left running from here. It is launched in
								// the receiver scope held in sourceB, not in viewModel.scope.
								viewModel.delayedJob?.cancel(null)
								viewModel.delayedJob = CoroutineBuilders.launch(scope, null, null, TaggedSuspendLambda(viewModel, event, null, 14.toByte()), 3)
								return protoResult
							}
							if (event == StopUpdates) {
								viewModel.updatesJob?.cancel(null)
								viewModel.updatesJob = null
								do {
									val current = flag.value
								} while (!flag.compareAndSet(current, false))
								return protoResult
							}
							if (event == SetFlag) {
								do {
									val current = flag.value
								} while (!flag.compareAndSet(current, true))
								return protoResult
							}
							if (event == EffectRequested) {
								sourceB = null
								label = 5
								if (effects.emit(this, SimpleEffect) !== singletons) {
									return protoResult
								}
							} else {
								// An event that matches no branch ends in BranchErrors.unmatched.
								if (event != SecondaryAction) {
									BranchErrors.unmatched()
									return null
								}
								sourceB = null
								label = 6
								if (viewModel.runSecondaryAction(this) !== singletons) {
									return protoResult
								}
							}
						}
						return singletons
					}
					1, 2, 3, 4, 5, 6 -> {
						// A resume from any of the six labels that follow an event branch only
						// rethrows a failure and finishes.
						ResultChecks.throwOnFailure(result)
						return protoResult
					}
					else -> Errors.fail("call to 'resume' before 'invoke' with coroutine")
				}
				return null
			}
			3 -> {
				val singletons = COROUTINE_SUSPENDED
				val logger: HttpLogBuffer
				when (label.toInt()) {
					0 -> {
						// Body 3 logs one HTTP response. The logger is kept in sourceA across
						// logResponse so that step 1 can close its log.
						val response = sourceB as HttpResponse
						ResultChecks.throwOnFailure(result)
						// Nothing is logged when the level is NONE or the call attributes contain
						// LoggingAttributes.disableLogging.
						if ((sourceC as LogLevel) == LogLevel.NONE || response.call.attributes.contains(LoggingAttributes.disableLogging)) {
							return protoResult
						}
						logger = response.call.attributes[LoggingAttributes.callLogger]
						sourceB = null
						sourceA = logger
						label = 1
						if (ResponseLogging.logResponse(logger, response, this) === singletons) {
							return singletons
						}
					}
					1 -> {
						logger = sourceA as HttpLogBuffer
						ResultChecks.throwOnFailure(result)
					}
					2 -> {
						ResultChecks.throwOnFailure(result)
						return protoResult
					}
					else -> {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				// Both a direct completion of logResponse and a resume at label 1 reach this
				// point, and both close the response log.
				sourceB = null
				sourceA = null
				label = 2
				if (logger.closeResponseLog(this) !== singletons) {
					return protoResult
				}
				return singletons
			}
			4 -> {
				val singletons = COROUTINE_SUSPENDED
				when (label.toInt()) {
					0 -> {
						// Body 4 copies from the captured read channel into the request's channel.
						// The request is kept in sourceB so its channel can be reached again after
						// the copy suspends.
						val request = sourceB as WriteTarget
						ResultChecks.throwOnFailure(result)
						val scope = sourceA as CoroutineScope
						val source = sourceC as ByteReadChannel
						val channel = request.channel
						sourceB = request
						label = 1
						if (ChannelCopier(source, scope, channel, 8193L).copy(true, this) === singletons) {
							return singletons
						}
					}
					1 -> ResultChecks.throwOnFailure(result)
					2 -> {
						ResultChecks.throwOnFailure(result)
						return protoResult
					}
					else -> {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				// After the copy, the target channel is flushed and closed, and a resume at label
				// 2 just returns Unit.
				val request = sourceB as WriteTarget
				val channel = request.channel
				sourceB = null
				label = 2
				if (channel.flushAndClose(this) !== singletons) {
					return protoResult
				}
				return singletons
			}
			5 -> {
				// Body 5 repeats a cycle: turn the target on, wait, turn it off, wait.
				val target = sourceC as ToggleTarget
				val controller = sourceA as ToggleController
				val scope = sourceB as CoroutineScope
				val singletons = COROUTINE_SUSPENDED
				// Step of the on/off loop at which execution continues.
				var resumeAt = when (label.toInt()) {
					// Label 4 means the off-delay has finished, so execution restarts the cycle at
					// step 0. Example: resuming at label 3 gives resumeAt 3, which skips the first
					// three blocks and goes straight to the off-delay.
					0, 4 -> 0
					1 -> 1
					2 -> 2
					3 -> 3
					else -> {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				ResultChecks.throwOnFailure(result)
				while (true) {
					if (resumeAt == 0) {
						// The loop ends only here, when scope.isActive is false. This is checked
						// once per cycle, so one cycle is 1500 ms on plus 1500 ms off, 3000 ms in
						// total.
						if (!scope.isActive) {
							return protoResult
						}
						// The scope is stored again before each suspension because every resume
						// reads it back from sourceB.
						sourceB = scope
						label = 1
						if (controller.setEnabled(target, true, this) === singletons) {
							return singletons
						}
					}
					if (resumeAt <= 1) {
						val onTime = 1500L.toDuration(DurationUnit.MILLISECONDS)
						sourceB = scope
						label = 2
						if (Delays.delay(onTime, this) === singletons) {
							return singletons
						}
					}
					if (resumeAt <= 2) {
						sourceB = scope
						label = 3
						if (controller.setEnabled(target, false, this) === singletons) {
							return singletons
						}
					}
					// From here on, the off-delay runs on every pass, whatever the value of
					// resumeAt.
					val offTime = 1500L.toDuration(DurationUnit.MILLISECONDS)
					sourceB = scope
					label = 4
					if (Delays.delay(offTime, this) === singletons) {
						return singletons
					}
					// The next pass starts with the scope.isActive check and the turn-on call.
					resumeAt = 0
				}
			}
			else -> {
				// The default body runs the block from sourceA on the response and then reads and
				// drops the rest of the response body.
				val response = sourceC as HttpResponse
				val scope = sourceB as CoroutineScope?
				val singletons = COROUTINE_SUSPENDED
				val step = label.toInt()
				var discarded: Any? = null
				// A resume after the discard ends with Unit, even when the discard failed.
				if (step == 2) {
					try {
						ResultChecks.throwOnFailure(result)
						discarded = result
					} catch (e: Throwable) {
						return protoResult
					}
				} else {
					if (step == 0) {
						ResultChecks.throwOnFailure(result)
						val block = sourceA as SuspendCallable
						try {
							sourceB = scope
							label = 1
							// Label 1 is set before the call, so a resume after a suspension moves
							// on to the discard.
							if (block.invoke(response, this) === singletons) {
								return singletons
							}
						} catch (e: Throwable) {
							// A failing block does not prevent the body from being discarded.
						}
					} else if (step == 1) {
						try {
							ResultChecks.throwOnFailure(result)
						} catch (e: Throwable) {
							// A failing block does not prevent the body from being discarded.
						}
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					try {
						// The discard reads up to Long.MAX_VALUE bytes, which drains the raw
						// content until the channel ends. Any failure here ends the body with
						// Unit.
						val channel = response.rawContent()
						sourceB = null
						label = 2
						val read = ByteChannels.discard(channel, Long.MAX_VALUE, this)
						if (read === singletons) {
							return singletons
						}
						discarded = read
					} catch (e: Throwable) {
						return protoResult
					}
				}
				try {
					(discarded as Number).toLong()
				} catch (e: Throwable) {
					// The discarded byte count is not needed.
				}
				return protoResult
			}
		}
	}
}
