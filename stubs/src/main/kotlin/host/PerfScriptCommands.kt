// Stand-in for the host platform: the launcher's commands for the collaboration client's performance scripts and the
// UI-test driver. A script runs through the registered playback runner. The host's frame is a real Swing component
// tree built headless (a toolbar with a hidden and an empty button panel, the selected editor's text, a status bar),
// shown to the client as a Lux window, its toolbar as a backend control.
package host

import com.intellij.cwm.plugin.driver.RemoteDriverHostService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.jetbrains.performancePlugin.PerformancePlaybackRunner
import com.jetbrains.rd.ide.model.LxRobotEventType
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.services.RobotHostService
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Point
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea

internal val perfScriptCommands: Map<String, Command>
  get() = mapOf(
    "perf-script" to { path ->
      service<PerformancePlaybackRunner>().runScript(project, Files.readString(Path.of(project.basePath).resolve(path)))
    },
    "delete" to { path -> Files.delete(Path.of(project.basePath).resolve(path)) },
    "lux-window" to { mode ->
      val toolbar = JPanel(FlowLayout()).apply {
        add(JButton("Run"))
        add(JButton("Stop").apply { isVisible = false })
        add(JPanel().apply { preferredSize = Dimension(0, 0) })
      }
      val text = FileEditorManager.getInstance(project).selectedTextEditor?.document?.text ?: "No editor is open"
      val frame = JPanel(BorderLayout()).apply {
        add(toolbar, BorderLayout.NORTH)
        add(JTextArea(text), BorderLayout.CENTER)
        add(JLabel(project.name), BorderLayout.SOUTH)
        size = Dimension(800, 600)
        addNotify()
        validate()
      }
      val id = LuxHostService.getInstance().addWindow(frame, mode == "direct")
      val dataId = ConverterStorage.getInstance(ClientSessionsUtil.getCurrentSession(ApplicationManager.getApplication())).register(toolbar)
      println("Lux window $id${if (mode == "direct") " (direct transfer)" else ""}, its toolbar is backend control $dataId")
    },
    "driver-xml" to { id -> println(service<RemoteDriverHostService>().getSubtreeHierarchyLux(id.toInt())) },
    "driver-xml-be" to { dataId -> println(service<RemoteDriverHostService>().getSubtreeHierarchyBeControl(dataId.toInt())) },
    "driver-text" to { id -> service<RemoteDriverHostService>().extractTextLux(id.toInt()).forEach { println("${it.text} at ${it.point.x},${it.point.y}") } },
    "robot" to { argument ->
      val words = argument.split(' ')
      val point = words.getOrNull(2)?.takeIf { it != "-" }?.split(',')?.let { Point(it[0].toInt(), it[1].toInt()) }
      service<RobotHostService>().sendEvent(LxRobotEventType.valueOf(words[0]), words.getOrElse(1) { "0" }.toInt(), point,
                                            words.getOrElse(3) { "0" }.toInt(), words.getOrElse(4) { "0" }.toInt())
    },
  )
