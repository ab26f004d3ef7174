// Stand-in for the host platform: a file system for files that live only in memory.
package com.intellij.openapi.vfs.ex.dummy;

import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class DummyFileSystem extends VirtualFileSystem {
}
