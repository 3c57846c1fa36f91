// Stands in for Sentry SDK internals: the scope's value types, the breadcrumb queue and the combined contexts.
package io.sentry

import io.sentry.protocol.e
import java.util.Queue

interface i1
interface n6 : i1
class a3 : i1
open class b5
open class k0
open class n1
open class p1
open class o6
open class x3
open class y3
open class z3

class g : Comparable<g> {
    val time = System.nanoTime()

    override fun compareTo(other: g) = time.compareTo(other.time)
}

object a4 {
    @JvmStatic fun a(max: Int): Queue<Any?> = object : java.util.ArrayDeque<Any?>() {
        override fun addLast(item: Any?) {
            super.addLast(item)
            if (size > max) pollFirst()
        }
    }
}

class l(global: e, isolation: e, current: e, val defaultScopeType: ScopeType) : e() {
    init {
        putAll(global)
        putAll(isolation)
        putAll(current)
    }
}
