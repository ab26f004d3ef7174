/*
 * Evaluates expressions for a Chrome-style JavaScript debugger and uses source maps to find which
 * generated-code name a source expression stands for. Expression-info requests come from
 * getExpressionInfoAtOffsetAsync, which runs on the session's coroutine scope, or from create.
 * Both reach the private source-map lookups. Those lookups collect the mapping entries for the
 * element's line, grouped by script or URL, then take the first script that yields a result,
 * download its generated text and compute the generated name. createNameMapper searches scripts in
 * a similar way to build a NameMapper for a file. evaluate sends the expression to the frame's
 * evaluate context and turns thrown results into rejected promises.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.getVmFile
import com.intellij.javascript.debugger.sourcemap.createResolver
import com.intellij.javascript.debugger.sourcemap.getMappingsInLine
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url
import com.intellij.util.containers.MultiMap
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.ExpressionInfo
import java.util.Comparator
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Function
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.PromiseDebuggerEvaluator
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingsProcessorInLine

open class ChromeEvaluator(context: VariableContext) : PromiseDebuggerEvaluator(context), ExpressionInfoFactory {
  override fun getExpressionInfoAtOffsetAsync(project: Project,
                                              document: Document,
                                              offset: Int,
                                              sideEffectsAllowed: Boolean): Promise<ExpressionInfo?> {
    val debugProcess = getDebugProcess(context)
    // When the debug process cannot run commands, the promise resolves with no expression info and
    // no lookup starts.
    if (!debugProcess.checkCanPerformCommands()) {
      return resolvedPromise()
    }
    // The lookup runs asynchronously on the session scope. The coroutine name only labels it.
    return debugProcess.sessionScope.async(CoroutineName("ChromeEvaluator.getExpressionInfoAtOffsetAsync"),
                                           block = ExpressionAtOffsetLookup(debugProcess, document, offset,
                                                                            project, this)).toPromise()
  }

  override fun create(element: PsiElement, document: Document): Promise<ExpressionInfo?> {
    val debugProcess = getDebugProcess(context)
    // The element's PSI file must be backed by a virtual file, or the `!!` throws.
    val file = element.containingFile.virtualFile!!
    // If the source-map lookup finds nothing, the element's own text range is used, so the caller
    // still receives info.
    return getEvaluationInfoBySourceMap(element, document, debugProcess, file).then { info ->
      info ?: ExpressionInfo(element.textRange)
    }
  }

  override fun createNameMapper(file: VirtualFile, document: Document): NameMapper? {
    val debugProcess = getDebugProcess(context)
    val urls = debugProcess.finder.getRemoteUrls(file)
    var result: NameMapper? = null
    val project = debugProcess.session.project
    val resolver = createResolver(project, file)
    // The processor returns false to stop the script iteration once a mapper is built. Scripts
    // without a source map are skipped by returning true.
    val processor = fun(script: Script): Boolean {
      val sourceMap = script.sourceMap ?: return true
      for (url in urls) {
        val mappings = sourceMap.findSourceMappings(url, file, resolver, false)
        // `result` is reassigned for each URL that has mappings. If the script's file or document
        // is missing, it becomes null and the next URL is tried.
        result = if (mappings == null) {
          continue
        }
        else {
          debugProcess.findFile(script.url)?.let { fileInSourceMap ->
            FileDocumentManager.getInstance().getDocument(fileInSourceMap)?.let {
              JavaScriptNameMapper(document, it, mappings, sourceMap, fileInSourceMap)
            }
          }
        }
        if (result != null) {
          return false
        }
      }
      return true
    }

    // If the top frame is in this file, only that frame's script is consulted. Otherwise every
    // script of the active or main VM is offered until one succeeds.
    val preferredScript = getPreferredScript(debugProcess, file)
    if (preferredScript == null) {
      debugProcess.activeOrMainVm?.scriptManager?.forEachScript(processor)
    }
    else {
      processor(preferredScript)
    }
    return result
  }

  private fun getEvaluationInfoBySourceMap(element: PsiElement,
                                           document: Document,
                                           debugProcess: JavaScriptDebugProcess<*>,
                                           file: VirtualFile): Promise<ExpressionInfo?> {
    val elementOffset = element.textOffset
    val line = document.getLineNumber(elementOffset)
    val elementColumn = elementOffset - document.getLineStartOffset(line)
    // The end column is inclusive. For example, offset 110 on a line starting at 100 with a text
    // length of 3 gives columns 10 through 12.
    val elementEndColumn = elementColumn + element.getTextLength() - 1

    // The linked multimap keeps insertion order, so scripts are tried in the order they were
    // found. Keys are either a Script or a Url.
    val scriptToMappings = MultiMap.createLinked<Any, MappingEntry>()
    val preferredScript = getPreferredScript(debugProcess, file)
    // The holder lets the processor object record each entry under the key currently being
    // scanned.
    val currentScriptOrUrl = AtomicReference<Any?>()
    val processor = object : MappingsProcessorInLine {
      override fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean {
        val entryColumn = entry.getSourceColumn()
        // If there is a next entry and the two columns are not both 0, an entry qualifies only
        // when its column lies inside the element's range. With columns 10..12, an entry at 11
        // qualifies and one at 20 does not. Otherwise, an entry qualifies if it starts at or
        // before the element, so a final entry at 5 counts.
        val isSuitable = if (nextEntry != null && (entryColumn != 0 || nextEntry.sourceColumn != 0)) {
          elementColumn <= entryColumn && entryColumn <= elementEndColumn
        }
        else {
          entryColumn <= elementColumn
        }

        if (isSuitable) {
          scriptToMappings.putValue(currentScriptOrUrl.get(), entry)
        }
        // Returning true means every entry in the line is examined.
        return true
      }
    }

    val sourceUrls = debugProcess.finder.getRemoteUrls(file)
    // Without a source map on the preferred script, the line's mappings are gathered from every
    // script that matches the source URLs.
    if (preferredScript?.sourceMap == null) {
      for (scriptMappingEntries in getMappingsInLine(debugProcess, debugProcess.activeOrMainVm, sourceUrls, file, line)) {
        currentScriptOrUrl.set(scriptMappingEntries.script ?: scriptMappingEntries.urlOrFromScript)
        processor.processIterable(scriptMappingEntries.entries)
      }
    }
    else {
      currentScriptOrUrl.set(preferredScript.url)
      val project = debugProcess.session.project
      val resolver = createResolver(project, file)
      for (sourceUrl in sourceUrls) {
        processor.processIterable(preferredScript.sourceMap!!.getSourceMappingsInLine(sourceUrl, line, file, resolver, false))
      }
    }

    if (!scriptToMappings.isEmpty) {
      for ((key, value) in scriptToMappings.entrySet()) {
        val vm = debugProcess.activeOrMainVm!!
        // URL keys are resolved to scripts through the VM's script manager, and keys that cannot
        // be resolved are skipped.
        val script = if (key is Script) key else vm.scriptManager.findScriptByUrl(key as Url) ?: continue
        // A null result, such as an ambiguous named element, moves on to the next script. The
        // first non-null promise is returned.
        return getEvaluationInfoBySourceMap(element, script, value as MutableList<MappingEntry>) ?: continue
      }
    }
    // Resolves to null when no script produced info.
    return resolvedPromise()
  }

  private fun getPreferredScript(debugProcess: JavaScriptDebugProcess<*>, file: VirtualFile): Script? {
    val topFrameView = debugProcess.session.currentStackFrame as? CallFrameView
    if (topFrameView != null) {
      val topFrameSourceInfo = topFrameView.sourcePosition
      // The frame's script counts as preferred only when the frame's source file is the requested
      // file.
      if (topFrameSourceInfo?.file == file) {
        return topFrameView.script
      }
    }
    return null
  }

  private fun getEvaluationInfoBySourceMap(element: PsiElement, script: Script,
                                           mappings: MutableList<MappingEntry>): Promise<ExpressionInfo?>? {
    val isNamedElement = element.parent is PsiNamedElement
    // A declared name that maps to several generated places is ambiguous, so this script is
    // abandoned after a warning.
    if (mappings.size > 1 && isNamedElement) {
      warnSeveralMapping(element)
      return null
    }

    // Mappings are ordered by generated line, then by generated column, before the generated name
    // is computed.
    mappings.sortWith(Comparator.comparingInt<MappingEntry> { it.generatedLine }.thenComparingInt { it.generatedColumn })
    return getVmFile(script).ensureDownloaded().then { vmFile ->
      val document = DocumentImpl((vmFile as LightVirtualFile).content, true)
      // When no generated name can be computed, the promise resolves to null.
      computeGeneratedName(element, document, script.sourceMap!!, mappings)?.let {
        ExpressionInfo(element.textRange, it, null)
      }
    }
  }

  override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> {
    val context = context
    // This stays null unless the context is a call frame with a local scope. In that case the
    // plain evaluation below is used.
    var promise: Promise<EvaluateResult>? = null
    if (context is CallFrameView) {
      // Frames from async stacks are rejected before any evaluation is prepared.
      if (context.callFrame.isFromAsyncStack) {
        return rejectedPromise("Can't be evaluated in async context")
      }

      for (scope in context.callFrame.variableScopes) {
        if (scope.type == ScopeType.LOCAL) {
          // In the local scope the expression is mapped from source names to raw names before evaluation.
          promise = context.getMemberFilter(scope).thenAsync<EvaluateResult>(Function<MemberFilter, Promise<EvaluateResult>> { filter ->
            context.evaluateContext.evaluate(filter.sourceNameToRaw(expression) ?: expression,
                                             project = getDebugProcess(context).session.project)
          })
          // Only the first local scope is used.
          break
        }
      }
    }
    // A result whose evaluation threw becomes a rejection carrying the thrown value's string, or a
    // generic message if that string is null.
    return (promise ?: context.evaluateContext.evaluate(expression, project = getDebugProcess(context).session.project))
      .thenAsync(Function { result ->
        if (result.wasThrown) {
          rejectedPromise(result.value.valueString ?: "Can't evaluate")
        }
        else {
          resolvedPromise(result)
        }
      })
  }
}
