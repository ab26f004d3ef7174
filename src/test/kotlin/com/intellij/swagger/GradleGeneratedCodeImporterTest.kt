/*
 * Checks the import-generated launcher command against three folders. One holds a Kotlin script
 * Gradle build, one a Groovy Gradle build and one only a pom.xml. After the command runs on each
 * folder, only the two Gradle folders appear among the project's linked Gradle projects.
 */
package com.intellij.swagger

import com.intellij.openapi.project.Project
import host.Launcher
import org.jetbrains.plugins.gradle.service.project.open.GradleProjectImportUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GradleGeneratedCodeImporterTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a generated folder with a Gradle build is linked, one without is refused`() {
    val launcher = Launcher(Project(folder))
    Files.createDirectories(folder.resolve("kts")).resolve("build.gradle.kts").also { Files.writeString(it, "") }
    Files.createDirectories(folder.resolve("groovy")).resolve("build.gradle").also { Files.writeString(it, "") }
    Files.createDirectories(folder.resolve("plain")).resolve("pom.xml").also { Files.writeString(it, "") }
    // Each folder is passed by its name relative to the project folder.
    listOf("kts", "groovy", "plain").forEach { launcher.run("import-generated $it") }
    // The comparison uses absolute path strings, so plain is refused, not linked under another
    // path.
    assertEquals(setOf("kts", "groovy").map { folder.resolve(it).toString() }.toSet(),
                 GradleProjectImportUtil.linkedProjects(launcher.project))
  }
}
