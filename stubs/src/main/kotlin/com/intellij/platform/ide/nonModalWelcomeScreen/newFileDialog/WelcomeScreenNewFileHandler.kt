// Stand-in for the host platform: the welcome screen's new-file dialog. It takes the name the user typed
// (host.Host.answer) or the default one, and creates the file in the project from the plug-in's file template.
package com.intellij.platform.ide.nonModalWelcomeScreen.newFileDialog

import com.intellij.openapi.project.Project
import host.Host
import java.nio.file.Files
import java.nio.file.Path

object WelcomeScreenNewFileHandler {
  class Builder {
    var defaultFileName: String = ""
      private set

    fun setDefaultFileName(name: String) {
      defaultFileName = name
    }
  }

  fun showNewFileDialog(project: Project, title: String, templateName: TemplateName, configure: Builder.() -> Unit) {
    val builder = Builder().apply(configure)
    val name = Host.nextAnswer() ?: builder.defaultFileName
    val template = javaClass.classLoader.getResource("fileTemplates/internal/${templateName.name}.ft")
                   ?: error("no file template ${templateName.name}")
    val file = Path.of(project.basePath, name)
    Files.writeString(file, template.readText())
    Host.log("Dialog '$title': created ${file.fileName} from template ${templateName.name}")
  }
}
