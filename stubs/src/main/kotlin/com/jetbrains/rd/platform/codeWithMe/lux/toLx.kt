// Stand-in for the remote-development platform: an AWT point as the Lux model's point.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxPoint
import java.awt.Point

fun Point.toLx(): LxPoint = LxPoint(x, y)
