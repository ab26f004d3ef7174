// Stand-in for the host platform: the editor's code insight over the extensions plugin.xml registers: running the
// inspections on a file and applying their fixes, completion at an offset, find usages and editor banners.
package host

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.findUsages.FindUsagesProvider
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.usageView.UsageViewLongNameLocation

object CodeInsight {
  class Problem(val inspection: String, val descriptor: ProblemDescriptor) {
    val line: Int get() = lineOf(descriptor.startElement.containingFile, descriptor.startElement.textRange.startOffset)

    override fun toString() = "$line: ${descriptor.descriptionTemplate} [${descriptor.highlightType}, $inspection]" +
                              descriptor.fixes.joinToString("") { "\n   fix: ${it.name}" }
  }

  class Usages(val target: String, val usages: List<PsiElement>)

  fun lineOf(file: PsiFile, offset: Int) = file.text.substring(0, offset).count { it == '\n' } + 1

  /** The elements of the tree under the element, in text order. */
  fun descendants(element: PsiElement): List<PsiElement> = element.children.flatMap { listOf(it) + descendants(it) }

  /** Runs the inspections registered for the file's language (or for every language) on each of its elements. */
  fun inspect(file: PsiFile): List<Problem> =
    PluginXml.extensionPoint("com.intellij.localInspection")
      .filter { it.attributes["language"].let { language -> language == null || language == file.language.id } }
      .flatMap { extension ->
        val holder = ProblemsHolder(InspectionManager(), file, true)
        val visitor = (extension.instance as LocalInspectionTool).buildVisitor(holder, true)
        descendants(file).forEach { it.accept(visitor) }
        holder.results.map { Problem(extension.attributes.getValue("shortName"), it) }
      }

  /** Applies the fix and saves the file's document. */
  fun applyFix(project: Project, problem: Problem, fix: LocalQuickFix) {
    val document = problem.descriptor.startElement.containingFile.fileDocument
    fix.applyFix(project, problem.descriptor)
    FileDocumentManager.getInstance().saveDocument(document)
  }

  /**
   * Completes at the offset: the contributors of the language there (the injected one inside an injection host) put
   * their dummy identifier at the caret in a copy of the file and add the variants for the element there that match
   * the text typed before the caret.
   */
  fun complete(file: PsiFile, offset: Int): List<String> {
    val injected = listOf(offset, offset - 1).filter { it >= 0 }.firstNotNullOfOrNull { hostAt(file, it) }
      ?.let { InjectedLanguageManager.getInstance(file.project).getInjectedFile(it) }
    val contributors = PluginXml.extensionPoint("com.intellij.completion.contributor")
      .filter { it.attributes["language"] == (injected ?: file).language.id }.map { it.instance as CompletionContributor }
    val context = CompletionInitializationContext()
    contributors.forEach { it.beforeCompletion(context) }
    val text = file.text
    val copy = PsiFileFactory.getInstance(file.project).createFileFromText(file.language, text.substring(0, offset) + context.dummyIdentifier + text.substring(offset))
    var position = copy.findElementAt(offset) ?: return emptyList()
    var caret = offset
    if (injected != null) {
      val host = hostAt(copy, offset)!!
      caret = offset - host.textRange.startOffset
      position = InjectedLanguageManager.getInstance(file.project).getInjectedFile(host).findElementAt(caret)
    }
    val lookups = mutableListOf<String>()
    val result = CompletionResultSet(position.text.substring(0, caret - position.textRange.startOffset), lookups)
    contributors.forEach { it.fillCompletionVariants(CompletionParameters(position, CompletionType.BASIC), result) }
    return lookups
  }

  private fun hostAt(file: PsiFile, offset: Int): PsiLanguageInjectionHost? =
    file.findElementAt(offset)?.let { PsiTreeUtil.getParentOfType(it, PsiLanguageInjectionHost::class.java) }

  /**
   * Finds usages of what the element at the offset declares, or of what it refers to: the references in the file that
   * resolve to it. Null where the language's find-usages provider can't start from there.
   */
  fun findUsages(file: PsiFile, offset: Int): Usages? {
    val provider = PluginXml.extensionPoint("com.intellij.lang.findUsagesProvider")
      .firstOrNull { it.attributes["language"] == file.language.id }?.instance as? FindUsagesProvider ?: return null
    var element = file.findElementAt(offset)
    while (element != null && element !is PsiFile) {
      val target = element.reference?.resolve() ?: element.takeIf { provider.canFindUsagesFor(it) }
      if (target != null) {
        val description = PluginXml.extensions<ElementDescriptionProvider>("com.intellij.elementDescriptionProvider")
          .firstNotNullOfOrNull { it.getElementDescription(target, UsageViewLongNameLocation.INSTANCE) }
        return Usages(description ?: "${provider.getType(target)} ${provider.getDescriptiveName(target)}",
                      descendants(file).filter { it.reference?.isReferenceTo(target) == true })
      }
      element = element.parent
    }
    return null
  }

  /** The banners the registered providers put over an editor of the file. */
  fun banners(project: Project, file: VirtualFile): List<EditorNotificationPanel> {
    val editor = object : FileEditor {}
    return PluginXml.extensions<EditorNotificationProvider>("com.intellij.editorNotificationProvider")
      .mapNotNull { it.collectNotificationData(project, file)?.apply(editor) as? EditorNotificationPanel }
  }
}
