/*
 * Lets the user pair a local file with a remote URL during a JavaScript debug session, starting
 * from either side. showSetRemoteUrlDialog asks for a URL for a given local file.
 * showSetLocalPathDialog asks for a local file or folder for a given URL. Both end in
 * addUrlMapping, which rewrites the run configuration's mapping list and passes it to the debug
 * process. Mappings change only when the session's run profile is a JavaScriptDebugConfiguration.
 */
package com.intellij.javascript.debugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.ide.IdeCoreBundle;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.connection.VmConnection;

public final class RemoteUrlMappingHelper {
  public static void showSetRemoteUrlDialog(@NotNull JavaScriptDebugProcess<? extends VmConnection<?>> debugProcess,
                                            @NotNull VirtualFile file) {
    // The dialog is prefilled with the current location decoded and stripped of parameters. A null
    // location leaves the field empty.
    Url hostUrl = debugProcess.getCurrentLocationUrl();
    String url = Messages.showInputDialog(debugProcess.getSession().getProject(),
                                          JSDebuggerBundle
                                            .message("label.text.input.remote.url.for.0", file.getName()),
                                          JSDebuggerBundle.message("dialog.title.remote.url"), null,
                                          hostUrl == null ? null : hostUrl.trimParameters().toDecodedForm(), null);
    // Cancelling the dialog returns null and leaves the mappings unchanged.
    if (url != null) {
      addUrlMapping(debugProcess, file, url);
    }
  }

  private static void addUrlMapping(JavaScriptDebugProcess<? extends VmConnection<?>> debugProcess, VirtualFile file, String url) {
    RunProfile configuration = debugProcess.getSession().getRunProfile();
    if (configuration instanceof JavaScriptDebugConfiguration) {
      List<RemoteUrlMappingBean> mappings = ((JavaScriptDebugConfiguration)configuration).getMappings();
      String path = file.getPath();
      for (Iterator<RemoteUrlMappingBean> iterator = mappings.iterator(); iterator.hasNext(); ) {
        RemoteUrlMappingBean bean = iterator.next();
        if (path.equals(bean.localFilePath)) {
          iterator.remove();
        }
      }
      mappings.add(new RemoteUrlMappingBean(path, url));
      // The edited list is handed to the debug process.
      debugProcess.updateRemoteUrlMappings(mappings);
    }
  }

  public static void showSetLocalPathDialog(@NotNull final JavaScriptDebugProcess<? extends VmConnection<?>> debugProcess,
                                            @NotNull final Url url,
                                            boolean allowFiles) {
    final Project project = debugProcess.getSession().getProject();
    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
    // Files are selectable only when allowFiles is set, and folders always are. The chooser shows
    // HTML and JavaScript types, hides files the project index marks as excluded, and is rooted at
    // the project content roots.
    FileChooserDescriptor fileChooserDescriptor =
      new FileChooserDescriptor(allowFiles, true, false, false, false, false)
        .withExtensionFilter(
          IdeCoreBundle.message("file.chooser.files.label", "JS|HTML"),
          JsFileUtil.getHtmlAndJavaScriptTypes()
        )
        .withFileFilter(file -> !fileIndex.isExcluded(file))
        .withTitle(JSDebuggerBundle.message("js.remote.mapper.choose.path.title"))
        .withDescription(JSDebuggerBundle.message("js.remote.mapper.choose.path.description", url))
        .withRoots(ProjectRootManager.getInstance(project).getContentRoots());
    // The initial selection is whatever file the debug process already resolves for the URL. On a
    // choice, the mapping stores the URL decoded and stripped of parameters.
    FileChooser.chooseFile(fileChooserDescriptor, project, null, debugProcess.findFile(url), file -> {
      addUrlMapping(debugProcess, file, url.trimParameters().toDecodedForm());
    });
  }
}
