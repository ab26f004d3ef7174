// Stand-in for the host platform: an editor open on a file.
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}
