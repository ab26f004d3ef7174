// Stand-in for the JavaScript plug-in: an LCOV coverage report (per file path, the hits per 1-based line) and how it is
// written to and read from an LCOV file.
package com.intellij.javascript.testFramework.coverage

import java.io.File
import java.util.TreeMap

class LcovCoverageReport {
  class LineHits(val lineNumber: Int, val hits: Int)

  /** Per file path, the hits per line; merged reports add up their hits. */
  val info: MutableMap<String, MutableMap<Int, Int>> = TreeMap()

  fun mergeFileReport(basePath: String?, filePath: String, lines: List<LineHits>) {
    val path = if (basePath == null || File(filePath).isAbsolute) filePath else File(basePath, filePath).path
    val fileHits = synchronized(info) { info.getOrPut(path) { TreeMap() } }
    synchronized(fileHits) { lines.forEach { fileHits.merge(it.lineNumber, it.hits, Int::plus) } }
  }

  fun mergeReport(report: LcovCoverageReport) {
    report.info.forEach { (path, hits) -> mergeFileReport(null, path, hits.map { LineHits(it.key, it.value) }) }
  }
}

object CoverageSerializationUtils {
  /** `SF:<path>`, a `DA:<line>,<hits>` per line, `LH:`/`LF:` (lines hit, lines found), `end_of_record`. */
  @JvmStatic
  fun writeLCOV(report: LcovCoverageReport, file: File) {
    file.bufferedWriter().use { out ->
      for ((path, hits) in report.info) {
        out.write("SF:$path\n")
        hits.forEach { (line, count) -> out.write("DA:$line,$count\n") }
        out.write("LH:${hits.values.count { it > 0 }}\nLF:${hits.size}\nend_of_record\n")
      }
    }
  }

  /** The report in an LCOV file; relative `SF:` paths resolve against [basePath]. */
  @JvmStatic
  fun readLCOV(basePath: String?, file: File): LcovCoverageReport {
    val report = LcovCoverageReport()
    var path: String? = null
    val lines = ArrayList<LcovCoverageReport.LineHits>()
    file.forEachLine { line ->
      when {
        line.startsWith("SF:") -> path = line.substring(3)
        line.startsWith("DA:") -> line.substring(3).split(',').let { lines += LcovCoverageReport.LineHits(it[0].toInt(), it[1].toInt()) }
        line == "end_of_record" -> {
          path?.let { report.mergeFileReport(basePath, it, lines) }
          path = null
          lines.clear()
        }
      }
    }
    return report
  }
}
