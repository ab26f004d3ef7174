/*
 * Defines the run configuration that launches an NW.js app and attaches a JavaScript debugger to
 * it. The editor limits the app chooser to folders holding package.json or files ending in .nw.
 * getState hands launching to NwjsProcessState. createDebugProcess then takes the VM connection
 * from the resulting NwjsProcessHandler and maps script URLs to files under the configured app
 * path. computeDefaultExePath checks fixed install locations for each OS and returns the first
 * interpreter that exists, or null.
 */
package com.jetbrains.nwjs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunProfileWithCompileBeforeLaunchOption
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.DebuggableProcessRunConfigurationBase
import com.intellij.javascript.debugger.execution.DebuggableProcessRunConfigurationEditor
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.javascript.debugger.FileUrlMapper
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

internal class NwjsRunConfiguration(
  project: Project?,
  factory: ConfigurationFactory?,
  name: String?,
) : DebuggableProcessRunConfigurationBase(project, factory, name),
    RunProfileWithCompileBeforeLaunchOption {
  @Throws(RuntimeConfigurationException::class)
  override fun checkConfiguration() {
    super.checkConfiguration()
    // Base checks run first, so their errors are reported before any problem with the interpreter
    // path.
    checkExePath("NW.js interpreter")
  }

  override fun getInputFileTitle(): String {
    return "NW.js app"
  }

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
    return object : DebuggableProcessRunConfigurationEditor<NwjsRunConfiguration>(getProject()) {
      override fun createEditor(): DebuggableProgramParametersPanel {
        // The panel is stored in the editor's inherited panel field as well as returned, so both
        // refer to the same instance.
        panel = object : DebuggableProgramParametersPanel(
          this@NwjsRunConfiguration.getProject(), createExePathDescriptor(), createInputPathDescriptor()
        ) {
          override fun initComponents() {
            super.initComponents()
            // The labels are set after the base components are built, and their texts come from
            // bundle keys rather than literals.
            inputPathLabel(JSDebuggerBundle.message("nwjs.run.configuration.app"))
              .programParametersLabel(JSDebuggerBundle.message("nwjs.run.configuration.arguments"))
              .exePathLabel(JSDebuggerBundle.message("nwjs.run.configuration.interpreter"))
          }
        }
        return panel
      }

      override fun createInputPathDescriptor(): FileChooserDescriptor {
        // The flags allow a single file or folder to be chosen; jars, jar contents and multiple
        // selection are off.
        return object : FileChooserDescriptor(true, true, false, false, false, false) {
          override fun isFileSelectable(file: VirtualFile?): Boolean {
            val selectable = super.isFileSelectable(file)
            if (!selectable) {
              return false
            }

            // A folder is selectable only if package.json sits directly inside it, since findChild
            // does not search subfolders. Any other file is selectable only if its name ends in
            // .nw in any letter case, e.g. App.NW.
            if (file!!.isDirectory) {
              return file!!.findChild(PACKAGE_JSON) != null
            }
            else {
              return StringUtilRt.endsWithIgnoreCase(file!!.nameSequence, ".nw")
            }
          }
        }
      }
    }
  }

  override fun getState(
    executor: Executor,
    environment: ExecutionEnvironment,
  ): RunProfileState {
    return NwjsProcessState(this, environment)
  }

  override fun correctExePath(exePath: String): String {
    // On macOS a path to the app bundle is turned into the binary inside it, e.g.
    // /Applications/nwjs.app becomes /Applications/nwjs.app/Contents/MacOS/nwjs. Other paths, a
    // path with a trailing slash, and every path on other systems come back unchanged.
    if (SystemInfo.isMac) {
      if (exePath.endsWith("/node-webkit.app")) {
        return "$exePath/Contents/MacOS/node-webkit"
      }
      else if (exePath.endsWith("/nwjs.app")) {
        return "$exePath/Contents/MacOS/nwjs"
      }
    }
    return exePath
  }

  override fun createDebugProcess(
    socketAddress: InetSocketAddress,
    session: XDebugSession,
    executionResult: ExecutionResult?,
    environment: ExecutionEnvironment,
  ): XDebugProcess {
    // A missing execution result throws IllegalStateException. The cast below also throws if the
    // handler is not an NwjsProcessHandler.
    checkNotNull(executionResult)
    val connection = (executionResult.processHandler as NwjsProcessHandler).vmConnection
    val debugProcess = BrowserChromeDebugProcess(session, object : DebuggableFileFinderImpl(session.project!!, connection.url) {
      override fun computeFileUrlMappers(): Array<FileUrlMapper> {
        return arrayOf<FileUrlMapper>(object : FileUrlMapper() {
          override fun getFile(
            url: Url,
            project: Project,
            requestor: Url?,
          ): VirtualFile? {
            // The app path is read and macro-expanded on every lookup, and each URL's path is
            // resolved relative to it. A path with no matching file under that root yields null.
            val inputPath = this@NwjsRunConfiguration.inputPath
            val root = LocalFileSystem.getInstance().findFileByPath(
              PathMacroManager.getInstance(project).expandPath(inputPath)!!
            )
            return VfsUtilCore.findRelativeFile(url.getPath(), root)
          }
        })
      }
    }, connection, executionResult)
    // The connection is opened only after the debug process has been built around it.
    connection.open(socketAddress, null)
    return debugProcess
  }

  override fun computeDefaultExePath(): String? {
    // Probe the usual install locations of node-webkit / NW.js
    var exePath: Path? = null
    // SystemInfo.isUnix is also true on macOS. If none of the three bundle paths exists there, the
    // /usr/local/bin checks below run too.
    if (SystemInfo.isUnix) {
      if (SystemInfo.isMac) {
        exePath = Path.of("/Applications/node-webkit.app/Contents/MacOS/node-webkit")
        if (!Files.exists(exePath)) {
          exePath =
            Path.of("/usr/local/lib/node_modules/nodewebkit/nodewebkit/node-webkit.app/Contents/MacOS/node-webkit")
        }

        if (!Files.exists(exePath)) {
          exePath = Path.of("/Applications/nwjs.app/Contents/MacOS/nwjs")
        }
      }

      // exePath is still null here only on Unix systems other than macOS.
      if (exePath == null || !Files.exists(exePath)) {
        exePath = Path.of("/usr/local/bin/node-webkit")
        if (!Files.exists(exePath)) {
          exePath = Path.of("/usr/local/bin/nwjs")
        }
      }
    }
    else if (SystemInfo.isWindows) {
      val appdata = System.getenv("APPDATA")
      // Without APPDATA nothing is probed, and the method returns null.
      if (appdata != null) {
        exePath = Path.of(appdata, "npm\\node_modules\\nodewebkit\\nodewebkit\\nw.exe")
        if (!Files.exists(exePath)) {
          exePath = Path.of(appdata, "npm\\node_modules\\nwjs\\nwjs\\nwjs.exe")
        }
      }
    }

    // The last candidate tried may itself be missing, so existence is checked once more before
    // returning it.
    return if (exePath != null && Files.exists(exePath)) exePath.toString() else null
  }

  /**
   * Building before launch is not added to new configurations by default.
   */
  override fun isBuildBeforeLaunchAddedByDefault(): Boolean {
    return false
  }
}
