package com.intellij.javascript.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.evaluation.ExpressionInfo
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Makes the expression to evaluate for an element of a source file, and the name mapper of a source file; where the
 * file is compiled to the script the VM runs, both go through the script's source map.
 */
interface ExpressionInfoFactory {
  fun create(element: PsiElement, document: Document): Promise<ExpressionInfo?>

  fun createNameMapper(file: VirtualFile, document: Document): NameMapper?
}

/**
 * Maps the names of a source file to the names the VM has for them (raw names).
 */
open class NameMapper {
  /**
   * This is keyed by raw name, so of two source names with one raw name only the last stays; map
   * searches the values one by one.
   */
  private val rawToSource = HashMap<String, String>()

  /** The raw name of the element, null where it has none of its own. */
  open fun map(element: PsiElement): String? = rawToSource.entries.firstOrNull { it.value == element.text }?.key

  fun addMapping(rawName: String, sourceName: String) {
    rawToSource[rawName] = sourceName
  }

  val rawNameToSource: Map<String, String>
    get() = rawToSource
}

/**
 * Maps the names of a source file through the mappings of its source map into the generated script's document.
 */
class JavaScriptNameMapper(private val document: Document,
                           private val generatedDocument: Document,
                           private val mappings: MappingList,
                           private val sourceMap: SourceMap,
                           private val generatedFile: VirtualFile) : NameMapper() {
  override fun map(element: PsiElement): String? {
    val offset = element.textOffset
    val line = document.getLineNumber(offset)
    // Line and column are both zero-based: offset 25 on a line starting at offset 20 gives column
    // 5.
    val column = offset - document.getLineStartOffset(line)
    // Only mappings that start exactly at the element's position match; a position inside a mapped
    // segment matches none.
    val entries = mappings.filter { it.sourceLine == line && it.sourceColumn == column }
    val rawName = computeGeneratedName(element, generatedDocument, sourceMap, entries) ?: return super.map(element)
    // Recording the pair lets super.map find this raw name for the same text later, when no
    // mapping starts at the element.
    addMapping(rawName, element.text)
    return rawName
  }
}

internal fun warnSeveralMapping(element: PsiElement) {
  LOG.warn("More than one generated name for ${element.text} in ${element.containingFile?.virtualFile?.name}: it is not evaluated")
}

/**
 * The name at the first mapping's generated position: the mapping's own name where it has one, else the identifier
 * chain (a.b.c) that starts there in the generated document. Null where there is none.
 */
internal fun computeGeneratedName(element: PsiElement, document: Document, sourceMap: SourceMap, mappings: List<MappingEntry>): String? {
  // Only the first entry counts; any further entries for the same source position are ignored.
  val mapping = mappings.firstOrNull() ?: return null
  val text = document.charsSequence
  val start = document.getLineStartOffset(mapping.generatedLine) + mapping.generatedColumn
  var end = start
  // Dots are scanned along with identifier characters, so "a.b.c(" stops before the parenthesis
  // and takes a.b.c.
  while (end < text.length && (Character.isJavaIdentifierPart(text[end]) || text[end] == '.')) {
    end++
  }
  // A trailing dot is dropped: "a." followed by a non-name character gives a.
  val name = text.subSequence(start, end).toString().trimEnd('.')
  // The mapping's name wins only where the generated text is empty or equal to it. For example,
  // name x over text y.z gives y.z, and over no name characters gives x.
  return mapping.name?.takeIf { name.isEmpty() || name == it } ?: name.ifEmpty { null }
}
