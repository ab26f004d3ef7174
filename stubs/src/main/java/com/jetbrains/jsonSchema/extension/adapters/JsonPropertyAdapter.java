// Stand-in for the JSON-schema plug-in: a property of an object in a JSON-like file, seen through a walker.
package com.jetbrains.jsonSchema.extension.adapters;

import com.intellij.psi.PsiElement;

public record JsonPropertyAdapter(String name, PsiElement nameElement, PsiElement value) {
}
