// Stand-in for the JSON-schema plug-in: finds the schema of a file. Here a file's schema is the JSON file next to it named
// like it with the extension .schema.json (config.yaml: config.schema.json).
package com.jetbrains.jsonSchema.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public interface JsonSchemaService {
  /** The schema of the file, or null where it has none. */
  JsonSchemaObject getSchemaObject(PsiFile file);

  final class Impl implements JsonSchemaService {
    private static final Impl ourInstance = new Impl();

    /**
     * The project is ignored here, so one instance serves all projects, unlike the plug-in's
     * per-project service.
     */
    public static JsonSchemaService get(Project project) { return ourInstance; }

    @Override
    public JsonSchemaObject getSchemaObject(PsiFile file) {
      VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
      if (virtualFile == null) return null;
      String name = virtualFile.getName();
      Path schemaFile = virtualFile.toNioPath().resolveSibling((name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".schema.json");
      if (!Files.isRegularFile(schemaFile)) return null;
      try {
        return new Yaml().load(Files.readString(schemaFile)) instanceof Map<?, ?> schema ? new JsonSchemaObject(schema) : null;
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}
