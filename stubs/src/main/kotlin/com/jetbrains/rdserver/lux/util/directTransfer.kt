// Stand-in for the remote-development backend: whether a component is in a Lux window sent by direct transfer.
package com.jetbrains.rdserver.lux.util

import com.jetbrains.rdserver.lux.services.LuxHostService
import java.awt.Component
import javax.swing.SwingUtilities

fun Component.isUnderDirectTransfer(): Boolean =
  LuxHostService.getInstance().adapters().any { it.directTransfer && it.window != null && SwingUtilities.isDescendingFrom(this, it.window) }
