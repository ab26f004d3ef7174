// Stand-in for the host platform: how highlighted text looks.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(val foregroundColor: Color?, val fontType: Int) {
  var backgroundColor: Color? = null
  var effectColor: Color? = null
  var effectType: EffectType? = null

  constructor(foregroundColor: Color?, backgroundColor: Color?, effectColor: Color?, effectType: EffectType?, fontType: Int) : this(foregroundColor, fontType) {
    this.backgroundColor = backgroundColor
    this.effectColor = effectColor
    this.effectType = effectType
  }
}
