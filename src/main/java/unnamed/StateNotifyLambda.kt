package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Suspend lambda that emits an interaction derived from payload; the kind is selected by caseIndex.
class StateNotifyLambda : vc2, bh0 {
	/**
	 * resumed takes the place of a label. It is false before the emission and true once target.emit
	 * has been called, so a resume never emits twice.
	 */
	var resumed: Boolean = false

	val caseIndex: Byte

	val host: InteractionHost

	val payload: PressInteraction

	constructor(host: InteractionHost, payload: PressInteraction, completion: wx?, caseIndex: Byte) : super(2, completion) {
		this.caseIndex = caseIndex
		this.host = host
		this.payload = payload
	}

	override fun g(value: Any?, continuation: Any?): Any? {
		val completion = continuation as wx
		val protoResult = nk2.a
		val receiver: Any? = value
		return when (caseIndex.toInt()) {
			0 -> (k(completion, receiver) as StateNotifyLambda).n(protoResult)
			1 -> (k(completion, receiver) as StateNotifyLambda).n(protoResult)
			2 -> (k(completion, receiver) as StateNotifyLambda).n(protoResult)
			else -> (k(completion, receiver) as StateNotifyLambda).n(protoResult)
		}
	}

	override fun k(completion: wx, value: Any?): wx {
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
	override fun n(result: Any?): Any? {
		var protoResult: Any? = nk2.a
		val singletons = COROUTINE_SUSPENDED
		when (caseIndex.toInt()) {
			0 -> {
				val wasResumed = resumed
				if (wasResumed) {
					if (wasResumed) {
						v21.B(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					v21.B(result)
					val target = host.interactions
					// When host.interactions is null, nothing is emitted and the lambda finishes with nk2.a.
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
						v21.B(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					v21.B(result)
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
						v21.B(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					v21.B(result)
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
						v21.B(result)
					} else {
						Errors.fail("call to 'resume' before 'invoke' with coroutine")
						protoResult = null
					}
				} else {
					v21.B(result)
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
