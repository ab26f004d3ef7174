package com.intellij.javascript.debugger

import com.intellij.openapi.util.TextRange

/**
 * Ranges of a text, in the order they were added, each with its value.
 */
open class SegmentList {
  /**
   * starts and ends run in parallel: index i is the range from starts[i] up to, but not including,
   * ends[i].
   */
  protected val starts = ArrayList<Int>()
  protected val ends = ArrayList<Int>()

  /** The index of the range that holds the offset, -1 for none. */
  fun getRangeIndex(offset: Int): Int = starts.indices.firstOrNull { starts[it] <= offset && offset < ends[it] } ?: -1

  /**
   * The index must be valid; the -1 from getRangeIndex throws.
   */
  fun createRange(index: Int): TextRange = TextRange(starts[index], ends[index])

  open fun clear() {
    starts.clear()
    ends.clear()
  }

  class SegmentListWithData<T> : SegmentList() {
    private val values = ArrayList<T>()

    /**
     * Ends are exclusive: a value added with 3 and 5 holds offsets 3 and 4 only. Where ranges
     * overlap, the earliest added wins.
     */
    fun add(value: T, start: Int, end: Int) {
      starts += start
      ends += end
      values += value
    }

    fun getValueByIndex(index: Int): T = values[index]

    fun getValueByOffset(offset: Int): T? = getRangeIndex(offset).takeIf { it >= 0 }?.let { values[it] }

    override fun clear() {
      super.clear()
      values.clear()
    }
  }
}
