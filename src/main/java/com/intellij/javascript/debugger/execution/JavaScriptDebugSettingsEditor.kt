/*
 * Provides the form for editing a JavaScript debug run configuration: URL, browser, two checkboxes
 * and local-file-to-remote-URL mappings. createEditor must run first, because it builds the form
 * and assigns every lateinit field. resetEditorFrom then copies configuration values into those
 * fields, and applyEditorTo writes them back. The URL travels in two forms: file URLs are shown as
 * local paths, and text without a scheme is turned back into a URL on apply. The mappings panel
 * reads the same URL field as its base URL.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.StartBrowserPanel
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PathUtil
import com.intellij.util.io.URLUtil
import org.jetbrains.debugger.sourcemap.SourceResolver
import java.awt.BorderLayout
import javax.swing.JComponent

class JavaScriptDebugSettingsEditor(private val project: Project) : SettingsEditor<JavaScriptDebugConfiguration>() {
  companion object {
    /**
     * Accepts only non-null browsers whose family is Chrome.
     */
    val BROWSER_CONDITION: Condition<WebBrowser?> = Condition { browser -> browser != null && browser.family == BrowserFamily.CHROME }
  }

  /**
   * These are set inside createEditor's builder, so reading them before the form is built throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var uri: TextFieldWithBrowseButton
  private lateinit var browserSelector: BrowserSelectorProxy
  private lateinit var useFirstLineBreakpointsCheckBox: JBCheckBox
  private lateinit var useTemporaryUserDataDirCheckBox: JBCheckBox
  private lateinit var localFilesMappingPanel: JSLocalFilesMappingPanel

  override fun resetEditorFrom(configuration: JavaScriptDebugConfiguration) {
    browserSelector.selectedBrowserId = configuration.getEngineId()
    // file URLs are shown as local paths
    uri.text = configuration.uri.let { url ->
      if (url == null) {
        ""
      }
      else {
        val schemeEndOffset = url.indexOf("://")
        if (schemeEndOffset >= 0 && url.startsWith("file://")) {
          var offset = schemeEndOffset + 3
          if (SystemInfo.isWindows && url[offset] == '/') {
            offset++
          }
          FileUtilRt.toSystemDependentName(url.substring(offset))
        }
        else {
          url
        }
      }
    }

    localFilesMappingPanel.resetEditorFrom(configuration.mappings, true)
    useFirstLineBreakpointsCheckBox.isSelected = configuration.isUseFirstLineBreakpoints
    useTemporaryUserDataDirCheckBox.isSelected = configuration.isUseTemporaryUserDataDir
  }

  override fun applyEditorTo(configuration: JavaScriptDebugConfiguration) {
    configuration.engineId = browserSelector.selectedBrowserId

    val text = uri.text
    // text without a scheme is treated as a file path if absolute, otherwise as an http address
    val url = when {
      // An empty field clears the stored URL to null instead of storing an empty string.
      StringUtil.isEmpty(text) -> null
      URLUtil.containsScheme(text) -> text
      !SourceResolver.isAbsolute(text) -> VirtualFileManager.constructUrl("http", text)
      else -> VirtualFileManager.constructUrl("file", PathUtil.toSystemIndependentName(OSAgnosticPathUtil.expandUserHome(text)))
    }

    configuration.uri = url
    localFilesMappingPanel.applyEditorTo(configuration.mappings, configuration)
    configuration.isUseFirstLineBreakpoints = useFirstLineBreakpointsCheckBox.isSelected
    configuration.isUseTemporaryUserDataDir = useTemporaryUserDataDirCheckBox.isSelected
  }

  override fun createEditor(): JComponent = panel {
    row(JSDebuggerBundle.message("javascript.debugger.settings.url")) {
      // The created field is captured into uri so the reset and apply methods can reach it.
      textFieldWithBrowseButton(project)
        .align(AlignX.FILL)
        .applyToComponent { uri = this }
        .also { StartBrowserPanel.setupUrlField(it.component, project) }
    }
    row(JSDebuggerBundle.message("label.text.browser")) {
      cell(BrowserSelectorProxy.create(project).also { browserSelector = it }.mainComponent)
        .align(AlignX.FILL)
    }
    row {
      checkBox(JSDebuggerBundle.message("use.first.line.breakpoints.checkbox.text"))
        .applyToComponent { useFirstLineBreakpointsCheckBox = this }
    }
    row {
      checkBox(JSDebuggerBundle.message("checkbox.use.temporary.user.data.dir"))
        .comment(JSDebuggerBundle.message("checkbox.use.temporary.user.data.dir.comment"))
        .applyToComponent { useTemporaryUserDataDirCheckBox = this }
    }
    collapsibleGroup(JSDebuggerBundle.message("label.text.remote.urls.of.local.files")) {
      row {
        cell(createMappingsPanel().also {
          // initUI runs before the panel is stored and placed, so its tree is already added when
          // the row lays it out.
          it.initUI()
          localFilesMappingPanel = it
        })
          .align(AlignX.FILL)
      }
    }.expanded = true
  }

  private fun createMappingsPanel(): JSLocalFilesMappingPanel {
    return object : JSLocalFilesMappingPanel(project, BorderLayout()) {
      override fun initUI() {
        // Adds the mapping tree before the base initialization runs.
        add(mappingTreePanel)
        super.initUI()
      }

      override fun createMapping(localPath: String, remote: String) = RemoteUrlMappingBean(localPath, if (URLUtil.containsScheme(remote)) remote else "http://$remote")

      /**
       * Returns the raw field text, which may be a local path rather than a URL.
       */
      override fun getBaseUrl() = uri.text
    }
  }
}
