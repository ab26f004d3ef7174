// Stand-in for the host platform: patterns on syntax tree elements. Each method gives a new pattern with one more condition.
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public abstract class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final List<BiPredicate<PsiElement, ProcessingContext>> myConditions;

  PsiElementPattern(Class<T> aClass, List<BiPredicate<PsiElement, ProcessingContext>> conditions) {
    myClass = aClass;
    myConditions = conditions;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    for (BiPredicate<PsiElement, ProcessingContext> condition : myConditions) {
      if (!condition.test((PsiElement)o, context)) return false;
    }
    return true;
  }

  public static final class Capture<T extends PsiElement> extends PsiElementPattern<T> {
    Capture(Class<T> aClass, List<BiPredicate<PsiElement, ProcessingContext>> conditions) { super(aClass, conditions); }

    private Capture<T> plus(BiPredicate<PsiElement, ProcessingContext> condition) {
      List<BiPredicate<PsiElement, ProcessingContext>> conditions = new ArrayList<>(((PsiElementPattern<T>)this).myConditions);
      conditions.add(condition);
      return new Capture<>(((PsiElementPattern<T>)this).myClass, conditions);
    }

    @SuppressWarnings("unchecked")
    public Capture<T> with(PatternCondition<? super T> condition) {
      return plus((element, context) -> ((PatternCondition<Object>)condition).accepts(element, context));
    }

    public Capture<T> withLanguage(Language language) { return plus((element, context) -> element.getLanguage() == language); }

    public Capture<T> withParent(Class<? extends PsiElement> parentClass) { return withSuperParent(1, parentClass); }

    public Capture<T> withSuperParent(int level, Class<? extends PsiElement> parentClass) {
      return plus((element, context) -> {
        PsiElement parent = element;
        for (int i = 0; i < level && parent != null; i++) parent = parent.getParent();
        return parentClass.isInstance(parent);
      });
    }

    public Capture<T> and(ElementPattern<?> pattern) { return plus(pattern::accepts); }

    public Capture<T> andOr(ElementPattern<?>... patterns) {
      return plus((element, context) -> {
        for (ElementPattern<?> pattern : patterns) {
          if (pattern.accepts(element, context)) return true;
        }
        return false;
      });
    }
  }
}
