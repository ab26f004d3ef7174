// Stand-in for the host platform: the ids that stand for projects, editors, documents and files across the RPC
// boundary, and their lookup on the backend side.
package host

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicInteger

object RpcIds {
  private val next = AtomicInteger()
  private val ids = Collections.synchronizedMap(IdentityHashMap<Any, Int>())
  private val objects = Collections.synchronizedMap(HashMap<Int, Any>())

  fun idOf(value: Any): Int = ids.getOrPut(value) { next.incrementAndGet().also { objects[it] = value } }

  @Suppress("UNCHECKED_CAST")
  fun <T> find(id: Int): T? = objects[id] as T?
}
