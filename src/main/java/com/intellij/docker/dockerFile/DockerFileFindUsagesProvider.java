/*
 * Supplies Find Usages support and element descriptions for Dockerfile declarations, and only
 * elements implementing DockerPsiDeclaration qualify. A declaration's kind picks a localized type
 * label, and its declared name gives the display text. Node text and the long usage-view
 * description reuse these two, so the long name reads as the type label, a space, then the name.
 */
package com.intellij.docker.dockerFile;

import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvUnstructuredDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiDeclaration;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewLongNameLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerFileFindUsagesProvider implements FindUsagesProvider, ElementDescriptionProvider {
  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    // Any DockerPsiDeclaration passes, and the name and description methods rely on this check
    // before casting.
    return psiElement instanceof DockerPsiDeclaration;
  }

  @Override
  public @Nullable String getHelpId(@NotNull PsiElement psiElement) {
    // No help topic is given for any element.
    return null;
  }

  @Override
  public @NotNull String getType(@NotNull PsiElement element) {
    if (element instanceof DockerFileArgDeclaration) {
      return DockerBundle.message("DockerFileFindUsagesProvider.usageType.argVar");
    }
    else if (element instanceof DockerFileEnvRegularDeclaration || element instanceof DockerFileEnvUnstructuredDeclaration) {
      return DockerBundle.message("DockerFileFindUsagesProvider.usageType.envVar");
    }
    else if (element instanceof DockerFileFromStageDeclaration) {
      return DockerBundle.message("DockerFileFindUsagesProvider.usageType.stage");
    }
    else {
      // Used for non-declarations and for declaration subtypes not matched above.
      return DockerBundle.message("DockerFileFindUsagesProvider.usageType.unknown");
    }
  }

  @Override
  public @NotNull String getDescriptiveName(@NotNull PsiElement element) {
    // The cast is guarded by the same check, and other elements fall back to their whole source
    // text.
    return canFindUsagesFor(element) ? getDeclaredNameText((DockerPsiDeclaration)element) : element.getText();
  }

  @Override
  public @NotNull String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    // useFullName is ignored, so short and full node text are identical.
    return getDescriptiveName(element);
  }

  private static @NotNull @NlsSafe String getDeclaredNameText(@NotNull DockerPsiDeclaration declaration) {
    // Returns only the name element's text, not the whole instruction.
    return declaration.getDeclaredName().getText();
  }

  @Override
  public @Nullable String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location) {
    // For example, an ARG named VERSION gives the argVar label followed by " VERSION"; other
    // locations or elements return null and add no description here.
    if (location instanceof UsageViewLongNameLocation && canFindUsagesFor(element)) {
      return getType(element) + " " + getDescriptiveName(element);
    }
    return null;
  }
}
