/*
 * Lets the user pick a browser that lives on a remote client through a combo box whose items come
 * from host-to-client requests. The first time the combo is shown, the client is asked for its
 * available browsers and the model is refilled with them. While a request runs, the list is
 * swapped for one disabled loading placeholder and later restored. The chosen id is also kept
 * apart from the model, so a selection made before loading survives each reload. All model and
 * combo changes run on the EDT.
 */
@file:JvmName("RemoteBrowserSelectorKt")

package com.intellij.javascript.debugger.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.icons.AllIcons
import com.intellij.ide.IdeBundle
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.ui.icons.icon
import com.intellij.javascript.debugger.backend.rpc.HostToClientMessagingService
import com.intellij.javascript.debugger.common.browser.WebBrowserDTO
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.initOnShow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import java.util.UUID
import javax.swing.JComponent

@ApiStatus.Internal
class RemoteBrowserSelector(
  private val project: Project,
  private val browserFamily: BrowserFamily?,
  private val clientId: ClientId,
) {
  private val model = MutableCollectionComboBoxModel<WebBrowserInfo>(ArrayList())
  private val browserCombo = ComboBox(model).apply {
    putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
  }
  /**
   * Last requested or resolved browser id. It is kept outside the model so that an id set before
   * the list arrives can be reapplied by updateBrowsersListModel.
   */
  private var selectedItem: UUID? = null

  init {
    browserCombo.setRenderer(createRenderer())
    browserCombo.initOnShow("RemoteBrowserSelector.loadBrowsers", clientId.asContextElement()) {
      loadBrowsers()
    }
  }

  val mainComponent: JComponent
    get() = browserCombo

  var selectedBrowserId: String?
    @RequiresEdt
    get() {
      // The placeholder's id counts as no selection. While loading, the getter therefore falls
      // back to the stored id instead of returning the placeholder.
      val actualBrowserId = model.getSelected()?.id.takeIf { it != ZERO_UUID }
      return (actualBrowserId ?: selectedItem)?.toString()
    }
    @RequiresEdt
    set(browserId) {
      // A malformed id string becomes null instead of throwing. The model then selects its first
      // item, if any, and the stored id is cleared.
      val selectedId = runCatching { browserId?.let { UUID.fromString(it) } }.getOrNull()
      model.selectedItem = tryFindItemToSelect(selectedId)
      selectedItem = selectedId
    }

  private fun createRenderer(): SimpleListCellRenderer<WebBrowserInfo> {
    return SimpleListCellRenderer.create<WebBrowserInfo> { label: JBLabel, value: WebBrowserInfo?, _: Int ->
      if (value == null) return@create
      // The zero UUID marks the loading placeholder. It shows an animated icon and localized
      // loading text instead of its own name and icon.
      if (value.id == ZERO_UUID) {
        label.icon = AnimatedIcon.Default.INSTANCE
        label.text = IdeBundle.message("progress.text.loading")
      } else {
        val baseIcon = value.icon
        label.icon = when {
          // The combo is disabled while loading, so real entries rendered then get a grayed icon.
          browserCombo.isEnabled -> baseIcon
          else -> IconLoader.getDisabledIcon(baseIcon)
        }
        label.text = value.name
      }
    }
  }

  private suspend fun loadBrowsers() {
    // The request runs inside withLoadingState, and the model is filled only with the result that
    // call returns.
    val browsers = withLoadingState {
      val hostToClientMessagingService = project.service<HostToClientMessagingService>()
      val request = HostCommand.GetAvailableBrowsers(browserFamily)
      val response = hostToClientMessagingService.sendRequestToClient(clientId, request)
      response.browsers.map { it.fromDTO() }
    }
    updateBrowsersListModel(browsers)
  }

  /**
   * Opens the browser settings on the client and reloads the list with the browsers it returns.
   */
  private suspend fun openBrowserSettingsEditor() {
    val newBrowsersList = withLoadingState {
      val hostToClientMessagingService = project.service<HostToClientMessagingService>()
      val request = HostCommand.OpenBrowserSettings(BrowserFamily.CHROME)
      val response = hostToClientMessagingService.sendRequestToClient(clientId, request)
      response.browsers
    } ?: return
    val browsers = newBrowsersList.map { it.fromDTO() }
    updateBrowsersListModel(browsers)
  }

  internal suspend fun <T> withLoadingState(block: suspend () -> T): T =
    coroutineScope(LoadingStateTask(block, this))

  internal suspend fun showLoadingState(): List<WebBrowserInfo> = withContext(Dispatchers.EDT) {
    val loadingPlaceholder = WebBrowserInfo(
      id = ZERO_UUID,
      name = "Loading browsers...",
      icon = AllIcons.General.Web
    )
    val previousState = model.items.toList()
    // The placeholder replaces the list so the combo shows one loading entry; a copy of the old
    // items is returned so they can be restored.
    model.replaceAll(listOf(loadingPlaceholder))
    model.selectedItem = loadingPlaceholder
    // The combo is disabled so the user can't pick the placeholder while a request is pending.
    browserCombo.isEnabled = false
    previousState
  }

  internal suspend fun hideLoadingState(previousState: List<WebBrowserInfo>) {
    withContext(Dispatchers.EDT) {
      // Only the items are restored, not the selection. Selection is resolved again only by
      // updateBrowsersListModel.
      model.replaceAll(previousState)
      browserCombo.isEnabled = true
    }
  }

  internal suspend fun updateBrowsersListModel(browsers: List<WebBrowserInfo>) {
    withContext(Dispatchers.EDT) {
      model.replaceAll(browsers)
      // Example: if the stored id is among the new browsers, that browser is selected. If it is
      // not there, or is null, the first browser is selected. An empty list selects null, and the
      // stored id then becomes null.
      model.selectedItem = tryFindItemToSelect(selectedItem)
      selectedItem = model.getSelected()?.id
    }
  }

  private fun tryFindItemToSelect(id: UUID?): WebBrowserInfo? {
    // Falls back to the first item when no item matches the id; it returns null only if the model
    // is empty.
    return model.items.firstOrNull { it.id == id } ?: model.items.firstOrNull()
  }
}

/**
 * Id that marks the loading placeholder in the model and renderer.
 */
internal val ZERO_UUID = UUID(0, 0)

/**
 * Builds the UI-side browser entry from the transferred one, resolving its icon from iconId.
 */
internal fun WebBrowserDTO.fromDTO(): WebBrowserInfo = WebBrowserInfo(id, name, icon(iconId))
