/*
 * Colors an editor's markup model so each mapped span shows which original source line it came
 * from. The generated-file and source-file entry points each choose a mapping list and pass it to
 * addHighlighters. addHighlighters walks the list in order, builds a six-color palette blended
 * into the editor background, and picks a color per source line. Lines with no mappings between
 * mapped lines are marked gray.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.intellij.util.Url;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.sourcemap.MappingEntry;
import org.jetbrains.debugger.sourcemap.MappingList;
import org.jetbrains.debugger.sourcemap.SourceMap;

final class SourceMapVisualizer {
  private static final TextAttributes UNMAPPED_MARKER = createTextAttributes(JBColor.LIGHT_GRAY);

  /**
   * A white-on-black rounded box, distinct from both the palette and the gray marker, for showing
   * a selected span.
   */
  public static final TextAttributes SELECTED_MARKER =
    new TextAttributes(JBColor.WHITE, JBColor.BLACK, JBColor.BLACK, EffectType.ROUNDED_BOX, 0);

  private static TextAttributes createTextAttributes(Color color) {
    return new TextAttributes(null, color, JBColor.WHITE, EffectType.BOXED, 0);
  }

  private static final Color[] BASE_COLORS =
    new Color[]{JBColor.RED, JBColor.YELLOW, JBColor.GREEN, JBColor.CYAN, JBColor.BLUE, JBColor.MAGENTA};

  private static TextAttributes getTextAttributes(TextAttributes[] palette, final int line) {
    if (line == -1) {
      return UNMAPPED_MARKER;
    }
    else {
      return palette[line % palette.length];
    }
  }

  private static TextAttributes[] createTextAttributesForEditor() {
    // Each base color is blended with the current scheme's default background at a factor of 0.4,
    // so the palette follows light or dark schemes.
    Color background = EditorColorsManager.getInstance().getGlobalScheme().getDefaultBackground();
    TextAttributes[] result = new TextAttributes[BASE_COLORS.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = createTextAttributes(UIUtil.makeTransparent(BASE_COLORS[i], background, 0.4));
    }
    return result;
  }

  public static void addMarkersToGeneratedFile(@NotNull SourceMap map, @NotNull MarkupModel markupModel) {
    addHighlighters(map.getGeneratedMappings(), markupModel);
  }

  public static void addMarkersToSourceFile(SourceMap map, MarkupModel markupModel, Url sourceUrl) {
    MappingList mappings = map.findSourceMappings(sourceUrl, null, null, false);
    assert mappings != null;
    addHighlighters(mappings, markupModel);
  }

  /**
   * The list is walked in index order, and each span runs from the previous span's end column to
   * the next mapping's column on the same line, so the list must be sorted by line and then by
   * column.
   */
  public static void addHighlighters(@NotNull MappingList mappings, @NotNull MarkupModel markupModel) {
    TextAttributes[] textStyles = createTextAttributesForEditor();
    final int layer = 6000;

    final Document document = markupModel.getDocument();
    int linesCount = document.getLineCount();
    int line = -1;
    int lastColumn = 0;
    for (int mappingIndex = 0; mappingIndex < mappings.getSize(); mappingIndex++) {
      final MappingEntry mapping = mappings.getByIndex(mappingIndex);
      // lines without any mappings are highlighted as unmapped

      if (mappings.getLine(mapping) - line > 1) {
        // if got mappings in 0 line and in 2 line, highlight also line 1
        if (mappings.getLine(mapping) - 1 < linesCount) {
          // Only the end line is checked against the line count; the start line is smaller, so it
          // is also in range.
          markupModel.addRangeHighlighter(document.getLineStartOffset(line + 1), document.getLineEndOffset(mappings.getLine(mapping) - 1), layer, UNMAPPED_MARKER, HighlighterTargetArea.EXACT_RANGE);
        }
      }
      line = mappings.getLine(mapping);
      assert line > -1;

      // Mappings past the document's last line get no span, but line has already advanced, so
      // later gap checks stay relative to it.
      if (line >= linesCount) {
        continue;
      }

      // A span starts where the previous one on this line ended, so the first mapping on a line
      // covers from column 0. For example, mappings at columns 4 and 10 on one line give spans
      // [0,10) and [10, line end).
      int startOffset = document.getLineStartOffset(line) + lastColumn;
      MappingEntry nextMapping = mappings.getNextOnTheSameLine(mappingIndex, true);
      int endOffset;
      if (nextMapping == null) {
        endOffset = document.getLineEndOffset(line);
        lastColumn = 0;
      }
      else {
        lastColumn = mappings.getColumn(nextMapping);
        endOffset = document.getLineStartOffset(line) + lastColumn;
      }
      // empty or reversed ranges are not highlighted
      if (startOffset < endOffset) {
        // The color follows the mapping's source line, so spans from the same original line share
        // a color.
        markupModel
          .addRangeHighlighter(startOffset, endOffset, layer, getTextAttributes(textStyles, mapping.getSourceLine()), HighlighterTargetArea.EXACT_RANGE);
      }
    }
  }
}
