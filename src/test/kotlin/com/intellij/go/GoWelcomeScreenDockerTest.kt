/*
 * Runs the Go welcome screen's Docker items through launcher commands on a temporary project:
 * opening the docker feature must activate the Services tool window, and Create Dockerfile must
 * write the internal Dockerfile template.
 */
package com.intellij.go

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoWelcomeScreenDockerTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `opening the docker feature activates the Services tool window`() {
    val launcher = Launcher(Project(folder))
    launcher.run("welcome-feature docker.toolwindow")
    assertEquals("Services", ToolWindowManager.getInstance(launcher.project).activeToolWindowId)
  }

  @Test
  fun `create Dockerfile takes the default name or the typed one and fills it from the template`() {
    val launcher = Launcher(Project(folder))
    // The first run has no input and takes the default name "Dockerfile"; the input command then
    // supplies "web.Dockerfile" for the second run.
    launcher.run("action Go.WelcomeScreen.CreateDockerfile")
    launcher.run("input web.Dockerfile")
    launcher.run("action Go.WelcomeScreen.CreateDockerfile")
    // Both files must match the template resource text exactly.
    val template = javaClass.classLoader.getResource("fileTemplates/internal/Dockerfile.ft")!!.readText()
    assertEquals(template, Files.readString(folder.resolve("Dockerfile")))
    assertEquals(template, Files.readString(folder.resolve("web.Dockerfile")))
  }
}
