// Stand-in for the host platform: code of another language injected into host elements. The one injection here is the
// shell plug-in's: shell code in the hosts that ask for it, while that plug-in is installed and enabled.
package com.intellij.lang.injection;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.sh.psi.ShFile;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class InjectedLanguageManager {
  public static InjectedLanguageManager getInstance(Project project) { return project.getService(InjectedLanguageManager.class); }

  /** The host of an injected element, null for an element that is not injected. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file instanceof ShFile ? ((ShFile)file).getInjectionHost() : null;
  }

  /** The code injected into the host, null where nothing is. */
  public String getUnescapedText(PsiElement injectedNode) { return injectedNode.getText(); }

  public PsiFile getInjectedFile(PsiLanguageInjectionHost host) {
    IdeaPluginDescriptor shell = PluginManagerCore.getPlugin(PluginId.getId("com.jetbrains.sh"));
    return shell != null && shell.isEnabled() && host.isValidHost() ? new ShFile(host) : null;
  }
}
