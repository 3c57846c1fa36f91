// Stands in for Sentry SDK internals: the scope's value types and the breadcrumb queue.
package io.sentry

import java.util.Queue

interface i1
interface n6 : i1
class a3 : i1
open class b5
open class n1
open class x3
open class y3
open class z3

object a4 {
    @JvmStatic fun a(max: Int): Queue<Any?> = object : java.util.ArrayDeque<Any?>() {
        override fun addLast(item: Any?) {
            super.addLast(item)
            if (size > max) pollFirst()
        }
    }
}
