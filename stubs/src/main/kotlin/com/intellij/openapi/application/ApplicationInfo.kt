// Stand-in for the host platform: the running IDE's name, version and build.
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  /**
   * Fixed here; the platform reports the running product's own values.
   */
  val fullApplicationName: String = "Editor 2025.3"
  val versionName: String = "Editor"
  val build: Build = Build("IU")

  class Build(val productCode: String)

  companion object {
    private val instance = ApplicationInfo()

    fun getInstance(): ApplicationInfo = instance
  }
}
