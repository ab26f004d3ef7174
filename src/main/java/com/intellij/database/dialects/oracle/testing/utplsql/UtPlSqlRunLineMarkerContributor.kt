/*
 * Decides whether Oracle SQL sources and database objects are utPLSQL tests. Annotation checks
 * read the text of "--" comments and match a "%" tag that follows optional spaces. utPLSQL counts
 * as installed on a data source when it holds an object named "ut", and a SQL file qualifies when
 * any of its data sources does. Test detection finds an element's source: packages need a "suite"
 * annotation among their children, routines need a "test" annotation just above them and a test
 * parent, and bodies follow their parent. All results are cached against PSI or DbPsiFacade
 * modification.
 */
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.database.Dbms
import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbTargetUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.impl.SqlFileImpl
import com.intellij.sql.psi.impl.SqlImplUtil

fun isContext(e: PsiElement?): Boolean {
  if (e is PsiComment) {
    val text = e.getText()
    if (text.isTagged("context")) {
      return true
    }
  }
  return false
}

fun isSuitePath(e: PsiElement?): Boolean {
  if (e is PsiComment) {
    val text = e.getText()
    if (text.isTagged("suitepath")) {
      return true
    }
  }
  return false
}

/**
 * Returns the text between the first '(' and the last ')', so "--%suite(My suite)" gives "My
 * suite"; null when either bracket is missing or ')' comes before '('.
 */
fun extractParams(e: PsiElement?): String? {
  val text = e?.getText() ?: return null
  val from = text.indexOf('(')
  val to = text.lastIndexOf(')')
  return if (from != -1 && to >= from) text.substring(from + 1, to) else null
}


fun isUtPlSqlActive(f: PsiFile): Boolean {
  if (f !is SqlFile || f.getSqlLanguage().dbms != Dbms.ORACLE) return false
  // Cached per file and dropped after any PSI change, because the answer depends on the file's
  // current data sources.
  return CachedValuesManager.getCachedValue(f) { CachedValueProvider.Result.create(isUtPlSqlActiveImpl(f), PsiModificationTracker.MODIFICATION_COUNT) }
}

private fun isUtPlSqlActiveImpl(f: SqlFile): Boolean {
  val dataSources = SqlImplUtil.getDataSources(f)
  return dataSources.any { isUtPlSqlActive(it) }
}

fun isUtPlSqlActive(ds: DbDataSource): Boolean {
  if (ds.dbms != Dbms.ORACLE) return false
  return CachedValuesManager.getCachedValue(ds) { CachedValueProvider.Result.create(isUtPlSqlActiveImpl(ds), DbPsiFacade.getInstance(ds.project)) }
}

private fun isUtPlSqlActiveImpl(ds: DbDataSource): Boolean {
  // Any object named "ut" in any letter case, found through the name index, is taken as the
  // utPLSQL install.
  return !ds.getNameIndex().getObjectsByNameInsensitive("ut").isEmpty()
}

fun isTest(e: DbElement): Boolean {
  // The recursion in isTestImpl through parents reuses this per-element cache.
  return CachedValuesManager.getCachedValue(e) { CachedValueProvider.Result.create(isTestImpl(e), DbPsiFacade.getInstance(e.project)) }
}

fun CharSequence.isTagged(tag: String): Boolean {
  return startsWith("--") && isTaggedInner(tag)
}

// Matches annotations of the form "--  %tag" right after the comment prefix
fun CharSequence.isTaggedInner(tag: String): Boolean {
  // Index 2 starts after the "--" prefix that isTagged checked. For "--  %test" the loop skips two
  // spaces, finds '%' at 4, then compares "test" case-insensitively from 5. The comparison is a
  // prefix match, so an empty tag accepts any "%" annotation, which isTestImpl relies on.
  var i = 2
  while (i < length && get(i) == ' ') i++
  if (i < length && get(i) == '%') {
    i++
    return i < length && get(i) != ' ' && startsWith(tag, i, true)
  }
  return false
}

private fun isTestImpl(e: DbElement): Boolean {
  if (!isTestable(e)) return false
  // A routine counts only if its enclosing package is a test; a missing parent returns false from
  // isTestImpl through the elvis.
  if (e.getKind() == ObjectKind.ROUTINE && !isTest(e.getParent() ?: return false)) return false
  if (e.getKind() == ObjectKind.BODY) return isTest(e.getParent() ?: return false)
  // Sources are stored per package, so a routine is looked up through its parent.
  val file = DbSrcUtils.findDbSrcFile(e.getDataSource(), if (e.getKind() == ObjectKind.PACKAGE)
    e else e.getParent(), false) ?: return false
  // When the target resolves to a group, only its first delegate is inspected.
  val obj = DbTargetUtil.calcTarget(e.getProject(), file, e).let { if (it is SqlFileImpl.GroupImpl<*>) it.delegates().first() else it } as? PsiElement
              ?: return false
  return when (e.getKind()) {
    ObjectKind.PACKAGE -> SqlImplUtil.sqlChildren(obj).filter<PsiComment>(PsiComment::class.java).find { it.getText().isTagged("suite") } != null
    // walk back over the annotation comments and blank-line-free whitespace preceding the routine
    ObjectKind.ROUTINE -> SqlImplUtil.revSiblings(obj).skip(1).takeWhile {
      it is PsiComment && it.getText().isTagged("") ||
      it is PsiWhiteSpace && StringUtil.countNewLines(it.getText()) <= 1
    }
      .filter(PsiComment::class.java).find { it.getText().isTagged("test") } != null
    else -> false
  }
}

/**
 * Accepts packages, package bodies, and routines whose parent is a package or a body.
 */
internal fun isTestable(e: DasObject): Boolean {
  if (e.kind == ObjectKind.PACKAGE) {
    return true
  }
  if (e.kind == ObjectKind.BODY) {
    when (e.dasParent?.kind) {
      ObjectKind.PACKAGE -> return true
    }
  }
  if (e.kind == ObjectKind.ROUTINE) {
    when (e.dasParent?.kind) {
      ObjectKind.PACKAGE, ObjectKind.BODY -> return true
    }
  }
  return false
}
