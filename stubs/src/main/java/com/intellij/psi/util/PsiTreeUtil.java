// Stand-in for the host platform: walks syntax trees.
package com.intellij.psi.util;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

public final class PsiTreeUtil {
  /** The element's descendants of the class, in text order. */
  public static <T extends PsiElement> List<T> findChildrenOfType(PsiElement element, Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child : element.getChildren()) {
      if (type.isInstance(child)) result.add(type.cast(child));
      result.addAll(findChildrenOfType(child, type));
    }
    return result;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> type) {
    List<T> found = findChildrenOfType(element, type);
    return found.isEmpty() ? null : found.get(0);
  }

  public static boolean hasErrorElements(PsiElement element) {
    return element instanceof PsiErrorElement || findChildOfType(element, PsiErrorElement.class) != null;
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type, boolean strict) {
    if (!strict && type.isInstance(element)) return type.cast(element);
    return getParentOfType(element, type);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
    for (PsiElement parent = element == null ? null : element.getParent(); parent != null; parent = parent.getParent()) {
      if (type.isInstance(parent)) return type.cast(parent);
      if (parent instanceof PsiFile) break;
    }
    return null;
  }

  /** The nearest sibling before the element that is of the class. */
  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement element, Class<T> type) {
    for (PsiElement sibling = element == null ? null : element.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (type.isInstance(sibling)) return type.cast(sibling);
    }
    return null;
  }

  /** The next leaf in the file that is neither white space, a comment nor empty. */
  public static PsiElement nextCodeLeaf(PsiElement element) {
    PsiElement leaf = nextLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) leaf = nextLeaf(leaf);
    return leaf;
  }

  private static PsiElement nextLeaf(PsiElement element) {
    PsiElement next = element;
    while (next != null && !(next instanceof PsiFile) && next.getNextSibling() == null) next = next.getParent();
    if (next == null || next instanceof PsiFile) return null;
    next = next.getNextSibling();
    while (next.getFirstChild() != null) next = next.getFirstChild();
    return next;
  }

  /** The element of the same class over the same text range in a copy of its file. */
  public static <T extends PsiElement> T findSameElementInCopy(T element, PsiFile copy) {
    // Matches by start offset, class and text range, and gives null when nothing matches; the
    // platform's method follows the element's child positions instead and throws when that fails.
    PsiElement found = copy.findElementAt(element.getTextRange().getStartOffset());
    while (found != null && !(found.getClass() == element.getClass() && found.getTextRange().equals(element.getTextRange()))) {
      found = found.getParent();
    }
    @SuppressWarnings("unchecked") T result = (T)found;
    return result;
  }
}
