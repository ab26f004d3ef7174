/*
 * Static helpers for the JavaScript debugger that turn files into short display strings, classify
 * file types, and inspect source lines. The path and title helpers build user-facing labels. The
 * type checks combine the HTML types, the JavaScript dialect set, Dart and the file types claimed
 * by registered template handlers. containsDebuggableElement walks the PSI elements of one
 * document line to decide whether anything on it can be debugged. isWebKitRuntime picks out
 * Chrome-family browsers whose executable path names a node-webkit or nw runtime. The methods
 * share no state.
 */
package com.intellij.javascript.debugger;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Url;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xml.util.HtmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.BuiltInServerManager;
import org.jetbrains.ide.BuiltInServerManagerImpl;

public final class JsFileUtil {
  /**
   * Character cap applied by trimTitle.
   */
  public static final int MAX_TITLE_LENGTH = 150;

  private JsFileUtil() {
  }

  /**
   * Files outside the local file system are shown by their full URL. Local files are shown
   * relative to the project base directory, or else shortened against the user home.
   */
  public static @NotNull String getShortenedFilePath(@NotNull VirtualFile file, @NotNull Project project) {
    if (!file.isInLocalFileSystem()) {
      //noinspection ConstantConditions
      return file.getUrl();
    }

    // Yields null when the file is not under the base directory. For example, base /work/app and
    // file /work/app/src/a.js give src/a.js, joined with the platform separator.
    String localPath = VfsUtilCore.getRelativePath(file, project.getBaseDir(), File.separatorChar);
    if (localPath == null) {
      localPath = FileUtil.getLocationRelativeToUserHome(file.getPath());
    }
    //noinspection ConstantConditions
    return localPath;
  }

  public static @NotNull String trimTitle(final @NotNull String url) {
    // Long URLs keep their start and end and lose the middle, capped at MAX_TITLE_LENGTH
    // characters.
    //noinspection ConstantConditions
    return StringUtil.trimMiddle(url, MAX_TITLE_LENGTH);
  }

  /**
   * The contract lets callers pass a file lookup result straight in: a null file gives a null
   * descriptor.
   */
  @Contract("_, null -> null")
  public static OpenFileDescriptor createNavigatable(@NotNull Project project, @Nullable VirtualFile file) {
    return file == null ? null : new OpenFileDescriptor(project, file);
  }

  public static boolean isOnBuiltInWebServer(@NotNull Url url) {
    return BuiltInServerManager.getInstance().isOnBuiltInWebServer(url);
  }

  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    return BuiltInServerManagerImpl.isOnBuiltInWebServerByAuthority(authority);
  }

  public static boolean isScript(@NotNull FileType fileType) {
    // Dart matches only when both the type name and the default extension agree.
    return DialectDetector.JAVASCRIPT_FILE_TYPES.contains(fileType) ||
           (fileType.getName().equals("Dart") && fileType.getDefaultExtension().equals("dart"));
  }

  /**
   * HTML types come first, then the JavaScript types, with duplicates kept. RemoteUrlMappingHelper
   * uses the array as its file chooser extension filter.
   */
  public static FileType @NotNull [] getHtmlAndJavaScriptTypes() {
    List<FileType> fileTypes = new ArrayList<>();
    fileTypes.addAll(List.of(HtmlUtil.getHtmlFileTypes()));
    fileTypes.addAll(DialectDetector.JAVASCRIPT_FILE_TYPES);
    return fileTypes.toArray(FileType.EMPTY_ARRAY);
  }

  public static boolean isHtmlOrTemplateFile(@NotNull VirtualFile file) {
    return HtmlUtil.isHtmlFile(file) || isTemplateFileType(file.getFileType());
  }

  /**
   * True as soon as any registered template language handler claims the type, and false when no
   * handlers are registered.
   */
  public static boolean isTemplateFileType(FileType fileType) {
    for (JavaScriptTemplateLanguageHandler handler : JavaScriptTemplateLanguageHandler.EP_NAME.getExtensionList()) {
      if (handler.isTemplateFileType(fileType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param considerOnlyJsElements whether only elements at the line that have a JSElement ancestor (in PSI tree)
   * count as debuggable.
   */
  public static boolean containsDebuggableElement(int line, @NotNull Project project, @NotNull Document document,
                                                  final boolean considerOnlyJsElements) {
    // A Ref holds the result because the lambda cannot assign a local variable.
    final Ref<Boolean> result = Ref.create(false);
    XDebuggerUtil.getInstance().iterateLine(project, document, line, element -> {
      // Whitespace and anything inside a comment are skipped; returning true keeps the line
      // iteration going.
      if (element instanceof PsiWhiteSpace || PsiTreeUtil.getParentOfType(element, PsiComment.class, false) != null) {
        return true;
      }
      // In JS-only mode, elements without a JSElement ancestor, such as surrounding markup, are
      // skipped instead of ending the scan.
      if (considerOnlyJsElements) {
        JSElement jsElement = PsiTreeUtil.getParentOfType(element, JSElement.class, false);
        if (jsElement != null) {
          result.set(true);
          return false;
        }
        return true;
      }
      result.set(true);
      // Returning false stops the iteration at the first element that counts.
      return false;
    });

    return result.get();
  }

  public static boolean isWebKitRuntime(@NotNull WebBrowser browser) {
    // Only Chrome-family browsers can qualify.
    if (browser.getFamily() != BrowserFamily.CHROME) {
      return false;
    }
    String path = browser.getPath();
    // Bare names or a last segment after a forward slash match. For example, /opt/nwjs and
    // /opt/app/nw give true, while C:\app\nw.exe gives false because its separator is a backslash.
    return path != null &&
           (path.equals("node-webkit") || path.endsWith("/node-webkit")  ||
            path.equals("nw") || path.endsWith("/nw")  ||
            path.equals("nwjs") || path.endsWith("/nwjs")  ||
            path.endsWith("/nw.exe"));
  }
}
