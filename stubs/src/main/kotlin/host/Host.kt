// Stand-in for the host platform: what the host's UI shows (printed and kept) and what the user answers in dialogs.
package host

object Host {
  /** Everything the stand-ins were asked to show or do, in order. */
  val events: MutableList<String> = mutableListOf()
  private val inputs = ArrayDeque<String>()

  fun log(message: String) {
    synchronized(events) { events += message }
    println(message)
  }

  /** Queues what the user types into the next dialog. */
  fun answer(text: String) = inputs.addLast(text)

  fun nextAnswer(): String? = inputs.removeFirstOrNull()
}
