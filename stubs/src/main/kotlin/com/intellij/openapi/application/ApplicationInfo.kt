// Stand-in for the host platform: the running IDE's name, version and build.
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  val fullApplicationName: String = "IntelliJ IDEA 2025.3"
  val versionName: String = "IntelliJ IDEA"
  val build: Build = Build("IU")

  class Build(val productCode: String)

  companion object {
    private val instance = ApplicationInfo()

    fun getInstance(): ApplicationInfo = instance
  }
}
