/*
 * Builds the form that decides whether a run opens a browser, which browser and URL it uses, and
 * whether the JavaScript debugger attaches. It also converts that form to and from
 * StartBrowserSettings. The panel is built once in the constructor, and building it assigns the
 * lateinit check box and URL field references that createSettings, normalizedUrl and
 * setFromSettings later read. The browser, URL and debugger rows stay enabled only while the
 * launch check box is ticked.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.ide.IdeBundle
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.StartBrowserSettings
import com.intellij.ide.browsers.WebBrowserXmlService
import com.intellij.ide.browsers.impl.WebBrowserServiceImpl
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.BrowseFolderDescriptor
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import com.intellij.util.Url
import com.intellij.util.io.URLUtil
import com.intellij.util.text.nullize

class RemoteStartBrowserPanel(private val project: Project) {
  /**
   * The selector is created for the Chrome family, and its selected id is copied in and out as
   * browserReference.
   */
  private val browserSelector = BrowserSelectorProxy.create(project, BrowserFamily.CHROME)
  private lateinit var urlField: TextFieldWithBrowseButton
  private lateinit var startBrowserCheckBox: JBCheckBox
  private lateinit var startJavaScriptDebuggerCheckBox: JBCheckBox

  val component: DialogPanel = panel {
    row {
      checkBox(JSDebuggerBundle.message("launch.browser.checkbox.text"))
        .applyToComponent {
          startBrowserCheckBox = this
        }
    }

    // This row and the later ones read startBrowserCheckBox in enabledIf, so the first row, which
    // assigns it, must stay above them.
    row(JSDebuggerBundle.message("label.text.browser")) {
      cell(browserSelector.mainComponent)
        .align(AlignX.FILL)
    }
      .enabledIf(startBrowserCheckBox.selected)

    row(IdeBundle.message("start.browser.panel.url.label")) {
      val contentRoots = ProjectRootManager.getInstance(project).contentRoots
      // The text field shows a chosen directory as its presentable path. It shows a file as its
      // decoded debuggable URL when one exists, and otherwise as its raw VFS url.
      val descriptor = BrowseFolderDescriptor.withFileToTextConvertor(
        FileChooserDescriptorFactory.singleFileOrDir()
          .withTitle(IdeBundle.message("javascript.debugger.settings.choose.file.title"))
          .withDescription(IdeBundle.message("javascript.debugger.settings.choose.file.subtitle"))
          .withRoots(*contentRoots)
      ) { file ->
        (if (file.isDirectory) file.presentableUrl else virtualFileToUrl(file)?.toDecodedForm() ?: file.url)
      }
        .withFileFilter {
          // Offers only HTML files or files from which a debuggable URL can be derived.
          WebBrowserXmlService.getInstance().isHtmlFile(it) || virtualFileToUrl(it) != null
        }

      textFieldWithBrowseButton(descriptor, project)
        .applyToComponent {
        urlField = this
      }
        .align(AlignX.FILL)
    }.enabledIf(startBrowserCheckBox.selected)

    row {
      checkBox(JSDebuggerBundle.message("start.debug.in.browser.checkbox.text"))
        .applyToComponent {
        startJavaScriptDebuggerCheckBox = this
      }
    }.enabledIf(startBrowserCheckBox.selected)
  }

  private fun virtualFileToUrl(file: VirtualFile): Url? {
    // The PSI lookup runs inside a read action because PSI access needs the read lock; the result
    // is null when no debuggable URL is found.
    return WebBrowserServiceImpl.getDebuggableUrl(runReadAction { PsiManager.getInstance(project).findFile(file) })
  }

  fun createSettings(): StartBrowserSettings {
    val browserSettings = StartBrowserSettings()
    browserSettings.isSelected = startBrowserCheckBox.isSelected
    browserSettings.browserReference = browserSelector.selectedBrowserId
    browserSettings.isStartJavaScriptDebugger = startJavaScriptDebuggerCheckBox.isSelected
    browserSettings.url = normalizedUrl
    return browserSettings
  }

  val normalizedUrl: String?
    get() {
      // Empty or blank text yields null rather than a URL.
      var url = urlField.text.nullize(true) ?: return null
      url = url.trim { it <= ' ' }
      if (!URLUtil.containsScheme(url)) {
        return VirtualFileManager.constructUrl(URLUtil.HTTP_PROTOCOL, url)
      }
      return url
    }

  fun setFromSettings(settings: StartBrowserSettings) {
    startBrowserCheckBox.isSelected = settings.isSelected
    startJavaScriptDebuggerCheckBox.isSelected = settings.isStartJavaScriptDebugger
    urlField.text = settings.getUrl()
    browserSelector.selectedBrowserId = settings.browserReference
  }
}
