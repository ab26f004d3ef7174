// Stand-in for the host platform: compares version strings part by part, numbers as numbers.
package com.intellij.util.text

object VersionComparatorUtil {
  fun compare(v1: String?, v2: String?): Int {
    val a = v1.orEmpty().split('.', '-', '_').filter { it.isNotEmpty() }
    val b = v2.orEmpty().split('.', '-', '_').filter { it.isNotEmpty() }
    for (i in 0 until maxOf(a.size, b.size)) {
      val x = a.getOrNull(i) ?: return -1
      val y = b.getOrNull(i) ?: return 1
      val c = if (x.all(Char::isDigit) && y.all(Char::isDigit)) x.toBigInteger().compareTo(y.toBigInteger()) else x.compareTo(y)
      if (c != 0) return c
    }
    return 0
  }
}
