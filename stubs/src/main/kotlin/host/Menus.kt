// Stand-in for the host platform: shows a popup or context menu of actions by printing its items (a toggle with its
// check mark, a separator as a line); the item the user picks (host.Host.answer, by its text) is performed, or, for a
// popup group, shown in turn as a submenu.
package host

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction

object Menus {
  /** Returns the action picked, or null when the menu was closed without a choice. */
  fun show(title: String, group: ActionGroup, dataContext: DataContext, showDisabled: Boolean = false, maxRows: Int = -1): AnAction? {
    // A child group that is not a popup stays one item here, while the host's popups list its
    // items inline.
    val items = group.getChildren(AnActionEvent(dataContext, group.templatePresentation.clone(), "popup")).mapNotNull { action ->
      if (action is Separator) return@mapNotNull action to null
      val event = AnActionEvent(dataContext, action.templatePresentation.clone(), "popup")
      action.update(event)
      val presentation = event.presentation
      if (!presentation.isVisible || (!presentation.isEnabled && !showDisabled)) null else action to event
    }
    Host.log("$title (${items.count { it.second != null }} items${if (maxRows > 0) ", $maxRows rows" else ""}):")
    for ((action, event) in items) {
      if (event == null) Host.log("  ----")
      else Host.log("  " + (if (action is ToggleAction) (if (action.isSelected(event)) "(*) " else "( ) ") else "") + event.presentation.text)
    }
    val answer = Host.nextAnswer() ?: return null
    val (action, event) = items.firstOrNull { it.second?.presentation?.text == answer } ?: error("no item '$answer' in the popup")
    Host.log("  picked: $answer")
    if (action is ActionGroup && action.isPopup) return show(answer, action, dataContext, showDisabled, maxRows)
    action.actionPerformed(event!!)
    return action
  }
}
