package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Suspend lambda that emits an interaction derived from payload; the kind is selected by caseIndex.
class StateNotifyLambda : ContinuationLambda {
	/**
	 * resumed takes the place of a label. It is false before the emission and true once target.emit
	 * has been called, so a resume never emits twice.
	 */
	var resumed: Boolean = false

	val caseIndex: Byte

	val host: InteractionHost

	val payload: PressInteraction

	constructor(host: InteractionHost, payload: PressInteraction, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
		this.caseIndex = caseIndex
		this.host = host
		this.payload = payload
	}

	override fun invoke(value: Any?, continuation: Any?): Any? {
		val completion = continuation as Continuation<Any?>
		val protoResult = Unit
		val receiver: Any? = value
		return when (caseIndex.toInt()) {
			0 -> (create(completion, receiver) as StateNotifyLambda).invokeSuspend(protoResult)
			1 -> (create(completion, receiver) as StateNotifyLambda).invokeSuspend(protoResult)
			2 -> (create(completion, receiver) as StateNotifyLambda).invokeSuspend(protoResult)
			else -> (create(completion, receiver) as StateNotifyLambda).invokeSuspend(protoResult)
		}
	}

	override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
		return when (caseIndex.toInt()) {
			0 -> StateNotifyLambda(host, payload, completion, 0.toByte())
			1 -> StateNotifyLambda(host, payload, completion, 1.toByte())
			2 -> StateNotifyLambda(host, payload, completion, 2.toByte())
			else -> StateNotifyLambda(host, payload, completion, 3.toByte())
		}
	}

	/**
	 * Cases 0 and 1 wrap payload in PressRelease, case 2 emits payload as it is, and any other case wraps
	 * it in PressCancel.
	 */
	override fun invokeSuspend(result: Any?): Any? {
		var protoResult: Any? = Unit
		val singletons = COROUTINE_SUSPENDED
		when (caseIndex.toInt()) {
			0 -> {
				val wasResumed = resumed
				if (wasResumed) {
					if (wasResumed) {
						ResultChecks.throwOnFailure(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					ResultChecks.throwOnFailure(result)
					val target = host.interactions
					// When host.interactions is null, nothing is emitted and the lambda finishes with Unit.
					if (target != null) {
						val event = PressRelease(payload)
						// resumed is set before target.emit, so a resume after that call suspended
						// goes to the result check instead of emitting again.
						resumed = true
						if (target.emit(event, this) === singletons) {
							protoResult = singletons
						}
					}
				}
				return protoResult
			}
			1 -> {
				val wasResumed = resumed
				if (wasResumed) {
					if (wasResumed) {
						ResultChecks.throwOnFailure(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					ResultChecks.throwOnFailure(result)
					val target = host.interactions
					if (target != null) {
						val event = PressRelease(payload)
						resumed = true
						if (target.emit(event, this) === singletons) {
							protoResult = singletons
						}
					}
				}
				return protoResult
			}
			2 -> {
				val wasResumed = resumed
				if (wasResumed) {
					if (wasResumed) {
						ResultChecks.throwOnFailure(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					ResultChecks.throwOnFailure(result)
					val target = host.interactions
					if (target != null) {
						resumed = true
						if (target.emit(payload, this) === singletons) {
							protoResult = singletons
						}
					}
				}
				return protoResult
			}
			else -> {
				val wasResumed = resumed
				if (wasResumed) {
					if (wasResumed) {
						ResultChecks.throwOnFailure(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					ResultChecks.throwOnFailure(result)
					val target = host.interactions
					if (target != null) {
						val event = PressCancel(payload)
						resumed = true
						if (target.emit(event, this) === singletons) {
							protoResult = singletons
						}
					}
				}
				return protoResult
			}
		}
	}
}
