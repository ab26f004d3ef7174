// Stand-in for the host platform: how highlighted text looks.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(val foregroundColor: Color?, val fontType: Int)
