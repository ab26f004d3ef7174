// Stand-in for the host platform: collects the problems an inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public final class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public InspectionManager getManager() { return myManager; }

  public PsiFile getFile() { return myFile; }

  public void registerProblem(ProblemDescriptor descriptor) { myResults.add(descriptor); }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, element, description, highlightType, myOnTheFly, fixes));
  }

  public List<ProblemDescriptor> getResults() { return myResults; }
}
