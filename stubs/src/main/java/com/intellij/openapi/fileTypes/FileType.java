// Stand-in for the host platform: a kind of file.
package com.intellij.openapi.fileTypes;

public interface FileType {
}
