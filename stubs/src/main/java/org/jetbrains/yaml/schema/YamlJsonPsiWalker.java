// Stand-in for the YAML plug-in: reads a YAML syntax tree as JSON-like objects (mappings), arrays (sequences) and values.
package org.jetbrains.yaml.schema;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class YamlJsonPsiWalker implements JsonLikePsiWalker {
  public static final YamlJsonPsiWalker INSTANCE = new YamlJsonPsiWalker();

  private static boolean isValue(PsiElement element) {
    return element instanceof YAMLMapping || element instanceof YAMLSequence || element instanceof YAMLScalar;
  }

  @Override
  public PsiElement findElementToCheck(PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof YAMLDocument) && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getParent() instanceof YAMLKeyValue keyValue && keyValue.getKey() == e) return e;
      if (e instanceof YAMLKeyValue keyValue) return keyValue.getKey();
      if (isValue(e)) return e;
    }
    return null;
  }

  @Override
  public List<String> findPosition(PsiElement element) {
    List<String> position = new ArrayList<>();
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof YAMLKeyValue keyValue) position.add(0, keyValue.getKeyText());
      // Items get "*" in this stub, not their index as in the plug-in.
      if (e instanceof YAMLSequenceItem) position.add(0, "*");
    }
    return position;
  }

  @Override
  public Collection<PsiElement> getRoots(PsiFile file) {
    List<PsiElement> roots = new ArrayList<>();
    for (PsiElement document : file.getChildren()) {
      for (PsiElement child : document.getChildren()) if (isValue(child)) roots.add(child);
    }
    return roots;
  }

  @Override
  public List<JsonPropertyAdapter> getPropertyList(PsiElement value) {
    if (!(value instanceof YAMLMapping)) return null;
    List<JsonPropertyAdapter> properties = new ArrayList<>();
    for (PsiElement child : value.getChildren()) {
      if (child instanceof YAMLKeyValue keyValue) properties.add(new JsonPropertyAdapter(keyValue.getKeyText(), keyValue.getKey(), keyValue.getValue()));
    }
    return properties;
  }

  @Override
  public List<PsiElement> getArrayItems(PsiElement value) {
    if (!(value instanceof YAMLSequence)) return null;
    List<PsiElement> items = new ArrayList<>();
    for (PsiElement item : value.getChildren()) {
      for (PsiElement child : item.getChildren()) if (isValue(child)) items.add(child);
    }
    return items;
  }
}
