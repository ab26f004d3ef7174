/*
 * Walks the PSI around a debugger stop position and collects the expressions that can be shown
 * automatically, keyed by their name, plus the names of variables not yet visible at that
 * position. Each reference chain is first gathered from the reference out to its outermost
 * qualifier, then walked back inward while each resolved target stays suitable. The stop point
 * decides the entry's name. isSuitableTarget and isVisible decide which targets count, and they
 * register variable names with the nameMapper as a side effect. Nested function bodies are
 * skipped, so only code of the enclosing function is inspected.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.lang.javascript.psi.util.SideEffectChecker
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.SmartList
import com.intellij.xdebugger.settings.XDebuggerSettingsManager
import org.jetbrains.debugger.ValueModifier

class VariablesAndExpressionsCollector(private val positionOffset: Int,
                                       host: PsiElement,
                                       private val nameMapper: NameMapper?,
                                       private val positionElement: PsiElement) : BaseCollector() {
  /**
   * Read on first use; when true, an unresolved member in a chain does not stop the walk.
   */
  private val isProcessAllQualifiers by lazy { Registry.`is`("js.debugger.auto.expressions.all.qualifiers", false) }

  /**
   * At most this many distinct expressions are collected per qualifier text, e.g. after obj.a
   * through obj.i, a tenth member of obj is skipped.
   */
  private val QUALIFIER_LIMIT = 9

  /**
   * Both the auto-expressions setting and a non-dumb project are needed to collect expressions;
   * variable visibility is still tracked when this is false.
   */
  private val collectExpression = XDebuggerSettingsManager.getInstance().getDataViewSettings().isAutoExpressions && !DumbService.isDumb(host.getProject())
  private val hostTextRange = host.getTextRange()
  private val hostFile = host.getContainingFile()

  private var declaredAfterNames: MutableSet<String>? = null
  /**
   * Empty when no hidden variable was seen, so callers never get null.
   */
  val variableDeclaredAfter get() = declaredAfterNames ?: emptySet<String>()

  val expressions: MutableMap<String, NavigatableVariableBackedPsiElement> by lazy { HashMap<String, NavigatableVariableBackedPsiElement>() }

  private val valueModifier: ValueModifier by lazy { MyValueModifier() }

  private val processedReferenceTargets = HashMap<PsiElement, Boolean>()

  // reused between calls to avoid allocating a new list for every reference
  private var tempQualifiers: MutableList<JSReferenceExpression>? = null

  /**
   * Counts collected entries per qualifier text; checked against QUALIFIER_LIMIT before a
   * reference is processed.
   */
  private val qualifierCount = LinkedHashMap<String, Int>()

  /**
   * While true, plain references are skipped; set around the callee's qualifier in calls.
   */
  private var ignoreReferences = false

  override fun visitJSCallExpression(callExpression: JSCallExpression) {
    // The old flag is restored at the end so nested calls inside an argument list or qualifier
    // keep their own setting.
    val old = ignoreReferences
    ignoreReferences = false
    // visit arguments, but do not visit the called method reference itself
    callExpression.getArgumentList()?.accept(this)
    ignoreReferences = true
    // visit the qualifier of the called reference separately
    callExpression.getFirstChild()?.let {
      if (it is JSReferenceExpression) {
        it.getQualifier()?.accept(this)
      }
    }
    ignoreReferences = old
  }

  override fun visitJSIndexedPropertyAccessExpression(node: JSIndexedPropertyAccessExpression) {
    val referenceExpression = node.getQualifier() as? JSReferenceExpression
    if (collectExpression && referenceExpression != null) {
      // A missing index counts as having side effects, so such a node is never collected; arr[i]
      // is collected, arr[f()] is not.
      val mayHasSideEffects = node.getIndexExpression()?.let {
        SideEffectChecker.mayHaveSideEffects(it)
      } ?: true
      JSDebuggerSupportUtils.resolve(referenceExpression)?.let {
        if (isSuitableTarget(referenceExpression, it) && !mayHasSideEffects) {
          val name = node.getText()
          val existingExpression = expressions[name]
          if (existingExpression == null) {
            // Keyed by the full text, so repeated occurrences of the same indexed access share one
            // entry and only add inline references.
            expressions.putIfAbsent(name, NavigatableVariableBackedPsiElement(node.getText(), node, valueModifier))
          }
          else {
            existingExpression.addInlineReference(node)
          }
        }
      }
    }
    // Only the index is visited; the qualifier reference itself is not visited here.
    node.getIndexExpression()?.accept(this)
  }

  override fun visitJSReferenceExpression(referenceExpression: JSReferenceExpression) {
    if (!collectExpression || ignoreReferences || SideEffectChecker.mayHaveSideEffects(referenceExpression)) {
      return
    }

    // A reference without a qualifier looks up null, which yields 0 and is never limited.
    if ((qualifierCount.get(referenceExpression.getQualifier()?.getText()) ?: 0) >= QUALIFIER_LIMIT) {
      return
    }

    // The shared list is cleared rather than reallocated; it must not be kept across calls because
    // the next reference empties it.
    var topLevelRefExpression = tempQualifiers?.let {
      it.clear()
      it
    } ?: SmartList<JSReferenceExpression>().also {
      tempQualifiers = it
    }

    topLevelRefExpression.add(referenceExpression)

    var thisGeneratedName: String? = null
    var qualifier = referenceExpression.getQualifier()
    // Collects the chain inner to outer: for a.b.c the list is [a.b.c, a.b, a].
    while (true) {
      if (qualifier !is JSReferenceExpression) {
        break
      }

      topLevelRefExpression.add(qualifier)
      qualifier = qualifier.getQualifier()

    }

    // Only a chain rooted in this gets a generated name, which computeRawName puts in place of the
    // leading this.
    if (qualifier is JSThisExpression) {
      thisGeneratedName = nameMapper?.map(qualifier)
    }

    // walk from the outermost qualifier to the reference itself
    var prevTarget: PsiElement? = null
    var expression = referenceExpression
    var i = topLevelRefExpression.size - 1
    while (0 <= i) {
      expression = topLevelRefExpression.get(i)
      val target = JSDebuggerSupportUtils.resolve(expression)
      // An unresolved member is tolerated when the previous member resolved to a variable;
      // otherwise the walk stops unless all qualifiers are processed.
      if (target == null && prevTarget !is JSVariable) {
        if (!isProcessAllQualifiers) {
          break
        }
      }
      else {
        prevTarget = target
        if (target != null && !isSuitableTarget(expression, target)) {
          // Index size - 1 is the outermost member, so an unsuitable root drops the whole chain.
          if (i == topLevelRefExpression.size - 1) {
            // the reference itself is not suitable
            return
          }
          else {
            // stop at the first unsuitable qualifier
            break
          }
        }
      }
      // When the loop ends without break, expression is the reference itself; on break it is the
      // member where the walk stopped, and that member's text names the entry.
      i--
    }

    val name = computeRawName(thisGeneratedName, expression)
    val existingExpression = expressions[name]
    if (existingExpression == null) {
      expressions[name] = NavigatableVariableBackedPsiElement(name, expression, valueModifier)

      expression.getQualifier()?.let {
        // Counting happens only for new entries, so repeated occurrences do not use up the limit.
        qualifierCount.compute(it.text) { _, u ->
          if (u == null) {
            1
          } else {
            u + 1
          }
        }
      }
    }
    else {
      existingExpression.addInlineReference(expression)
    }
  }

  /**
   * With a generated name for this, e.g. _this, the source text this.x becomes _this.x, and the
   * mapping back to this.x is recorded in the nameMapper.
   */
  private fun computeRawName(thisGeneratedName: String?, qualifier: JSReferenceExpression): String {
    var sourceQualifiedName = qualifier.getText()!!
    return if (thisGeneratedName == null) {
      nameMapper?.map(qualifier) ?: sourceQualifiedName
    }
    else {
      val rawQualifiedName = StringBuilder(sourceQualifiedName.length + thisGeneratedName.length)
        .append(thisGeneratedName)
        // skip this
        .append(sourceQualifiedName, 4, sourceQualifiedName.length)
        .toString()
      nameMapper!!.addMapping(rawQualifiedName, sourceQualifiedName)
      rawQualifiedName
    }
  }

  /**
   * Properties and definition expressions from other files skip the visibility check.
   */
  private fun isSuitableTarget(referenceExpression: JSReferenceExpression, target: PsiElement): Boolean {
    if (processedReferenceTargets.containsKey(target)) {
      return processedReferenceTargets[target]!!
    }

    val belongsToHostFile = target.getContainingFile() == hostFile
    if (target is JSProperty) {
      // A property whose initializer is a named function is rejected.
      return (!belongsToHostFile || isVisible(target)) && target.tryGetFunctionInitializer()?.name.isNullOrEmpty()
    }
    else if (target is JSDefinitionExpression) {
      // A definition counts only when it is a declaration and the reference is qualified.
      return (!belongsToHostFile || isVisible(target)) && target.isDeclaration && referenceExpression.getQualifier() != null
    }
    else if (target is JSParameter) {
      // ok
    }
    else if (target is LightElement) {
      return false
    }
    else if (target is JSVariable) {
      if (belongsToHostFile) {
        // Variables initialized by a require call are not shown.
        if (target.getInitializer().let { it is JSCallExpression && it.isRequireCall() }) {
          return false
        }

        val isVisible = isVisible(target)
        target.getName()?.let {
          // The visibility result is passed to the nameMapper for every named variable of the host
          // file.
          nameMapper?.map(target, isVisible)
        }
        return isVisible
      }
    }
    else if (target is TypeScriptPropertySignature) {
      // ok
    }
    else {
      return false
    }

    // Parameters, TypeScript property signatures and variables from other files are accepted
    // without a visibility check.
    return true
  }

  /**
   * Left empty so the bodies of nested functions are not visited.
   */
  override fun visitJSFunctionDeclaration(node: JSFunction) {
  }

  override fun visitJSFunctionExpression(node: JSFunctionExpression) {
  }

  /**
   * Variables not visible at the position are recorded, both under their source name and under the
   * name the nameMapper generates.
   */
  override fun visitJSVariable(variable: JSVariable) {
    variable.getName()?.let { name ->
      if (!isVisible(variable)) {
        (declaredAfterNames ?: HashSet<String>().also { declaredAfterNames = it }).let { names ->
          names.add(name)
          nameMapper?.map(variable, false)?.let { generatedName ->
            names.add(generatedName)
          }
        }
      }
      else {
        nameMapper?.map(variable)
      }
    }

    // The initializer is visited so that references used in it are collected too.
    variable.getInitializerOrStub()?.accept(this)
  }

  /**
   * An element inside the host that starts at or after the position offset is treated as declared
   * after the stop point and is never visible.
   */
  private fun isVisible(element: JSElement): Boolean {
    val elementTextRange = element.getTextRange()
    if (hostTextRange.contains(elementTextRange) && elementTextRange.startOffset >= positionOffset) {
      return false
    }
    else if (element is JSNamedElement) {
      // A named element without a use-scope element counts as visible; otherwise the stop position
      // must lie inside that scope.
      val useScopeElement = JSUseScopeProvider.getUseScopeElement(element) ?: return true
      return PsiTreeUtil.isAncestor(useScopeElement, positionElement, false)
    }
    else {
      (element.getUseScope() as? LocalSearchScope)?.getScope()?.let {
        // With a local use scope, at least one scope element must contain the stop position.
        if (!it.any { PsiTreeUtil.isAncestor(it, positionElement, false) }) {
          return false
        }
      }
    }
    return true
  }
}
