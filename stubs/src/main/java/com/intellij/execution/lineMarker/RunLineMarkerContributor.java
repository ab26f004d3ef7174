// Stand-in for the host platform: puts run icons in the editor's gutter; registered in plugin.xml per language.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
  /** The icon on an element, with the actions of its menu and its tooltip. */
  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, AnAction[] actions, Function<? super PsiElement, String> tooltipProvider) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }
  }

  public abstract Info getInfo(PsiElement element);
}
