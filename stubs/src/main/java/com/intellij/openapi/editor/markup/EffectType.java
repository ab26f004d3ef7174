// Stand-in for the host platform: the effect drawn around highlighted text.
package com.intellij.openapi.editor.markup;

public enum EffectType { BOXED, ROUNDED_BOX, LINE_UNDERSCORE }
