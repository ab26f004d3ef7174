// Stand-in for the host platform: how highlighted text looks.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(val foregroundColor: Color?, val fontType: Int, val backgroundColor: Color? = null, val effectType: EffectType? = null) {
  /**
   * Maps the effect to the foreground color, not the effect color the platform uses.
   */
  val flyweight: Flyweight get() = Flyweight(listOfNotNull(effectType).associateWith { foregroundColor })

  class Flyweight(val allEffects: Map<EffectType, Color?>)

  var effectColor: Color? = null

  constructor(foregroundColor: Color?, backgroundColor: Color?, effectColor: Color?, effectType: EffectType?, fontType: Int) :
    this(foregroundColor, fontType, backgroundColor, effectType) {
    this.effectColor = effectColor
  }
}

enum class EffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, ROUNDED_BOX, STRIKEOUT, BOLD_LINE_UNDERSCORE, BOLD_DOTTED_LINE }
