// Stand-in for the host platform: the built-in web server's file-URL mapper (registered in host-plugins.xml): for a page
// the built-in server serves, a project file is loaded from http://<that authority>/<project folder name>/<path>.
package org.jetbrains.builtInWebServer

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.jetbrains.javascript.debugger.FileUrlMapper
import org.jetbrains.ide.BuiltInServerManagerImpl

class BuiltInWebServerFileUrlMapper : FileUrlMapper() {
  override fun getUrls(file: VirtualFile, project: Project, currentAuthority: String?): List<Url> {
    if (currentAuthority == null || !BuiltInServerManagerImpl.isOnBuiltInWebServerByAuthority(currentAuthority)) return emptyList()
    val path = WebServerPathToFileManager.getInstance(project).getPath(file) ?: return emptyList()
    return listOf(Urls.newUrl("http", currentAuthority, "/${java.nio.file.Path.of(project.basePath!!).fileName}/$path"))
  }

  override fun getFile(url: Url, project: Project, requestor: Url?): VirtualFile? =
    if (url.authority != null && BuiltInServerManagerImpl.isOnBuiltInWebServerByAuthority(url.authority)) WebServerPathToFileManager.getInstance(project).findVirtualFile(url.path)
    else null
}
