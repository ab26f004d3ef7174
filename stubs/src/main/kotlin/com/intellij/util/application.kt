// Stand-in for the host platform: the application, paths in '/' form, a property that may be set once and a URI's fragment.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.net.URI
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

val application: Application
  get() = ApplicationManager.getApplication()

object PathUtil {
  @JvmStatic
  fun isValidFileName(fileName: String): Boolean = fileName.isNotEmpty() && fileName != "." && fileName != ".." && fileName.none { it == '/' || it == '\\' || it == '\u0000' }

  @JvmStatic
  fun getJarPathForClass(aClass: Class<*>): String? = aClass.protectionDomain?.codeSource?.location?.path

  @JvmStatic
  fun toSystemDependentName(path: String?): String? = path?.replace('/', java.io.File.separatorChar)

  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')

  // A path that ends in a separator gives an empty name here. The platform drops the trailing
  // separator first, so "a/b/" gives "b".
  @JvmStatic
  fun getFileName(path: String): String = path.substring(maxOf(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1)

  @JvmStatic
  fun getParentPath(path: String): String = path.substring(0, maxOf(path.lastIndexOf('/'), path.lastIndexOf('\\'), 0))

  @JvmStatic
  fun makeFileName(name: String, extension: String?): String = if (extension.isNullOrEmpty()) name else "$name.$extension"
}

fun <T : Any> lateinitVal(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
  private var value: T? = null

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: error("${property.name} is not set")

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    check(this.value == null) { "${property.name} is already set" }
    this.value = value
  }
}

/** The URI with its fragment replaced. */
fun URI.withFragment(fragment: String): URI = URI(scheme, rawAuthority, path, query, fragment)
