// Stand-in for the host platform: a console with an input editor in a language above which its history is shown.
package com.intellij.execution.console;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface LanguageConsoleView extends ConsoleView, Disposable {
  void printHyperlink(String hyperlinkText, HyperlinkInfo info);
  void scrollTo(int offset);
  void setOutputPaused(boolean value);
  boolean isOutputPaused();
  boolean hasDeferredOutput();
  void performWhenNoDeferredOutput(Runnable runnable);
  void setHelpId(String helpId);
  boolean canPause();
  void allowHeavyFilters();
  Project getProject();
  String getTitle();
  void setTitle(String title);
  VirtualFile getVirtualFile();
  PsiFile getFile();
  EditorEx getCurrentEditor();
  EditorEx getConsoleEditor();
  Document getEditorDocument();
  EditorEx getHistoryViewer();
  Language getLanguage();
  void setLanguage(Language language);
  String getPrompt();
  void setPrompt(String prompt);
  ConsoleViewContentType getPromptAttributes();
  void setPromptAttributes(ConsoleViewContentType attributes);
  void setInputText(String inputText);
  boolean isEditable();
  void setEditable(boolean editable);
  boolean isConsoleEditorEnabled();
  void setConsoleEditorEnabled(boolean enabled);
}
