// Stand-in for the script-debugger library: decodes a source map (format 3: file, sourceRoot, sources, sourcesContent, names
// and the Base64 VLQ mappings) and resolves its source URLs against the map's own URL.
package org.jetbrains.debugger.sourcemap

import com.google.gson.JsonParser
import com.intellij.util.Url
import com.intellij.util.Urls
import java.nio.file.Files
import java.nio.file.Path

/** Decodes a map; the factory makes the resolver of its raw source names. Null when the text is no source map. */
fun decodeSourceMap(text: CharSequence, sourceResolverFactory: (List<String>) -> SourceResolver): SourceMap? {
  val root = JsonParser.parseString(text.toString())
  if (!root.isJsonObject) throw IllegalArgumentException("Source map is not a JSON object")
  val json = root.asJsonObject
  val mappings = json.get("mappings")?.takeIf { it.isJsonPrimitive }?.asString
                 ?: throw IllegalArgumentException("Source map has no mappings")
  val rawSources = json.getAsJsonArray("sources")?.map { if (it.isJsonNull) "" else it.asString } ?: emptyList()
  val sourceRoot = json.get("sourceRoot")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
  val rooted = if (sourceRoot == null) rawSources else rawSources.map { if (it.contains("://") || SourceResolver.isAbsolute(it)) it else sourceRoot.removeSuffix("/") + "/" + it }
  val names = json.getAsJsonArray("names")?.map { it.asString } ?: emptyList()
  val contents = json.getAsJsonArray("sourcesContent")?.map { if (it.isJsonNull) null else it.asString }
  val outFile = json.get("file")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
  val sources = sourceResolverFactory(rooted).canonicalizedUrls
  return DecodedSourceMap(outFile, sources, contents, MappingList(decodeMappings(mappings, names, sources.size)))
}

/** Decodes a map whose sources resolve against [baseUrl]; a map that can't be decoded gives null. */
fun decodeSourceMapSafely(text: CharSequence, trimFileScheme: Boolean, baseUrl: Url?, baseUrlIsFile: Boolean): SourceMap? =
  try {
    decodeSourceMap(text) { SourceResolver(it, baseUrl, baseUrlIsFile, trimFileScheme) }
  }
  catch (e: Exception) {
    null
  }

fun decodeSourceMapFromFile(file: Path, trimFileScheme: Boolean, baseUrl: Url?, baseUrlIsFile: Boolean): SourceMap? =
  decodeSourceMap(Files.readString(file)) { SourceResolver(it, baseUrl, baseUrlIsFile, trimFileScheme) }

private class Entry(private val generatedLine: Int, private val generatedColumn: Int, private val source: Int, private val sourceLine: Int,
                    private val sourceColumn: Int, private val name: String?) : MappingEntry {
  override fun getGeneratedLine() = generatedLine
  override fun getGeneratedColumn() = generatedColumn
  override fun getSource() = source
  override fun getSourceLine() = sourceLine
  override fun getSourceColumn() = sourceColumn
  override fun getName() = name
  var next: MappingEntry? = null
  override fun getNextGenerated() = next
  override fun toString() = "$generatedLine:$generatedColumn -> $source:$sourceLine:$sourceColumn${name?.let { " $it" } ?: ""}"
}

private const val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/** The mappings: lines split by ';', segments by ','; each segment is 1, 4 or 5 VLQ fields, relative to the one before. */
private fun decodeMappings(text: String, names: List<String>, sourceCount: Int): List<MappingEntry> {
  val result = ArrayList<Entry>()
  var source = 0
  var sourceLine = 0
  var sourceColumn = 0
  var name = 0
  var position = 0
  for ((line, lineText) in text.split(';').withIndex()) {
    var column = 0
    for (segment in lineText.split(',')) {
      if (segment.isEmpty()) continue
      val fields = ArrayList<Int>(5)
      var value = 0
      var shift = 0
      for (c in segment) {
        val digit = BASE64.indexOf(c)
        if (digit < 0) throw IllegalArgumentException("Invalid character '$c' in mappings at ${position}")
        value += (digit and 31) shl shift
        if (digit and 32 != 0) {
          shift += 5
        }
        else {
          fields += if (value and 1 != 0) -(value ushr 1) else value ushr 1
          value = 0
          shift = 0
        }
      }
      position += segment.length + 1
      column += fields[0]
      if (fields.size < 4) {
        result += Entry(line, column, -1, -1, -1, null)
        continue
      }
      source += fields[1]
      sourceLine += fields[2]
      sourceColumn += fields[3]
      if (source !in 0 until sourceCount) throw IllegalArgumentException("Source index $source out of range")
      val entryName = if (fields.size > 4) names.getOrNull(run { name += fields[4]; name }) else null
      result += Entry(line, column, source, sourceLine, sourceColumn, entryName)
    }
  }
  result.zipWithNext { entry, next -> entry.next = next }
  return result
}

private class DecodedSourceMap(override val outFile: String?, override val sources: Array<Url>, override val sourcesContent: List<String?>?,
                               override val generatedMappings: MappingList) : SourceMap {
  private val bySource = HashMap<Int, MappingList>()

  override fun findSourceMappings(sourceIndex: Int): MappingList =
    synchronized(bySource) {
      bySource.getOrPut(sourceIndex) {
        MappingList(generatedMappings.filter { it.source == sourceIndex }
                      .sortedWith(compareBy<MappingEntry>({ it.sourceLine }, { it.sourceColumn }, { it.generatedLine }, { it.generatedColumn })),
                    bySource = true)
      }
    }

  override fun getSourceMappingsInLine(sourceIndex: Int, sourceLine: Int): Iterable<MappingEntry> =
    findSourceMappings(sourceIndex).filter { it.sourceLine == sourceLine }
}
