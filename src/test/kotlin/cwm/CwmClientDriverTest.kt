/*
 * Checks the backend's remote driver and robot services against a small Swing window registered
 * with LuxHostService. window builds a panel holding a toolbar and a label, then registers both
 * the frame and the toolbar, the toolbar as a backend control. It returns both ids, and the tests
 * use them to read the window's tree as XML and its texts. Class names are compared in the order
 * their tags appear in the XML. The robot test sends one event and waits for it to reach the
 * session's robot model.
 */
package cwm

import com.intellij.cwm.plugin.driver.RemoteDriverHostService
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRobotEvent
import com.jetbrains.rd.ide.model.LxRobotEventType
import com.jetbrains.rd.ide.model.luxRobotModel
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.services.RobotHostService
import host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Point
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

class CwmClientDriverTest {
  private val session = ClientSessionsUtil.getCurrentSession(application)

  /** A frame with a toolbar (a shown, a hidden and an empty item) and a status label; the toolbar is a backend control. */
  private fun window(directTransfer: Boolean): Pair<Int, Int> {
    // Set before any component is made, so Swing works without a display.
    System.setProperty("java.awt.headless", "true")
    val toolbar = JPanel().apply {
      add(JButton("Run"))
      add(JButton("Stop").apply { isVisible = false })
      add(JPanel().apply { preferredSize = Dimension(0, 0) })
    }
    val frame = JPanel(BorderLayout()).apply {
      add(toolbar, BorderLayout.NORTH)
      add(JLabel("ready"), BorderLayout.SOUTH)
      size = Dimension(400, 300)
      // addNotify and validate lay the components out at 400 by 300 without a shown frame, so
      // sizes and visibility are settled before the tree is read.
      addNotify()
      validate()
    }
    // Returns the window id from addWindow and the toolbar's id from the session's converter
    // storage.
    return LuxHostService.getInstance().addWindow(frame, directTransfer) to ConverterStorage.getInstance(session).register(toolbar)
  }

  /**
   * Takes the value of every class attribute in document order, so nested tags come out parent
   * first.
   */
  private fun classes(xml: String) = Regex("class=\"(\\w+)\"").findAll(xml).map { it.groupValues[1] }.toList()

  @Test
  fun `the driver gives a window's tree as XML and its texts`() {
    val (id, toolbarId) = window(directTransfer = true)
    val driver = service<RemoteDriverHostService>()
    val xml = driver.getSubtreeHierarchyLux(id)
    // The order is frame, toolbar, Run, the empty item, then the label. The hidden Stop button is
    // absent.
    assertEquals(listOf("JPanel", "JPanel", "JButton", "JPanel", "JLabel"), classes(xml))
    assertTrue("beControlDataId=\"$toolbarId\"" in xml && "visible_text=\"Run\"" in xml && "rdTarget=\"BACKEND\"" in xml)
    // Under direct transfer the extension leaves out the hidden and the empty item even where hidden ones are asked for.
    val backendXml = driver.getSubtreeHierarchyBeControl(toolbarId)
    assertEquals(listOf("JPanel", "JButton"), classes(backendXml))
    // In the backend control dump the ids are written as backend_refId, never as plain refId.
    assertTrue("backend_refId=" in backendXml && " refId=" !in backendXml)
    assertEquals(listOf("Run", "ready"), driver.extractTextLux(id).map { it.text })
  }

  @Test
  fun `outside direct transfer a backend control keeps its hidden children, and an unknown id gives nothing`() {
    val (id, toolbarId) = window(directTransfer = false)
    val driver = service<RemoteDriverHostService>()
    assertEquals(listOf("JPanel", "JButton", "JButton", "JPanel"), classes(driver.getSubtreeHierarchyBeControl(toolbarId)))
    // An id 100 past the registered one names no window, so both calls give empty results.
    assertEquals("", driver.getSubtreeHierarchyLux(id + 100))
    assertEquals(emptyList<Any>(), driver.extractTextLux(id + 100))
  }

  @Test
  fun `the robot service forwards an event to the model on the UI thread`() {
    service<RobotHostService>().sendEvent(LxRobotEventType.MousePress, 1, Point(3, 4), 0, 0)
    val expected = LxRobotEvent(LxRobotEventType.MousePress, 1, LxPoint(3, 4), 0, 0)
    val received = session.protocol.luxRobotModel.received
    val deadline = System.currentTimeMillis() + 5000
    // Polls the model's received list under its lock every 10 ms for up to 5 seconds. The loop
    // itself never fails; the assertion after it checks the result.
    while (synchronized(received) { expected !in received } && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertTrue("Robot event on EDT: $expected" in Host.events)
  }
}
