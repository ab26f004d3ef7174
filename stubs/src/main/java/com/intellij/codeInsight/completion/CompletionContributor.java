// Stand-in for the host platform: a language's completion, providers by pattern; registered in plugin.xml as
// completion.contributor.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Extension(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {}

  private final List<Extension> myExtensions = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {
    myExtensions.add(new Extension(type, place, provider));
  }

  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Extension extension : myExtensions) {
      ProcessingContext context = new ProcessingContext();
      // A null type matches nothing here. The platform's contributor also runs providers
      // registered with a null type, for every completion type.
      if (extension.type() == parameters.getCompletionType() && extension.place().accepts(parameters.getPosition(), context)) {
        extension.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }

  public void beforeCompletion(CompletionInitializationContext context) {}
}
