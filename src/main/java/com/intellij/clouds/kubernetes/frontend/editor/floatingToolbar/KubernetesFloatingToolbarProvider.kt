/*
 * Supplies a floating toolbar of Kubernetes actions for main editors and, in register, sets up the
 * per-editor state that decides when the toolbar shows. Requests for an applicability check pass
 * through a replaying shared flow fed by document edits, file events and one initial emit. A
 * coroutine answers each request by asking the backend remote API and stores the result in a state
 * flow. A second coroutine on the EDT combines that state with the visibility setting, and mouse
 * motion can also show the toolbar. Jobs are bound to a child scope and listeners to
 * parentDisposable, so disposal cancels the jobs and removes the listeners.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.rpc.rpcId
import com.intellij.ide.vfs.rpcId
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettings
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.editor.impl.editorId
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider
import com.intellij.openapi.editor.toolbar.floating.isInsideMainEditor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.project.projectIdOrNull
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.PopupHandler
import com.intellij.util.ArrayUtil
import javax.swing.JComponent
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
internal class KubernetesFloatingToolbarProvider : FloatingToolbarProvider {

  override val autoHideable: Boolean
    get() = false

  /**
   * Built once, on first access. The order gives two groups split by a separator: context and
   * namespace selection first, then the operations that apply, delete, reload or compare the
   * editor content against the cluster.
   */
  override val actionGroup: ActionGroup by lazy {
    DefaultActionGroup(
      ActionManager.getInstance().getAction("Kubernetes.Floating.Toolbar.AddContexts"), // add contexts
      ActionManager.getInstance().getAction("Kubernetes.ContextSwitcherAction"), // switch context

      ActionManager.getInstance().getAction("Kubernetes.NamespaceSwitcherAction"), // switch namespace
      Separator.getInstance(),

      ActionManager.getInstance().getAction("Kubernetes.Floating.Toolbar.Apply"), // apply editor's content to cluster's resources
      ActionManager.getInstance().getAction("Kubernetes.Floating.Toolbar.Delete"), // delete cluster's resources specified in editor's content
      ActionManager.getInstance().getAction("Kubernetes.Floating.Toolbar.ReloadContent"), // reload editor's content from cluster's resources
      ActionManager.getInstance().getAction("Kubernetes.Floating.Toolbar.CompareWithCluster"), // compare editor's content with cluster's resources
    )
  }

  /**
   * Both checks must pass. When the data context has no editor, the call gives null, which is not
   * MAIN_EDITOR, so the result is false.
   */
  override fun isApplicable(dataContext: DataContext): Boolean {
    if (!isInsideMainEditor(dataContext)) return false
    return dataContext.getData(CommonDataKeys.EDITOR)?.editorKind == EditorKind.MAIN_EDITOR
  }

  override fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {
    // Each lookup that yields null ends registration early, which leaves the toolbar with no
    // listeners, jobs or popup menu for this editor.
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    val projectId = project.projectIdOrNull() ?: return
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    val editorId: EditorId = editor.editorId()
    val documentId: DocumentId = editor.document.rpcId()
    val virtualFile: VirtualFile = FileDocumentManager.getInstance().getFile(editor.document) ?: return
    val virtualFileId = virtualFile.rpcId()
    val settings: KubernetesFloatingToolbarSettings = KubernetesFloatingToolbarSettingsFrontend.getInstance()
    // The scope is a child of the project service scope, so it ends when that scope ends as well
    // as on disposal below.
    val backgroundJobScope = KubernetesFloatingToolbarProjectService.getInstance(project).coroutineScope.childScope("k8s floating toolbar register")
    parentDisposable.whenDisposed {
      // cancels in-progress suspendable jobs while backend is working,
      // for example applicability checking while checking is in process on backend
      backgroundJobScope.cancel("parentDisposable is disposed")
    }

    // The toolbar visibility is resolved only on the events below: by documentChangeListener, fileNameChangeListener, initialization block,
    // by using requestForApplicabilityCheck.
    val applicabilityCheckDebounceTime = 1.seconds
    // replay = 1 keeps the initial request below even if the collector has not subscribed yet.
    // DROP_OLDEST lets tryEmit succeed without suspending by keeping only the newest pending
    // request. Example: ten edits during the one-second delay leave one queued request, so they
    // cause a single further backend call.
    val requestForApplicabilityCheck = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // Starts false, so the toolbar stays hidden until the first backend answer arrives.
    val isApplicable = MutableStateFlow(false)
    backgroundJobScope.launch(CoroutineName("applicability checking via backend")) {
      requestForApplicabilityCheck.collect {
        // think about remote channel - backend will stream application state
        val isToolbarApplicable = KubernetesFloatingToolbarRemoteApi.getInstance().isToolbarApplicable(projectId, editorId, documentId, virtualFileId)
        isApplicable.value = isToolbarApplicable
        // The wait after each answer, before the next request is taken, is what debounces, so
        // checks run at most about once per second for each editor.
        delay(applicabilityCheckDebounceTime)
      }
    }
    // first emit needs to calculate visibility on frontend - otherwise visibility updates only by reactive events.
    val unknownEvent = Unit
    requestForApplicabilityCheck.tryEmit(unknownEvent)

    // Runs on the EDT because it drives the toolbar component, and it reacts to changes in both
    // isApplicable and the settings.
    backgroundJobScope.launch(
      Dispatchers.EDT + CoroutineName("update visibility of toolbar depending on state"),
      block = ToolbarVisibilityUpdater(isApplicable, settings, component)
    )

    // The mouse listener reads only the stored applicability, while the document and file
    // listeners feed the request flow. All three are removed when parentDisposable is disposed.
    editor.addEditorMouseMotionListener(ShowOnMouseMoveListener(isApplicable, settings, component), parentDisposable)
    editor.document.addDocumentListener(DocumentChangeListener(requestForApplicabilityCheck), parentDisposable)
    VirtualFileManager.getInstance().addAsyncFileListener(FileNameChangeListener(virtualFile, { requestForApplicabilityCheck.tryEmit(Unit) }), parentDisposable)

    // register PopupHandler if floating toolbar's component is the Swing Component
    (component as? JComponent)?.let { javaComponent ->
      val popupActions = DefaultActionGroup(
        ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.ALWAYS),
        ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT),
        ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.NEVER),
      )
      val popupHandler = PopupHandler.installPopupMenu(
        javaComponent,
        popupActions,
        "KubernetesEditorFloatingToolbar",
        MyPopupMenuListener()
      )
      // installPopupMenu covers the component itself. The installer then walks its component tree
      // and adds the same handler to components that have no PopupHandler yet.
      PopupHandlerInstaller(popupHandler, ArrayUtil.EMPTY_CLASS_ARRAY).register(javaComponent)
    }
  }

}

/**
 * Turns the chosen visibility into the string id logged to usage statistics, tagged as changed
 * from the context menu. The when is exhaustive, so a new enum constant needs a new id here.
 */
internal fun reportVisibilityChangedViaFloatingToolbarContextMenu(
  visibility: KubernetesFloatingToolbarVisibility,
  project: Project?,
) {
  val newVisibilityId = when (visibility) {
    KubernetesFloatingToolbarVisibility.ALWAYS -> "always"
    KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> "on-mouse-move"
    KubernetesFloatingToolbarVisibility.NEVER -> "never"
  }
  KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT.log(
    project, newVisibilityId, "via-context-menu"
  )
}
