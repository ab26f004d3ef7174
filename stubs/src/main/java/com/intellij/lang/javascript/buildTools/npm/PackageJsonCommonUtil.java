// Stand-in for the JavaScript plug-in: reads package.json files.
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;

public final class PackageJsonCommonUtil {
  /** The package's entry in "dependencies" (not dev, peer or optional ones), or null. */
  public static JsonProperty findProdDependencyByName(JsonFile packageJson, String name) {
    if (!(packageJson.getTopLevelValue() instanceof JsonObject root)) return null;
    JsonProperty dependencies = root.findProperty("dependencies");
    return dependencies != null && dependencies.getValue() instanceof JsonObject list ? list.findProperty(name) : null;
  }
}
