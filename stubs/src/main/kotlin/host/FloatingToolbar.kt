// Stand-in for the host platform: the floating toolbar over an editor. It holds a button a toolbar action, prints when
// it shows or hides, and in auto-hide mode hides itself a while after it was shown.
package host

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.JLabel
import javax.swing.JPanel

class FloatingToolbar(val actionGroup: ActionGroup, dataContext: DataContext, private var autoHideable: Boolean) :
  JPanel(), FloatingToolbarComponent {
  @Volatile
  var isShown: Boolean = false
    private set
  private var autoHide: ScheduledFuture<*>? = null

  /**
   * Each child action becomes a plain JLabel showing its template text, and separators are
   * dropped, so these entries cannot be clicked or updated. The platform's floating toolbar shows
   * real action buttons.
   */
  init {
    for (action in actionGroup.getChildren(AnActionEvent(dataContext, actionGroup.templatePresentation.clone(), "toolbar"))) {
      if (action !is Separator) add(JLabel(action.templatePresentation.text))
    }
  }

  @Synchronized
  override fun scheduleShow() {
    setShown(true)
    if (autoHideable) startAutoHide()
  }

  @Synchronized
  override fun scheduleHide() = setShown(false)

  @Synchronized
  override fun setAutoHideable(autoHideable: Boolean) {
    this.autoHideable = autoHideable
    if (autoHideable && isShown) startAutoHide()
    if (!autoHideable) autoHide?.cancel(false)
  }

  private fun startAutoHide() {
    autoHide?.cancel(false)
    autoHide = timer.schedule({ synchronized(this) { setShown(false) } }, AUTO_HIDE_MILLIS, TimeUnit.MILLISECONDS)
  }

  private fun setShown(shown: Boolean) {
    if (!shown) autoHide?.cancel(false)
    if (isShown == shown) return
    isShown = shown
    Host.log("Floating toolbar " + if (shown) "shown" else "hidden")
  }

  companion object {
    const val AUTO_HIDE_MILLIS: Long = 1500
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "toolbar auto-hide").apply { isDaemon = true } }
  }
}
