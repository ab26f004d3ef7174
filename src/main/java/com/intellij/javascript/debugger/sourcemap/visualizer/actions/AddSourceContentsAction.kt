/*
 * Writes a copy of a source map with each source's text embedded, as a cancellable background task
 * given the map the base action already decoded. The raw JSON is read with Gson, its
 * sourcesContent array is filled from the files the decoded map resolves, and the result is
 * written beside the original. A notification reports either that content already exists or the
 * new file's name.
 */
@file:JvmName("AddSourceContentsActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.google.gson.GsonBuilder
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.getFileTitle
import com.intellij.javascript.debugger.sourcemap.visualizer.getSourceFile
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.NonNls
import org.jetbrains.debugger.sourcemap.SourceMap
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.name

internal class AddSourceContentsAction : BaseSourceMapAction() {
  override fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project) {
    ProgressManager.getInstance()
      .run(object : Task.Backgroundable(project, JSDebuggerBundle.message("js.scripts.visualize.action.add.content", file.getFileTitle()), true) {
        override fun run(indicator: ProgressIndicator) {
          val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
          val inputStreamReader = InputStreamReader(file.getInputStream(), Charsets.UTF_8)
          // Parsed as an untyped map rather than through SourceMap, so every existing key is
          // written back unchanged.
          val data = gson.fromJson<MutableMap<String?, Any?>>(inputStreamReader, MutableMap::class.java as Type)
          inputStreamReader.close()

          // A map that already carries sourcesContent is left as is and no file is written.
          if (data.containsKey(SOURCES_CONTENT)) {
            NOTIFICATION_GROUP.createNotification(JSDebuggerBundle.message("js.scripts.visualize.action.add.content.notification"), MessageType.INFO).notify(project)
            return
          }

          val sources = data.get("sources")!! as MutableList<*>
          val content = arrayOfNulls<String>(sources.size)
          // Raw entry i is paired with decoded source i, so both lists must match in order and
          // length; a source that resolves to no file makes the non-null assertion throw.
          for (i in content.indices) {
            val sourceFile: VirtualFile? = sourceMap.sources[i].getSourceFile()
            content[i] = VfsUtilCore.loadText(sourceFile!!)
          }
          data.put(SOURCES_CONTENT, content.toList())
          val path = file.getPath()
          val index = path.lastIndexOf(".map")
          // lastIndexOf matches .map anywhere in the path: /out/app.js.map becomes
          // /out/app.js.source.map, while a path without .map just gets .source.map appended.
          val generatedFileName = (if (index > -1) path.substring(0, index) else path) + ".source.map"
          val outFile: Path = Paths.get(generatedFileName)
          OutputStreamWriter(Files.newOutputStream(outFile), Charsets.UTF_8).use { outputStreamWriter ->
            gson.toJson(data, outputStreamWriter)
          }
          // Refreshes the virtual file system so the new file shows up in the IDE.
          LocalFileSystem.getInstance().refreshAndFindFileByNioFile(outFile)

          NOTIFICATION_GROUP.createNotification(JSDebuggerBundle.message("js.scripts.visualize.action.add.content.notification.created", outFile.name), MessageType.INFO).notify(project)
        }
      })
  }
}

internal val NOTIFICATION_GROUP by lazy { NotificationGroupManager.getInstance().getNotificationGroup("Source Map") }

@NonNls
internal const val SOURCES_CONTENT = "sourcesContent"
