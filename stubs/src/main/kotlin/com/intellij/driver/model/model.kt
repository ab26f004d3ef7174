// Stand-in for the UI-test driver's model: the side a component is on and a text shown at a point.
package com.intellij.driver.model

import java.awt.Point

enum class RdTarget { DEFAULT, FRONTEND, BACKEND }

data class TextData(val text: String, val point: Point)
